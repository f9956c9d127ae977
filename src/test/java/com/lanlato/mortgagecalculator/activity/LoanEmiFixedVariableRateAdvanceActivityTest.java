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
public class LoanEmiFixedVariableRateAdvanceActivityTest {

    private LoanEmiFixedVariableRateAdvanceActivity a = openFromHome(9, LoanEmiFixedVariableRateAdvanceActivity.class);

    private void calculate() {
        type(a, R.id.loanAmountEdit, "250000");
        type(a, R.id.loanYears, "20");
        type(a, R.id.fixedIntRate, "2.9");
        type(a, R.id.fixedLoanYears, "5");
        type(a, R.id.variableRate, "2.0");
        type(a, R.id.extraPayment, "2500");
        type(a, R.id.extraPaymentStartMonth, "50");
        type(a, R.id.partPaymentEdit1, "2500");
        type(a, R.id.partPaymentMonthEdit1, "10");
        press(a, R.id.addRowButton);
        type(a, R.id.partPaymentEdit2, "2000");
        type(a, R.id.partPaymentMonthEdit2, "40");
        press(a, R.id.emiRadioButton);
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

    @Test
    public void calculateReducingEmi() {
        calculate();
        assertEquals("313,090.02", text(a, R.id.totalPaymentWithExtraPayments));
        assertEquals("1,427.30", text(a, R.id.totalInterestSaved));
        assertEquals("1,248.75", text(a, R.id.reducedEmiText));
    }

    @Test
    public void emptyFormAsksForAllValues() {
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void partPaymentNeedsItsMonth() {
        calculate();
        type(a, R.id.partPaymentMonthEdit2, "");
        press(a, R.id.calculateEmiButton);
        assertEquals(a.getString(R.string.error_enter_partial_payment_month), error());
    }

    @Test
    public void addRowShowsNextRowAndDeleteRowClearsIt() {
        press(a, R.id.addRowButton);
        press(a, R.id.addRowButton);
        assertTrue(a.findViewById(R.id.partPaymentRow3).isShown());
        type(a, R.id.partPaymentEdit3, "500");
        press(a, R.id.removeButton3);
        assertFalse(a.findViewById(R.id.partPaymentRow3).isShown());
        assertEquals("", text(a, R.id.partPaymentEdit3));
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
        assertEquals("313,090.02", text(open(started(a), LoanAmortizationDetailsActivity.class), R.id.totalPmt));
        pressText(a, "Chart");
        assertEquals("313,090.02", text(open(started(a), LoanPieChartActivity.class), R.id.totalPaymentWithExtraPayments));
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
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Total Payment: 313,090.02"));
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
        Activity saved = open(started(list), LoanEmiFixedVariableRateAdvanceActivity.class);
        assertEquals("313,090.02", text(saved, R.id.totalPaymentWithExtraPayments));
        assertEquals("2,000.0", text(saved, R.id.partPaymentEdit2));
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
        assertEquals("", text(a, R.id.partPaymentEdit1));
        assertEquals("", text(a, R.id.extraPayment));
        assertFalse(a.findViewById(R.id.combinedCalculationView).isShown());
    }
}
