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
public class LoanAffordActivityTest {

    private static final String CSV = "content://com.lanlato.mortgagecalculator.activity.provider/"
            + "mortgage_schedules/mortgage_amortization";

    private LoanAffordActivity calculated() {
        LoanAffordActivity a = openFromHome(5, LoanAffordActivity.class);
        type(a, R.id.monthlyAmount, "500");
        type(a, R.id.intRate, "5.8");
        type(a, R.id.loanYears, "12");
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
        assertEquals("51,784.94", text(calculated(), R.id.loanAmount));
    }

    @Test
    public void emptyForm() {
        LoanAffordActivity a = openFromHome(5, LoanAffordActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void schedule() {
        LoanAffordActivity a = calculated();
        press(a, R.id.scheduleButton);
        LoanAmortizationDetailsActivity s = open(started(a), LoanAmortizationDetailsActivity.class);
        assertEquals("51,784.94", text(s, R.id.loanAmountText));
        assertEquals(1 + 144, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanAffordActivity a = calculated();
        press(a, R.id.chartButton);
        LoanPieChartActivity c = open(started(a), LoanPieChartActivity.class);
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
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        ListView rows = savedList();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        LoanAffordActivity s =
                open(started((Activity) rows.getContext()), LoanAffordActivity.class);
        assertEquals("51,784.94", text(s, R.id.loanAmount));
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
