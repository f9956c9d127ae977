/*
 * Checks the minimum-payment card calculator. The main case is a 5000 balance at 5% APR paying 2%
 * of the balance with a floor of 5. Other tests cover a rerun after reset with the percentage left
 * blank, the fixed monthly amount mode, a malformed rate, the two error dialogs, and whether
 * Schedule, Chart and Email carry the same totals. screen() builds the activity with the $
 * currency extra, and calculated() fills it and presses Calculate.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app opens this screen, so it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardMinimumPaymentCalculatorActivityTest {

    private static CreditCardMinimumPaymentCalculatorActivity screen() {
        return open(new Intent(RuntimeEnvironment.getApplication(), CreditCardMinimumPaymentCalculatorActivity.class)
                .putExtra("User_Currency", "$"), CreditCardMinimumPaymentCalculatorActivity.class);
    }

    private static CreditCardMinimumPaymentCalculatorActivity calculated() {
        CreditCardMinimumPaymentCalculatorActivity a = screen();
        type(a, R.id.creditCardBalanceEdit, "5000");
        type(a, R.id.aprRateEdit, "5");
        type(a, R.id.cardBalancePercentagePaymentEdit, "2");
        type(a, R.id.minimumMonthlyAmountEdit, "5");
        press(a, R.id.calculateButton);
        return a;
    }

    @Test
    public void calculateShowsPayoffTimeAndTotals() {
        CreditCardMinimumPaymentCalculatorActivity a = calculated();
        // 14 years and 9 months is 177 monthly payments, and 6,083.02 paid less the 5,000 balance
        // leaves the 1,083.02 interest.
        assertEquals("14 Years and 9 Months", text(a, R.id.creditCardRepaymentMonthsText));
        assertEquals("6,083.02", text(a, R.id.totalPmt));
        assertEquals("1,083.02", text(a, R.id.totalInt));
    }

    @Test
    public void blankBalancePercentageDoesNotReuseTheLastRun() {
        // After reset the percentage field is empty, so this run must not pick up the 2 typed
        // before. Paying 60 a month on 1200 at 18% (1.5% a month) clears the balance in 24
        // payments, the last one smaller, for 1,437.39 in total.
        CreditCardMinimumPaymentCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        type(a, R.id.creditCardBalanceEdit, "1200");
        type(a, R.id.aprRateEdit, "18");
        type(a, R.id.minimumMonthlyAmountEdit, "60");
        press(a, R.id.calculateButton);
        assertEquals("2 Years and 0 Months", text(a, R.id.creditCardRepaymentMonthsText));
        assertEquals("1,437.39", text(a, R.id.totalPmt));
    }

    @Test
    public void monthlyRepaymentModePaysTheTypedAmount() {
        CreditCardMinimumPaymentCalculatorActivity a = screen();
        type(a, R.id.creditCardBalanceEdit, "1200");
        type(a, R.id.aprRateEdit, "18");
        ((RadioGroup) a.findViewById(R.id.repaymentTypeRadioGroup)).check(R.id.monthlyRepaymentAmount);
        type(a, R.id.monthlyRepaymentAmountEdit, "60");
        press(a, R.id.calculateButton);
        assertEquals("2 Years and 0 Months", text(a, R.id.creditCardRepaymentMonthsText));
        assertEquals("1,437.39", text(a, R.id.totalPmt));
    }

    @Test
    public void aLoneDecimalPointInAprShowsTheErrorDialog() {
        CreditCardMinimumPaymentCalculatorActivity a = screen();
        type(a, R.id.creditCardBalanceEdit, "5000");
        // A lone "." is not a number, and the screen must answer with the empty-input dialog
        // instead of failing.
        type(a, R.id.aprRateEdit, ".");
        type(a, R.id.minimumMonthlyAmountEdit, "5");
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void emptyFormAndLowMinimumShowErrorDialogs() {
        CreditCardMinimumPaymentCalculatorActivity a = screen();
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
        type(a, R.id.creditCardBalanceEdit, "5000");
        // With a balance typed and a minimum of 4, the dialog switches to the minimum rule, so any
        // minimum under 5 is rejected with its own message.
        type(a, R.id.minimumMonthlyAmountEdit, "4");
        press(a, R.id.calculateButton);
        assertEquals("Minimum amount should be 5 as minimum.", error());
    }

    @Test
    public void scheduleOpensWithTheResults() {
        // The schedule screen started from the results must show the same total payment.
        LoanAmortizationDetailsActivity s = pressAndOpen(calculated(), R.id.scheduleButton, LoanAmortizationDetailsActivity.class);
        assertEquals("6,083.02", text(s, R.id.totalPmt));
    }

    @Test
    public void chartOpensWithTheResults() {
        // The chart screen must show the same total interest.
        LoanPieChartActivity c = pressAndOpen(calculated(), R.id.chartButton, LoanPieChartActivity.class);
        assertEquals("1,083.02", text(c, R.id.totalInt));
    }

    @Test
    public void emailSendsResults() throws Exception {
        String body = emailed(calculated()).getStringExtra(Intent.EXTRA_TEXT);
        // Both totals sit on adjacent lines of the email body, split by a newline and a space.
        assertTrue(body, body.contains("Total Payment: 6,083.02\n Total Interest: 1,083.02"));
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        CreditCardMinimumPaymentCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        // Passes only if each of these three fields was cleared.
        assertEquals("", text(a, R.id.creditCardBalanceEdit) + text(a, R.id.cardBalancePercentagePaymentEdit) + text(a, R.id.minimumMonthlyAmountEdit));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.resultButtonView));
    }
}
