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
public class LoanRepaymentCalculatorActivityTest {

    private static final String CSV = "content://com.lanlato.mortgagecalculator.activity.provider/"
            + "mortgage_schedules/mortgage_amortization";

    private LoanRepaymentCalculatorActivity calculated() {
        LoanRepaymentCalculatorActivity a = openFromHome(2, LoanRepaymentCalculatorActivity.class);
        type(a, R.id.loanAmountEdit, "5000");
        type(a, R.id.intRateEdit, "5");
        type(a, R.id.monthlyRepaymentAmountEdit, "1000");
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
        LoanRepaymentCalculatorActivity a = calculated();
        assertEquals("6 Months", text(a, R.id.resultHeadingValueText));
        assertEquals("5,063.46", text(a, R.id.totalPmt));
        assertEquals("63.46", text(a, R.id.totalInt));
    }

    @Test
    public void emptyForm() {
        LoanRepaymentCalculatorActivity a = openFromHome(2, LoanRepaymentCalculatorActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unreadableRateStopsTheCalculation() {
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
        LoanRepaymentCalculatorActivity a = calculated();
        press(a, R.id.scheduleButton);
        LoanAmortizationDetailsActivity s = open(started(a), LoanAmortizationDetailsActivity.class);
        assertEquals("5,063.46", text(s, R.id.totalPmt));
        assertEquals(1 + 6, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanRepaymentCalculatorActivity a = calculated();
        press(a, R.id.chartButton);
        LoanPieChartActivity c = open(started(a), LoanPieChartActivity.class);
        assertEquals("5,063.46", text(c, R.id.totalPmt));
        assertEquals("63.46", text(c, R.id.totalInt));
    }

    @Test
    public void email() throws Exception {
        Intent mail = emailed(calculated());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Total Time to pay off: 6 Months"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveDuplicateReopenDelete() {
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        ListView rows = savedList();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        LoanRepaymentCalculatorActivity s =
                open(started((Activity) rows.getContext()), LoanRepaymentCalculatorActivity.class);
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
