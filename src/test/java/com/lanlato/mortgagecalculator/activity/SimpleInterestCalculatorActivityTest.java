/*
 * Robolectric tests of the simple interest screen, opened through openFromHome. calculated()
 * enters principal, rate and years and presses calculate. The tests check the formatted interest
 * and total, the error for an empty form, the emailed text and the reset state.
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
public class SimpleInterestCalculatorActivityTest {

    /**
     * 5,000 at 5% for 12 years gives 5000 × 0.05 × 12 = 3,000 interest and a total of 8,000.
     */
    private static SimpleInterestCalculatorActivity calculated() {
        SimpleInterestCalculatorActivity a = openFromHome(11, SimpleInterestCalculatorActivity.class);
        type(a, R.id.principalAmountEdit, "5000");
        type(a, R.id.interestRateEdit, "5");
        type(a, R.id.loanYears, "12");
        press(a, R.id.calculateButton);
        return a;
    }

    @Test
    public void calculateShowsInterestAndTotal() {
        SimpleInterestCalculatorActivity a = calculated();
        assertEquals("3,000.00", text(a, R.id.totalInterestText));
        assertEquals("8,000.00", text(a, R.id.compoundAmountText));
    }

    @Test
    public void emptyFormShowsErrorDialog() {
        SimpleInterestCalculatorActivity a = openFromHome(11, SimpleInterestCalculatorActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void emailSendsResults() throws Exception {
        String body = emailed(calculated()).getStringExtra(Intent.EXTRA_TEXT);
        // Here the total amount comes before the interest, the reverse of the fixed deposit email.
        assertTrue(body, body.contains("Total Amount: 8,000.00\n Total Interest: 3,000.00"));
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        SimpleInterestCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.principalAmountEdit) + text(a, R.id.interestRateEdit) + text(a, R.id.loanYears));
        // GONE, not INVISIBLE: after reset the result views take no layout space.
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.resultButtonView));
    }
}
