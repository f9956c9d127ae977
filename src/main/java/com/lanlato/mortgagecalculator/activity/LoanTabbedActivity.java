/*
 * Hosts two calculator activities as tabs, labelled "Mortgage" and "Comparison". Each tab is
 * launched with the cached user currency in the "User_Currency" extra and shows the same
 * calculator drawable.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.lanlato.mortgagecalculator.helper.CachingHelper;

public class LoanTabbedActivity extends TabActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources(); 
        TabHost tabHost = getTabHost(); 
            
        // Giving a tab an Intent as content makes TabHost run that activity inside the tab.
        Intent intentHome = new Intent(this, LoanEmiCalculatorActivity.class);
        intentHome.putExtra("User_Currency", CachingHelper.getUserCurrency());
        Drawable drawableHome = resources.getDrawable(R.drawable.calculator);
        tabHost.addTab(tabHost.newTabSpec("Tab One").setIndicator("Mortgage", drawableHome).setContent(intentHome));
        
        Intent intentComparison = new Intent(this, LoanComparisonActivity.class);
        intentComparison.putExtra("User_Currency", CachingHelper.getUserCurrency());
        Drawable drawableComparison = resources.getDrawable(R.drawable.calculator);
        tabHost.addTab(tabHost.newTabSpec("Tab Three").setIndicator("Comparison", drawableComparison).setContent(intentComparison));            
    }

}
