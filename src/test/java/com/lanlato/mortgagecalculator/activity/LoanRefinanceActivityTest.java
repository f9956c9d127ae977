package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LoanRefinanceActivityTest {

    private static final String CSV = "content://com.lanlato.mortgagecalculator.activity.provider/"
            + "mortgage_schedules/mortgage_amortization";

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

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** FileProvider caches its roots per JVM, but each test has its own files dir. */
    private static Intent emailed(Activity a) throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        press(a, R.id.emailButton);
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String saved(Activity a, String reference) {
        press(a, R.id.showHideLoanPersistenceButton);
        type(a, R.id.loanPersistenceReferenceEdit, reference);
        press(a, R.id.saveCalculationButton);
        return ShadowToast.getTextOfLatestToast();
    }

    private static ListView savedList() {
        return Robolectric.buildActivity(SavedLoanListActivity.class).setup().get()
                .findViewById(R.id.savedMortgageList);
    }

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
        assertEquals("Please input all values.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void schedule() {
        LoanRefinanceActivity a = calculated();
        press(a, R.id.scheduleButton);
        LoanAmortizationDetailsActivity s = open(started(a), LoanAmortizationDetailsActivity.class);
        assertEquals("482.77", text(s, R.id.monthlyPmt));
        assertEquals(1 + 10 + 84, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanRefinanceActivity a = calculated();
        press(a, R.id.chartButton);
        LoanPieChartActivity c = open(started(a), LoanPieChartActivity.class);
        assertEquals("69,518.28", text(c, R.id.totalPmt));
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
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        ListView rows = savedList();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        LoanRefinanceActivity s =
                open(started((Activity) rows.getContext()), LoanRefinanceActivity.class);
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
}
