/*
 * Checks the basic EMI screen with its extra-payment inputs in use. A shared helper enters 50,000
 * at 5.8% over 12 years plus 1,000 extra from month 25. The tests check the computed figures and
 * the frequency choice. They also cover the loan-amount dialog and the schedule, chart, e-mail,
 * save and reset paths.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanEmiCalculatorActivityTest {

    private LoanEmiCalculatorActivity calculated() {
        LoanEmiCalculatorActivity a = openFromHome(0, LoanEmiCalculatorActivity.class);
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.intRate, "5.8");
        type(a, R.id.loanYears, "12");
        press(a, R.id.loanAdvanceBasic);
        type(a, R.id.extraPayment, "1000");
        type(a, R.id.extraPaymentStartMonth, "25");
        press(a, R.id.calculateEmiButton);
        return a;
    }

    @Test
    public void calculate() {
        LoanEmiCalculatorActivity a = calculated();
        // The payment is about 482.766 a month, giving a yearly 482.766 × 12 = 5,793.19 and a
        // total of 482.766 × 144 = 69,518.28. Interest is 69,518.28 − 50,000 = 19,518.28, and the
        // constant is 5,793.19 / 50,000 = 11.59 %.
        assertEquals("482.77", text(a, R.id.monthlyPmt));
        assertEquals("5,793.19", text(a, R.id.yearlyPmt));
        assertEquals("69,518.28", text(a, R.id.totalPmt));
        assertEquals("19,518.28", text(a, R.id.totalInt));
        assertEquals("11.59", text(a, R.id.mortgageConstant));
        assertEquals("68,754.92", text(a, R.id.totalPaymentWithExtraPayments));
        // The extra 1,000 from month 25 saves 69,518.28 − 68,754.92 = 763.36 of interest and ends
        // the loan 3 months early.
        assertEquals("763.36", text(a, R.id.totalInterestSaved));
        assertEquals("3 Months", text(a, R.id.newLoanTermReduced));
    }

    @Test
    public void periodicAgainUsesTheFrequencyTheSpinnerShows() {
        LoanEmiCalculatorActivity a = calculated();
        press(a, R.id.periodicRadio);
        ((Spinner) a.findViewById(R.id.frequencySpinner)).setSelection(1);
        idle();
        press(a, R.id.monthlyRadio);
        press(a, R.id.calculateEmiButton);
        press(a, R.id.periodicRadio);
        press(a, R.id.calculateEmiButton);
        assertEquals("62,405.69", text(a, R.id.totalPaymentWithExtraPayments));
    }

    @Test
    public void emptyForm() {
        LoanEmiCalculatorActivity a = openFromHome(0, LoanEmiCalculatorActivity.class);
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void loanAmountDialog() {
        LoanEmiCalculatorActivity a = openFromHome(0, LoanEmiCalculatorActivity.class);
        // This uses the same dialog inputs as the advanced screen, so the expected amount is again
        // 245,000.
        calculateLoanAmount(a, R.id.calculateLoanAmountButton, "300000", "60000", "2000", "1000", "500", "1500");
        assertEquals("245,000.00", text(a, R.id.loanAmountEdit));
    }

    @Test
    public void schedule() {
        LoanAmortizationDetailsActivity s = pressAndOpen(calculated(), R.id.scheduleButton, LoanAmortizationDetailsActivity.class);
        assertEquals("68,754.92", text(s, R.id.totalPmt));
        assertEquals("3 Months", text(s, R.id.newLoanTermReduced));
        assertEquals("Month", text(s, R.id.serial));
        // The term is three months shorter, which leaves 144 − 3 = 141 monthly rows plus one more
        // entry, and the serial column is headed "Month".
        assertEquals(1 + 141, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanPieChartActivity c = pressAndOpen(calculated(), R.id.chartButton, LoanPieChartActivity.class);
        assertEquals("69,518.28", text(c, R.id.totalPmt));
        // Because an extra payment was part of the calculation, the chart shows its extra-payment
        // section.
        assertEquals(View.VISIBLE, shown(c, R.id.extraPaymentCalculationAndChartView));
        assertEquals("68,754.92", text(c, R.id.totalPaymentWithExtraPayments));
    }

    @Test
    public void email() throws Exception {
        Intent mail = emailed(calculated());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Interest Saved: 763.36"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveDuplicateReopenDelete() {
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        LoanEmiCalculatorActivity s = reopenSaved(LoanEmiCalculatorActivity.class);
        assertEquals("763.36", text(s, R.id.totalInterestSaved));
        assertEquals("25", text(s, R.id.extraPaymentStartMonth));
        assertFalse(s.findViewById(R.id.calculateEmiButton).isEnabled());
        press(s, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedList().getAdapter().getCount());
    }

    @Test
    public void reset() {
        LoanEmiCalculatorActivity a = calculated();
        // The term toggle is flipped before reset so the test can see that reset turns it back on
        // and hides the end-month field again.
        press(a, R.id.loanTermOnOffToggle);
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.loanAmountEdit));
        assertEquals("", text(a, R.id.extraPayment));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.extraPaymentCalculationView));
        assertTrue(((ToggleButton) a.findViewById(R.id.loanTermOnOffToggle)).isChecked());
        assertEquals(View.GONE, shown(a, R.id.extraPaymentEndMonth));
    }
}
