/*
 * Holds getAdRequest, a static method whose body is empty.
 */
package com.lanlato.mortgagecalculator.utils;

public class AdvertHelper {

    public static void getAdRequest() {
    }
}
