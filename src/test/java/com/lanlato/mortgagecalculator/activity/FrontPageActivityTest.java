package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.open;
import static com.lanlato.mortgagecalculator.Screens.press;
import static com.lanlato.mortgagecalculator.Screens.started;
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
        CachingHelper.addUserCurrencyToCache("$");
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();

        press(front, R.id.affordabilityButton);
        LoanAffordActivity afford = open(started(front), LoanAffordActivity.class);
        assertEquals("$", afford.getIntent().getStringExtra("User_Currency"));

        press(front, R.id.loanTabsButton);
        open(started(front), LoanTabbedActivity.class);
    }
}
