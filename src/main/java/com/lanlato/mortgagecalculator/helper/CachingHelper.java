/*
 * Holds process-wide static values shared across the app: two word maps, an advert-load
 * calculation count, a maximum number of saved loan calculations and the user's currency. Setters
 * overwrite a value and getters return it; for the two counts, zero means unset and the getter
 * substitutes a default. clearCache resets everything, after which the count getters return their
 * defaults again.
 */
package com.lanlato.mortgagecalculator.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CachingHelper {


    private static Map<String, List<String>> cacheWordsMap = new HashMap<String, List<String>>();

    public static Map<String, Set<String>> userOnlyWordsMap = new HashMap<String, Set<String>>();

    private static int calculationCountAdvertLoad;
    
    private static int maxSavedLoanCalculations;

    private static String userCurrency;

    // clear memory cache
    public static void clearCache() {
        // clear caches
        cacheWordsMap = new HashMap<String, List<String>>();

        // Fresh maps are assigned rather than the old ones cleared, so any code still holding the
        // old userOnlyWordsMap keeps seeing its old entries.
        userOnlyWordsMap = new HashMap<String, Set<String>>();

        calculationCountAdvertLoad = 0;

        maxSavedLoanCalculations = 0;
        
        userCurrency = null;
    }

    public static void addCalculationCountAdvertLoadToCache(int calculationCountAdvertLoad) {
        CachingHelper.calculationCountAdvertLoad = calculationCountAdvertLoad;
    }

    // Falls back to 3 when nothing has been cached.
    public static Integer getCalculationCountAdvertLoad() {
        // Zero doubles as unset, so caching 0 still yields 3; the default is written back into the
        // field.
        if(calculationCountAdvertLoad == 0) {
            calculationCountAdvertLoad = 3;
        }

        return calculationCountAdvertLoad;
    }
    
    public static void addMaxSavedLoanCalculationsToCache(int maxSavedLoanCalculations) {
        CachingHelper.maxSavedLoanCalculations = maxSavedLoanCalculations;
    }

    // Falls back to 20 when nothing has been cached.
    public static Integer getMaxSavedLoanCalculations() {
        // As with the advert count: 0 becomes 20, which is stored before it is returned.
        if(maxSavedLoanCalculations == 0) {
        	maxSavedLoanCalculations = 20;
        }

        return maxSavedLoanCalculations;
    }

    public static void addUserCurrencyToCache(String userCurrency) {
        CachingHelper.userCurrency = userCurrency;
    }

    /**
     * Null until addUserCurrencyToCache is called, and again after clearCache.
     */
    public static String getUserCurrency() {
        return userCurrency;
    }
}
