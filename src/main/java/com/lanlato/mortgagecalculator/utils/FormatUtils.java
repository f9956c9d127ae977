/*
 * Formats amounts with grouping and two decimals through one shared pattern, parses such text
 * back, and rounds doubles to cents.
 */
package com.lanlato.mortgagecalculator.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

public class FormatUtils {
    /**
     * Each method builds a new DecimalFormat from this public mutable pattern, so reassigning it
     * changes all later formatting and parsing.
     */
    static public String    AMOUNT_FORMAT = "###,###,###,##0.00";

    public static double roundToCents(double d) {
        // Example: 12.346 × 100 = 1234.6, which rounds to 1235, giving 12.35.
        d = Math.round(d * 100);
        return d/100;
    }

    public static String formatDouble(double d) {
        return new DecimalFormat(AMOUNT_FORMAT).format(BigDecimal.valueOf(d));
    }

    public static String formatDouble(BigDecimal d) {
        return new DecimalFormat(AMOUNT_FORMAT).format(d);
    }

    public static double parseDouble(String s) {
        double d = 0;
        DecimalFormat df = new DecimalFormat(AMOUNT_FORMAT);
        try {
            d = df.parse(s).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
