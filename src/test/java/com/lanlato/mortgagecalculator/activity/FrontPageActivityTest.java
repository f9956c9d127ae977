/*
 * Starts the front page with $ cached as the user currency. Its Affordability button must open the
 * affordability screen with that currency as the User_Currency extra, and its tabs button must
 * open the tabbed loan screen.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.pressAndOpen;
import static org.junit.Assert.assertEquals;

import com.lanlato.mortgagecalculator.helper.CachingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontPageActivityTest {

    @Test
    public void opensAffordabilityWithTheCurrencyAndTheTabs() {
        // Cached before the activity is built, because the extra checked below carries this value.
        CachingHelper.addUserCurrencyToCache("$");
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();

        LoanAffordActivity afford = pressAndOpen(front, R.id.affordabilityButton, LoanAffordActivity.class);
        assertEquals("$", afford.getIntent().getStringExtra("User_Currency"));

        // pressAndOpen throws if the started intent names another screen, so this call is itself
        // the check.
        pressAndOpen(front, R.id.loanTabsButton, LoanTabbedActivity.class);
    }
}
