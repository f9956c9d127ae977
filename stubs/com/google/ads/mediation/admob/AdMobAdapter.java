// Stand-in for the AdMob mediation adapter class, not the real library: only a class to name
// when adding network extras to an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
