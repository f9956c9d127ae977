/*
 * Opens the compound interest calculator from Home row 12 and checks its results at two
 * compounding frequencies, its empty-form error, its email text and its reset. Each test builds a
 * fresh Home and calculator through the Screens helpers, and most start from calculated().
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompoundInterestCalculatorActivityTest {

    /**
     * Fills 5000 at 5% for 10 years, where monthly compounding gives 5000 × (1 + 0.05/12)^120 ≈
     * 8,235.05, which is 3,235.05 of interest.
     */
    private static CompoundInterestCalculatorActivity calculated() {
        CompoundInterestCalculatorActivity a = openFromHome(12, CompoundInterestCalculatorActivity.class);
        type(a, R.id.principalAmountEdit, "5000");
        type(a, R.id.rateEdit, "5");
        type(a, R.id.loanYears, "10");
        press(a, R.id.calculateButton);
        return a;
    }

    @Test
    public void calculateCompoundsMonthlyAndQuarterly() {
        CompoundInterestCalculatorActivity a = calculated();
        assertEquals("Monthly", text(a, R.id.compoundFrequencyText));
        assertEquals("8,235.05", text(a, R.id.compoundAmountText));
        assertEquals("3,235.05", text(a, R.id.totalInterestText));

        ((Spinner) a.findViewById(R.id.frequencySpinner)).setSelection(1);
        // Runs what the spinner selection queued before pressing Calculate. Quarterly gives 5000 ×
        // 1.0125^40 ≈ 8,218.10, which is 3,218.10 of interest.
        idle();
        press(a, R.id.calculateButton);
        assertEquals("Quarterly", text(a, R.id.compoundFrequencyText));
        assertEquals("3,218.10", text(a, R.id.totalInterestText));
    }

    @Test
    public void emptyFormShowsErrorDialog() {
        CompoundInterestCalculatorActivity a = openFromHome(12, CompoundInterestCalculatorActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void emailSendsResults() throws Exception {
        String body = emailed(calculated()).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Compounding Frequency: Monthly"));
        assertTrue(body, body.contains("Total Amount: 8,235.05\n Total Interest: 3,235.05"));
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        CompoundInterestCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        // The three texts joined are empty only if each field was cleared.
        assertEquals("", text(a, R.id.principalAmountEdit) + text(a, R.id.rateEdit) + text(a, R.id.loanYears));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.resultButtonView));
    }
}
