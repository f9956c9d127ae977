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
public class LoanEmiAdvanceCalculatorActivityTest {

    private static final String CSV = "content://com.lanlato.mortgagecalculator.activity.provider/"
            + "mortgage_schedules/mortgage_amortization";

    private LoanEmiAdvanceCalculatorActivity calculated() {
        LoanEmiAdvanceCalculatorActivity a = openFromHome(1, LoanEmiAdvanceCalculatorActivity.class);
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.intRate, "5.8");
        type(a, R.id.loanYears, "12");
        type(a, R.id.extraPayment, "1000");
        type(a, R.id.extraPaymentStartMonth, "25");
        press(a, R.id.emiRadioButton);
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
        LoanEmiAdvanceCalculatorActivity a = calculated();
        assertEquals("69,200.93", text(a, R.id.totalPaymentWithExtraPayments));
        assertEquals("317.35", text(a, R.id.totalInterestSaved));
        assertEquals("471.70", text(a, R.id.reducedEmiText));
    }

    @Test
    public void emptyForm() {
        LoanEmiAdvanceCalculatorActivity a = openFromHome(1, LoanEmiAdvanceCalculatorActivity.class);
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loanAmountDialog() {
        LoanEmiAdvanceCalculatorActivity a = openFromHome(1, LoanEmiAdvanceCalculatorActivity.class);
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
        LoanEmiAdvanceCalculatorActivity a = calculated();
        press(a, R.id.scheduleButton);
        LoanAmortizationDetailsActivity s = open(started(a), LoanAmortizationDetailsActivity.class);
        assertEquals("69,200.93", text(s, R.id.totalPmt));
        assertEquals("317.35", text(s, R.id.totalInterestSaved));
        assertEquals(1 + 144, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanEmiAdvanceCalculatorActivity a = calculated();
        press(a, R.id.chartButton);
        LoanPieChartActivity c = open(started(a), LoanPieChartActivity.class);
        assertEquals("69,518.28", text(c, R.id.totalPmt));
        assertEquals("69,200.93", text(c, R.id.totalPaymentWithExtraPayments));
    }

    @Test
    public void email() throws Exception {
        Intent mail = emailed(calculated());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Reduced EMI: 471.70"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveDuplicateReopenDelete() {
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        ListView rows = savedList();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        LoanEmiAdvanceCalculatorActivity s =
                open(started((Activity) rows.getContext()), LoanEmiAdvanceCalculatorActivity.class);
        assertEquals("471.70", text(s, R.id.reducedEmiText));
        assertTrue(((RadioButton) s.findViewById(R.id.emiRadioButton)).isChecked());
        assertFalse(s.findViewById(R.id.calculateEmiButton).isEnabled());
        press(s, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedList().getAdapter().getCount());
    }

    @Test
    public void reset() {
        LoanEmiAdvanceCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.loanAmountEdit));
        assertEquals("", text(a, R.id.extraPayment));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.extraPaymentCalculationView));
    }
}
