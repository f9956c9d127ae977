/*
 * Robolectric tests of the simple fixed deposit screen, opened through openFromHome. calculated()
 * fills the principal, rate and years and presses calculate. The tests then check the formatted
 * results, the error shown for an empty form, the emailed text and what reset clears.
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
public class SimpleFixedDepositCalculatorActivityTest {

    /**
     * 5,000 at 5% for 10 years gives 5000 × 0.05 × 10 = 2,500 interest and 5000 + 2500 = 7,500 at
     * maturity, the figures asserted below.
     */
    private static SimpleFixedDepositCalculatorActivity calculated() {
        SimpleFixedDepositCalculatorActivity a = openFromHome(13, SimpleFixedDepositCalculatorActivity.class);
        type(a, R.id.principalAmountEdit, "5000");
        type(a, R.id.rateEdit, "5");
        type(a, R.id.loanYears, "10");
        press(a, R.id.calculateButton);
        return a;
    }

    @Test
    public void calculateShowsInterestAndMaturity() {
        SimpleFixedDepositCalculatorActivity a = calculated();
        assertEquals("2,500.00", text(a, R.id.totalInterestText));
        assertEquals("7,500.00", text(a, R.id.maturityAmountText));
    }

    @Test
    public void emptyFormShowsErrorDialog() {
        SimpleFixedDepositCalculatorActivity a = openFromHome(13, SimpleFixedDepositCalculatorActivity.class);
        // Pressing calculate with every field empty must raise the error dialog rather than show
        // results.
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void emailSendsResults() throws Exception {
        String body = emailed(calculated()).getStringExtra(Intent.EXTRA_TEXT);
        // The body lists total interest first, then maturity amount, joined by a newline and a
        // space.
        assertTrue(body, body.contains("Total Interest: 2,500.00\n Maturity Amount: 7,500.00"));
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        SimpleFixedDepositCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        // Joining the three fields checks in one assertion that every one is empty.
        assertEquals("", text(a, R.id.principalAmountEdit) + text(a, R.id.rateEdit) + text(a, R.id.loanYears));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.resultButtonView));
    }
}
