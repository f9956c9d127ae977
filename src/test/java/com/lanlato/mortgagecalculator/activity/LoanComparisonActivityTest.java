/*
 * Checks the two-loan comparison screen. A shared helper gives both loans the same 50,000
 * principal but different rates and terms. Each test then checks the side-by-side results or a
 * screen opened from them: schedules, chart, e-mail, saved list or reset.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanComparisonActivityTest {

    /**
     * Loan 1 runs 12 years 5 months (149 payments) at 5.8%, and loan 2 runs 10 years 5 months (125
     * payments) at 5.0%.
     */
    private LoanComparisonActivity calculated() {
        LoanComparisonActivity a = openFromHome(3, LoanComparisonActivity.class);
        type(a, R.id.loanAmountEdit1, "50000");
        type(a, R.id.intRateEdit1, "5.8");
        type(a, R.id.loanYearsEdit1, "12");
        type(a, R.id.loanMonthEdit1, "5");
        type(a, R.id.loanAmountEdit2, "50000");
        type(a, R.id.intRateEdit2, "5.0");
        type(a, R.id.loanYearsEdit2, "10");
        type(a, R.id.loanMonthEdit2, "5");
        press(a, R.id.compareLoanButton);
        return a;
    }

    @Test
    public void compare() {
        LoanComparisonActivity a = calculated();
        assertEquals("471.56", text(a, R.id.monthlyPmt1));
        assertEquals("513.98", text(a, R.id.monthlyPmt2));
        // Total interest is close to payment × term − principal: 471.56 × 149 − 50,000 ≈ 20,262
        // and 513.98 × 125 − 50,000 ≈ 14,248. The few cents of difference come from rounding the
        // shown payment.
        assertEquals("20,262.38", text(a, R.id.totalInt1));
        assertEquals("14,247.81", text(a, R.id.totalInt2));
    }

    @Test
    public void emptyForm() {
        LoanComparisonActivity a = openFromHome(3, LoanComparisonActivity.class);
        press(a, R.id.compareLoanButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void schedules() {
        LoanComparisonActivity a = calculated();
        // Each schedule button opens its own loan, with 149 rows for the first and 125 for the
        // second, each plus one more adapter entry.
        for (int[] b : new int[][] {{R.id.scheduleButton, 149}, {R.id.scheduleButton2, 125}}) {
            LoanAmortizationDetailsActivity s = pressAndOpen(a, b[0], LoanAmortizationDetailsActivity.class);
            assertEquals(1 + b[1], ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
        }
    }

    @Test
    public void chart() {
        LoanPieChartActivity c = pressAndOpen(calculated(), R.id.chartButton, LoanPieChartActivity.class);
        assertEquals("471.56", text(c, R.id.monthlyPmt));
        // When opened from a comparison, the chart screen also shows the second mortgage's section
        // with that loan's monthly payment.
        assertEquals(View.VISIBLE, shown(c, R.id.secondMortgageCalculationAndChartView));
        assertEquals("513.98", text(c, R.id.secondCalculationMonthlyPmt));
    }

    @Test
    public void secondChartCentreShowsTheExactTotal() {
        LoanComparisonActivity a = calculated();
        // Raising only loan 2 to 200,000 makes its total four times 64,247.81, about 256,991.2.
        // The centre text must end with that amount to the cent, with thousands separators, after
        // a space.
        type(a, R.id.loanAmountEdit2, "200000");
        press(a, R.id.compareLoanButton);
        LoanPieChartActivity c = pressAndOpen(a, R.id.chartButton, LoanPieChartActivity.class);
        String centre = ((PieChart) c.findViewById(R.id.pie_chart_second_mortgage)).getCenterText().toString();
        assertTrue(centre, centre.endsWith(" 256,991.26"));
    }

    @Test
    public void email() throws Exception {
        Intent mail = emailed(calculated());
        // The e-mail text lays out the two loans in tab-separated columns, first loan then second.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Monthly Payment: \t471.56\t\t  513.98"));
        // Two attachments are sent, one per loan, and the second one's name carries a "_2" suffix.
        assertEquals(CSV + "_2.csv", mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(1).toString());
    }

    @Test
    public void saveDuplicateReopenDelete() {
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        LoanComparisonActivity s = reopenSaved(LoanComparisonActivity.class);
        assertEquals("513.98", text(s, R.id.monthlyPmt2));
        assertEquals("10", text(s, R.id.loanYearsEdit2));
        // The reopened entry restores the second loan's inputs and results, and calculation is
        // disabled.
        assertFalse(s.findViewById(R.id.compareLoanButton).isEnabled());
        press(s, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedList().getAdapter().getCount());
    }

    @Test
    public void reset() {
        LoanComparisonActivity a = calculated();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.loanMonthEdit2));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
    }
}
