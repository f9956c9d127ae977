// Stand-in for the Google Mobile Ads LoadAdError, not the real library: never produced here.
package com.google.android.gms.ads;

public class LoadAdError {
}
