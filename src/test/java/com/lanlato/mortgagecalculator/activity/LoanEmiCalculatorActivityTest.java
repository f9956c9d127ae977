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
public class LoanEmiCalculatorActivityTest {

    private static final String CSV = "content://com.lanlato.mortgagecalculator.activity.provider/"
            + "mortgage_schedules/mortgage_amortization";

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
        LoanEmiCalculatorActivity a = calculated();
        assertEquals("482.77", text(a, R.id.monthlyPmt));
        assertEquals("5,793.19", text(a, R.id.yearlyPmt));
        assertEquals("69,518.28", text(a, R.id.totalPmt));
        assertEquals("19,518.28", text(a, R.id.totalInt));
        assertEquals("11.59", text(a, R.id.mortgageConstant));
        assertEquals("68,754.92", text(a, R.id.totalPaymentWithExtraPayments));
        assertEquals("763.36", text(a, R.id.totalInterestSaved));
        assertEquals("3 Months", text(a, R.id.newLoanTermReduced));
    }

    @Test
    public void emptyForm() {
        LoanEmiCalculatorActivity a = openFromHome(0, LoanEmiCalculatorActivity.class);
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loanAmountDialog() {
        LoanEmiCalculatorActivity a = openFromHome(0, LoanEmiCalculatorActivity.class);
        press(a, R.id.calculateLoanAmountButton);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.propertyValueEditText, R.id.downPaymentEditText, R.id.lenderFeeEditText,
                R.id.brokerageFeeEditText, R.id.homeInsuranceEditText, R.id.stampDutyEditText};
        String[] values = {"300000", "60000", "2000", "1000", "500", "1500"};
        for (int i = 0; i < ids.length; i++) ((EditText) d.findViewById(ids[i])).setText(values[i]);
        d.findViewById(R.id.dialogLoanAmtCalculate).performClick();
        assertEquals("245,000.00", text(a, R.id.loanAmountEdit));
    }

    @Test
    public void schedule() {
        LoanEmiCalculatorActivity a = calculated();
        press(a, R.id.scheduleButton);
        LoanAmortizationDetailsActivity s = open(started(a), LoanAmortizationDetailsActivity.class);
        assertEquals("68,754.92", text(s, R.id.totalPmt));
        assertEquals("3 Months", text(s, R.id.newLoanTermReduced));
        assertEquals("Month", text(s, R.id.serial));
        assertEquals(1 + 141, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanEmiCalculatorActivity a = calculated();
        press(a, R.id.chartButton);
        LoanPieChartActivity c = open(started(a), LoanPieChartActivity.class);
        assertEquals("69,518.28", text(c, R.id.totalPmt));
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
        ListView rows = savedList();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        LoanEmiCalculatorActivity s =
                open(started((Activity) rows.getContext()), LoanEmiCalculatorActivity.class);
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
