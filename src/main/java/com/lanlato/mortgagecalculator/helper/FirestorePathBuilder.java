/*
 * Joins two string resources around a literal 1, giving first + "/1/" + second; resources "a" and
 * "b" yield "a/1/b".
 */
package com.lanlato.mortgagecalculator.helper;

import android.content.Context;

import com.lanlato.mortgagecalculator.activity.R;

public class FirestorePathBuilder {

    public static final String SLASH = "/";

    public static String buildBasePath(Context context) {
        return new StringBuilder(context.getResources().getString(R.string.shreeGaneshayNamah)).append(SLASH)
                .append(1).append(SLASH)
                .append(context.getResources().getString(R.string.mortgageCalculatorPath)).toString();
    }
}
