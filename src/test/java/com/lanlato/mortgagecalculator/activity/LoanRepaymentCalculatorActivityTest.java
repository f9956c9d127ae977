/*
 * Robolectric tests for the repayment calculator, which takes a loan, a rate and a fixed monthly
 * repayment and reports how long payoff takes. The helper calculated() uses 5000 at 5% repaid at
 * 1000 a month. The tests check the results, empty and unreadable input, the schedule and chart
 * screens, email (also from a reopened saved record), saving, and reset.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanRepaymentCalculatorActivityTest {

    private LoanRepaymentCalculatorActivity calculated() {
        LoanRepaymentCalculatorActivity a = openFromHome(2, LoanRepaymentCalculatorActivity.class);
        type(a, R.id.loanAmountEdit, "5000");
        type(a, R.id.intRateEdit, "5");
        type(a, R.id.monthlyRepaymentAmountEdit, "1000");
        press(a, R.id.calculateButton);
        return a;
    }

    /**
     * Repaying 1000 a month clears 5000 in 6 months. The total 5,063.46 minus the 5000 principal
     * gives the 63.46 interest.
     */
    @Test
    public void calculate() {
        LoanRepaymentCalculatorActivity a = calculated();
        assertEquals("6 Months", text(a, R.id.resultHeadingValueText));
        assertEquals("5,063.46", text(a, R.id.totalPmt));
        assertEquals("63.46", text(a, R.id.totalInt));
    }

    @Test
    public void emptyForm() {
        LoanRepaymentCalculatorActivity a = openFromHome(2, LoanRepaymentCalculatorActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void unreadableRateStopsTheCalculation() {
        // A rate of "." passes the empty-field check but cannot be parsed as a number. A toast
        // must appear and the results view must stay GONE.
        LoanRepaymentCalculatorActivity a = openFromHome(2, LoanRepaymentCalculatorActivity.class);
        type(a, R.id.loanAmountEdit, "5000");
        type(a, R.id.intRateEdit, ".");
        type(a, R.id.monthlyRepaymentAmountEdit, "1000");
        press(a, R.id.calculateButton);
        assertEquals("Error in calculating, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(a, R.id.calculationView));
    }

    @Test
    public void schedule() {
        LoanAmortizationDetailsActivity s = pressAndOpen(calculated(), R.id.scheduleButton, LoanAmortizationDetailsActivity.class);
        assertEquals("5,063.46", text(s, R.id.totalPmt));
        // Six repayment months plus one more list entry gives 1 + 6 = 7.
        assertEquals(1 + 6, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanPieChartActivity c = pressAndOpen(calculated(), R.id.chartButton, LoanPieChartActivity.class);
        assertEquals("5,063.46", text(c, R.id.totalPmt));
        assertEquals("63.46", text(c, R.id.totalInt));
    }

    @Test
    public void email() throws Exception {
        Intent mail = emailed(calculated());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Total Time to pay off: 6 Months"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /**
     * The monthly repayment must survive saving and reopening, appearing in the email as the
     * stored "1000.0".
     */
    @Test
    public void emailOfASavedCalculationKeepsTheRepayment() throws Exception {
        saved(calculated(), "home");
        Intent mail = emailed(reopenSaved(LoanRepaymentCalculatorActivity.class));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Repayment Monthly: 1000.0"));
    }

    @Test
    public void saveDuplicateReopenDelete() {
        // The second calculated() builds a fresh screen but reuses the reference "home", so it is
        // refused. The reopened record shows the rate as "5.0" and is read-only until deleted.
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        LoanRepaymentCalculatorActivity s = reopenSaved(LoanRepaymentCalculatorActivity.class);
        assertEquals("6 Months", text(s, R.id.resultHeadingValueText));
        assertEquals("5.0", text(s, R.id.intRateEdit));
        assertFalse(s.findViewById(R.id.calculateButton).isEnabled());
        press(s, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedList().getAdapter().getCount());
    }

    @Test
    public void reset() {
        LoanRepaymentCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.loanAmountEdit));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
    }
}
