/*
 * Robolectric tests for the refinance calculator. The helper calculated() opens a fresh screen for
 * the original loan (50000 at 5.8% over 144 months, 10 payments made) and a refinance at 3.55%
 * over 84 months. The tests check both EMIs and the interest saved, the schedule and chart
 * screens, email, the save/duplicate/reopen/delete flow, and reset.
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
public class LoanRefinanceActivityTest {

    /**
     * Returns a newly opened and calculated activity on every call, so a test can build several
     * independent copies.
     */
    private LoanRefinanceActivity calculated() {
        LoanRefinanceActivity a = openFromHome(4, LoanRefinanceActivity.class);
        type(a, R.id.loanAmount, "50000");
        type(a, R.id.intRate1, "5.8");
        type(a, R.id.loanMonths1, "144");
        type(a, R.id.emiPaymentMadeMonthEdit, "10");
        type(a, R.id.intRate2, "3.55");
        type(a, R.id.loanMonths2, "84");
        press(a, R.id.calculateButton);
        return a;
    }

    /**
     * The original EMI of 482.77 matches the same loan in the part-payment tests. The refinanced
     * balance costs 639.96 a month and saves 10,934.11 in interest.
     */
    @Test
    public void calculate() {
        LoanRefinanceActivity a = calculated();
        assertEquals("482.77", text(a, R.id.monthlyPmt1));
        assertEquals("639.96", text(a, R.id.monthlyPmt2));
        assertEquals("10,934.11", text(a, R.id.refinanceInterestSaved));
    }

    @Test
    public void emptyForm() {
        LoanRefinanceActivity a = openFromHome(4, LoanRefinanceActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void schedule() {
        LoanAmortizationDetailsActivity s = pressAndOpen(calculated(), R.id.scheduleButton, LoanAmortizationDetailsActivity.class);
        assertEquals("482.77", text(s, R.id.monthlyPmt));
        // The schedule lists the 10 months paid on the first loan, the 84 refinanced months, and
        // one more entry: 1 + 10 + 84 = 95.
        assertEquals(1 + 10 + 84, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanPieChartActivity c = pressAndOpen(calculated(), R.id.chartButton, LoanPieChartActivity.class);
        assertEquals("69,518.28", text(c, R.id.totalPmt));
        // The chart screen must show a second section carrying the refinanced EMI, not only the
        // combined 69,518.28 total.
        assertEquals(View.VISIBLE, shown(c, R.id.secondMortgageCalculationAndChartView));
        assertEquals("639.96", text(c, R.id.secondCalculationMonthlyPmt));
    }

    @Test
    public void email() throws Exception {
        Intent mail = emailed(calculated());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Interest Saved: \t10,934.11"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveDuplicateReopenDelete() {
        // Both saves use the reference "home" on separate activities, so the second one is refused
        // as a duplicate. After delete, the saved list must be empty.
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        LoanRefinanceActivity s = reopenSaved(LoanRefinanceActivity.class);
        assertEquals("10,934.11", text(s, R.id.refinanceInterestSaved));
        assertEquals("10", text(s, R.id.emiPaymentMadeMonthEdit));
        assertFalse(s.findViewById(R.id.calculateButton).isEnabled());
        press(s, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedList().getAdapter().getCount());
    }

    @Test
    public void reset() {
        LoanRefinanceActivity a = calculated();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.loanAmount));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
    }

    /**
     * Reset must close an open save panel and disable the save button.
     */
    @Test
    public void resetClosesSaving() {
        LoanRefinanceActivity a = calculated();
        press(a, R.id.showHideLoanPersistenceButton);
        press(a, R.id.resetButton);
        assertEquals(View.GONE, shown(a, R.id.persistenceView));
        assertFalse(a.findViewById(R.id.saveCalculationButton).isEnabled());
    }
}
