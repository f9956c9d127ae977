/*
 * Builds AdMob ad requests and request configurations, each in a family form and a plain form. The
 * family forms limit ad content to the G rating and tag requests for child-directed treatment. The
 * AdRequest builders pass the rating through an AdMob network-extras Bundle, and the
 * RequestConfiguration builders set it directly. All four builders register the same two test
 * device ids, so those devices receive test ads.
 */
package com.lanlato.mortgagecalculator.helper;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.List;

public class AdRequestHelper {

    private static final String FAMILY_RATING_G = "G";
    /**
     * Key of the network-extras Bundle entry that carries FAMILY_RATING_G to the AdMob adapter.
     */
    private static final String MAX_AD_CONTENT_RATING = "max_ad_content_rating";

    public static AdRequest buildFamilyDesignedAdRequest() {

        Bundle bundle = new Bundle();
        bundle.putString(MAX_AD_CONTENT_RATING, FAMILY_RATING_G);

        // Instantiate an AdRequest.Builder.
        AdRequest.Builder builder = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .tagForChildDirectedTreatment(true); // Google Ad settings
        // Requests from a device registered with this id are served test ads instead of live ones.
        builder.addTestDevice("B319C137BC8E47E23C88988B03192A84"); // Change it to your test device id

        builder.addTestDevice("436B0AEDB3D3D3CFE3B5CB1F10F3BF39");
        return builder.build();
    }

    public static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B319C137BC8E47E23C88988B03192A84");
        builder.addTestDevice("436B0AEDB3D3D3CFE3B5CB1F10F3BF39");
        return builder.build();
    }
    
    /**
     * Counterpart of buildFamilyDesignedAdRequest: same G rating, child-directed tag and test
     * device ids, set on a RequestConfiguration.
     */
    public static RequestConfiguration buildFamilyDesignedAdvertRequestConfig() {
    	RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
    	
    	// The same two ids appear in all four builders; changing one place without the others
    	// leaves devices treated differently per request type.
    	List<String> testDeviceIds = Arrays.asList("B319C137BC8E47E23C88988B03192A84", "436B0AEDB3D3D3CFE3B5CB1F10F3BF39");
    	builder.setTestDeviceIds(testDeviceIds);
    	builder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
	    builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
    	
    	return builder.build();
    }
    
    public static RequestConfiguration buildAdvertRequestConfig() {
		RequestConfiguration.Builder builder = new RequestConfiguration.Builder();

		List<String> testDeviceIds = Arrays.asList("B319C137BC8E47E23C88988B03192A84", "436B0AEDB3D3D3CFE3B5CB1F10F3BF39");
		builder.setTestDeviceIds(testDeviceIds);

		return builder.build();
	}
}
