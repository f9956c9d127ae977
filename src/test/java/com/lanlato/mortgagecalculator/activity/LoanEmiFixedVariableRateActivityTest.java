package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoanEmiFixedVariableRateActivityTest {

    private LoanEmiFixedVariableRateActivity a = openFromHome(8, LoanEmiFixedVariableRateActivity.class);

    private void calculate() {
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.loanYears, "12");
        type(a, R.id.fixedIntRate, "2.9");
        type(a, R.id.fixedLoanYears, "2");
        type(a, R.id.variableRate, "5.8");
        press(a, R.id.loanAdvanceBasic);
        type(a, R.id.extraPayment, "1000");
        type(a, R.id.extraPaymentStartMonth, "25");
        press(a, R.id.calculateEmiButton);
    }

    /** The result buttons have no id: press the one showing this label. */
    private static void pressText(Activity s, String label) {
        ArrayList<View> found = new ArrayList<>();
        s.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private static String error() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void assertResults(Activity s) {
        assertEquals("411.55", text(s, R.id.fixedMonthlyPayment));
        assertEquals("471.16", text(s, R.id.variableMonthlyPayment));
        assertEquals("16,416.40", text(s, R.id.totalInterest));
        assertEquals("66,416.40", text(s, R.id.totalPayment));
        assertEquals("65,653.37", text(s, R.id.totalPaymentWithExtraPayments));
        assertEquals("763.03", text(s, R.id.totalInterestSaved));
    }

    @Test
    public void calculateShowsBothRatesAndTheExtraPayment() {
        calculate();
        assertResults(a);
        assertEquals("Variable Rate (Months 25 - 144)", text(a, R.id.withVariableRateHeader));
    }

    @Test
    public void emptyFormAsksForAllValues() {
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void loanAmountDialogFillsLoanAmount() {
        press(a, R.id.calculateLoanAmountButton);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.propertyValueEditText)).setText("300000");
        ((TextView) d.findViewById(R.id.downPaymentEditText)).setText("60000");
        d.findViewById(R.id.dialogLoanAmtCalculate).performClick();
        assertEquals("240,000.00", text(a, R.id.loanAmountEdit));
    }

    @Test
    public void scheduleAndChartOpenWithThisCalculation() {
        calculate();
        pressText(a, "Schedule");
        assertEquals("65,653.37", text(open(started(a), LoanAmortizationDetailsActivity.class), R.id.totalPmt));
        pressText(a, "Chart");
        assertEquals("65,653.37", text(open(started(a), LoanPieChartActivity.class), R.id.totalPaymentWithExtraPayments));
    }

    @Test
    public void emailSendsResultsAndSchedule() throws Exception {
        // FileProvider caches its roots statically, but every test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        calculate();
        pressText(a, "Email");
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Total Payment: 65,653.37"));
        assertEquals("content://com.lanlato.mortgagecalculator.activity.provider/mortgage_schedules/mortgage_amortization.csv",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveRefuseDuplicateReopenAndDelete() {
        calculate();
        press(a, R.id.showHideLoanPersistenceButton);
        type(a, R.id.loanPersistenceReferenceEdit, "home");
        press(a, R.id.saveCalculationButton);
        assertEquals("Calculation saved Successfully", ShadowToast.getTextOfLatestToast());
        press(a, R.id.calculateEmiButton);
        press(a, R.id.saveCalculationButton);
        assertEquals("Error: Mortgage Reference already exist.", ShadowToast.getTextOfLatestToast());

        SavedLoanListActivity list = Robolectric.buildActivity(SavedLoanListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.savedMortgageList);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity saved = open(started(list), LoanEmiFixedVariableRateActivity.class);
        assertResults(saved);
        assertEquals("1,000.0", text(saved, R.id.extraPayment));
        assertFalse(saved.findViewById(R.id.calculateEmiButton).isEnabled());
        pressText(saved, "Delete Calculation");
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        calculate();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.loanAmountEdit));
        assertEquals("", text(a, R.id.fixedIntRate));
        assertEquals("", text(a, R.id.extraPayment));
        assertFalse(a.findViewById(R.id.combinedCalculationView).isShown());
    }
}
