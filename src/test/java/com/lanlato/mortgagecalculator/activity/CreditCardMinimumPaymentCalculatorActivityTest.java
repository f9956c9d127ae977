package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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

    /** Presses the n-th button of the results bar (Schedule, Chart, Email). */
    private static Intent pressResult(CreditCardMinimumPaymentCalculatorActivity a, int n) {
        ((ViewGroup) a.findViewById(R.id.resultButtonView)).getChildAt(n).performClick();
        idle();
        return started(a);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void calculateShowsPayoffTimeAndTotals() {
        CreditCardMinimumPaymentCalculatorActivity a = calculated();
        assertEquals("14 Years and 9 Months", text(a, R.id.creditCardRepaymentMonthsText));
        assertEquals("6,083.02", text(a, R.id.totalPmt));
        assertEquals("1,083.02", text(a, R.id.totalInt));
    }

    @Test
    public void emptyFormAndLowMinimumShowErrorDialogs() {
        CreditCardMinimumPaymentCalculatorActivity a = screen();
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", dialogMessage());
        type(a, R.id.creditCardBalanceEdit, "5000");
        type(a, R.id.minimumMonthlyAmountEdit, "4");
        press(a, R.id.calculateButton);
        assertEquals("Minimum amount should be 5 as minimum.", dialogMessage());
    }

    @Test
    public void scheduleOpensWithTheResults() {
        LoanAmortizationDetailsActivity s = open(pressResult(calculated(), 0), LoanAmortizationDetailsActivity.class);
        assertEquals("6,083.02", text(s, R.id.totalPmt));
    }

    @Test
    public void chartOpensWithTheResults() {
        LoanPieChartActivity c = open(pressResult(calculated(), 1), LoanPieChartActivity.class);
        assertEquals("1,083.02", text(c, R.id.totalInt));
    }

    @Test
    public void emailSendsResults() {
        Intent chooser = pressResult(calculated(), 2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String body = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Total Payment: 6,083.02\n Total Interest: 1,083.02"));
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        CreditCardMinimumPaymentCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.creditCardBalanceEdit) + text(a, R.id.cardBalancePercentagePaymentEdit) + text(a, R.id.minimumMonthlyAmountEdit));
        assertEquals(View.GONE, a.findViewById(R.id.calculationView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.resultButtonView).getVisibility());
    }
}
