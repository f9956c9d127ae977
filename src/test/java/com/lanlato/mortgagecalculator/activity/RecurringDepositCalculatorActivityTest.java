/*
 * Robolectric tests for the recurring deposit calculator. The helper calculated() enters 100 a
 * month at 8% for 120 months and calculates. The tests check the three results, the empty-form
 * dialog, the email body, and reset.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecurringDepositCalculatorActivityTest {

    private static RecurringDepositCalculatorActivity calculated() {
        RecurringDepositCalculatorActivity a = openFromHome(14, RecurringDepositCalculatorActivity.class);
        type(a, R.id.monthlyInvestAmountEdit, "100");
        type(a, R.id.interestRateEdit, "8");
        type(a, R.id.loanMonths, "120");
        press(a, R.id.calculateButton);
        return a;
    }

    @Test
    public void calculateShowsInvestedInterestAndMaturity() {
        RecurringDepositCalculatorActivity a = calculated();
        assertEquals("12,000.00", text(a, R.id.investmentAmountText));
        assertEquals("6,361.67", text(a, R.id.totalInterestText));
        assertEquals("18,361.67", text(a, R.id.maturityAmountText));
    }

    @Test
    public void emptyFormShowsErrorDialog() {
        RecurringDepositCalculatorActivity a = openFromHome(14, RecurringDepositCalculatorActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void emailSendsResults() throws Exception {
        String body = emailed(calculated()).getStringExtra(Intent.EXTRA_TEXT);
        // The three results must appear in this order, each separated by a newline followed by a
        // space.
        assertTrue(body, body.contains("Total Investment: 12,000.00\n Total Interest: 6,361.67\n Maturity Amount: 18,361.67"));
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        RecurringDepositCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        // The three inputs are joined into one string, so comparing with "" requires every one of
        // them to be empty. Both the results view and the result button row must be GONE.
        assertEquals("", text(a, R.id.monthlyInvestAmountEdit) + text(a, R.id.interestRateEdit) + text(a, R.id.loanMonths));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.resultButtonView));
    }
}
