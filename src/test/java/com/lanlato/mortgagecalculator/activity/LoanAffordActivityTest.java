/*
 * Checks the affordable-loan screen end to end on Robolectric. One shared helper enters a monthly
 * payment, a rate and a term and presses calculate. Each test then checks the result field or a
 * screen opened from it: schedule, chart, e-mail, saved list or reset.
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
public class LoanAffordActivityTest {

    /**
     * The inputs are 500 a month at 5.8% for 12 years. The expected 51,784.94 is the present value
     * of 144 monthly payments of 500 at 5.8/12 % per month, and every later test reuses it.
     */
    private LoanAffordActivity calculated() {
        LoanAffordActivity a = openFromHome(5, LoanAffordActivity.class);
        type(a, R.id.monthlyAmount, "500");
        type(a, R.id.intRate, "5.8");
        type(a, R.id.loanYears, "12");
        press(a, R.id.calculateButton);
        return a;
    }

    @Test
    public void calculate() {
        assertEquals("51,784.94", text(calculated(), R.id.loanAmount));
    }

    @Test
    public void emptyForm() {
        LoanAffordActivity a = openFromHome(5, LoanAffordActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void schedule() {
        LoanAmortizationDetailsActivity s = pressAndOpen(calculated(), R.id.scheduleButton, LoanAmortizationDetailsActivity.class);
        assertEquals("51,784.94", text(s, R.id.loanAmountText));
        // Twelve years give 144 monthly rows, and the adapter holds one more entry than that.
        assertEquals(1 + 144, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanAffordActivity a = calculated();
        LoanPieChartActivity c = pressAndOpen(a, R.id.chartButton, LoanPieChartActivity.class);
        assertEquals("51,784.94", text(c, R.id.loanAmountText));
        assertEquals(text(a, R.id.totalPmt), text(c, R.id.totalPmt));
    }

    @Test
    public void email() throws Exception {
        Intent mail = emailed(calculated());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Affordable Mortgage Amount: 51,784.94"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveDuplicateReopenDelete() {
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        // A second, freshly calculated form saved under the same reference "home" is refused, so
        // exactly one entry is left to reopen and delete.
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        LoanAffordActivity s = reopenSaved(LoanAffordActivity.class);
        assertEquals("51,784.94", text(s, R.id.loanAmount));
        // The reopened form shows the stored amount as a double, hence "500.0" rather than the
        // typed "500". Calculation stays disabled on a reopened entry.
        assertEquals("500.0", text(s, R.id.monthlyAmount));
        assertFalse(s.findViewById(R.id.calculateButton).isEnabled());
        press(s, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedList().getAdapter().getCount());
    }

    @Test
    public void reset() {
        LoanAffordActivity a = calculated();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.monthlyAmount));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
    }
}
