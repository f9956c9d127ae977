/*
 * Checks that the tabbed loan screen holds a "Mortgage" tab and a "Comparison" tab. Each tab's
 * content intent is opened as its activity class through Screens.open.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lanlato.mortgagecalculator.helper.CachingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/** Robolectric runs no embedded activity of a TabActivity: the test opens each tab's intent. */
@RunWith(RobolectricTestRunner.class)
public class LoanTabbedActivityTest {

    /**
     * Only the tags "Tab One" and "Tab Three" are looked up. Each is checked for its indicator
     * label and for the activity its intent starts.
     */
    @Test
    public void tabsHoldTheBasicCalculatorAndTheComparison() {
        // Puts a currency symbol in the cache before the activity is built.
        CachingHelper.addUserCurrencyToCache("$");
        LoanTabbedActivity tabs = Robolectric.buildActivity(LoanTabbedActivity.class).setup().get();
        ShadowTabHost host = shadowOf(tabs.getTabHost());

        ShadowTabHost.ShadowTabSpec mortgage = shadowOf(host.getSpecByTag("Tab One"));
        assertEquals("Mortgage", mortgage.getIndicatorLabel());
        open(mortgage.getContentAsIntent(), LoanEmiCalculatorActivity.class);

        ShadowTabHost.ShadowTabSpec comparison = shadowOf(host.getSpecByTag("Tab Three"));
        assertEquals("Comparison", comparison.getIndicatorLabel());
        open(comparison.getContentAsIntent(), LoanComparisonActivity.class);
    }
}
