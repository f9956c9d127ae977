/*
 * Robolectric tests for the advanced EMI calculator that has a fixed-rate period followed by a
 * variable rate. Each test opens the screen through the shared Screens helpers and usually runs
 * the private calculate() first. It then checks displayed totals, validation dialogs, part-payment
 * row handling, the save panel, the schedule and chart screens, email output, and saving,
 * reopening and deleting a calculation.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanEmiFixedVariableRateAdvanceActivityTest {

    /**
     * JUnit creates a new test-class instance for each test method, so every test starts with a
     * freshly opened activity.
     */
    private LoanEmiFixedVariableRateAdvanceActivity a = openFromHome(9, LoanEmiFixedVariableRateAdvanceActivity.class);

    /**
     * Fills a 250000 loan over 20 years: 2.9% fixed for 5 years, then 2.0%, with a 2500 extra
     * payment from month 50 and part payments of 2500 at month 10 and 2000 at month 40. It then
     * picks the reduce-EMI option and calculates. Several tests call this and then change one
     * field to check a single rule.
     */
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
        // Reveals the second part-payment row before its amount and month are filled in.
        press(a, R.id.addRowButton);
        type(a, R.id.partPaymentEdit2, "2000");
        type(a, R.id.partPaymentMonthEdit2, "40");
        press(a, R.id.emiRadioButton);
        press(a, R.id.calculateEmiButton);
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
        // Only the second row's month is cleared while its 2000 amount stays, so the
        // month-specific error is expected rather than the generic one.
        type(a, R.id.partPaymentMonthEdit2, "");
        press(a, R.id.calculateEmiButton);
        assertEquals(a.getString(R.string.error_enter_partial_payment_month), error());
    }

    /**
     * The frequency is picked while periodic mode is on, then monthly is used for a first
     * calculation. Switching back to periodic must apply that earlier spinner choice, so the total
     * 310,021.42 must differ from the monthly 313,090.02.
     */
    @Test
    public void periodicAgainTakesTheSpinnersFrequency() {
        press(a, R.id.periodicRadio);
        ((Spinner) a.findViewById(R.id.frequencySpinner)).setSelection(3);
        idle();
        press(a, R.id.monthlyRadio);
        calculate();
        press(a, R.id.periodicRadio);
        press(a, R.id.calculateEmiButton);
        assertEquals("310,021.42", text(a, R.id.totalPaymentWithExtraPayments));
    }

    /**
     * Opens the save panel twice and checks that it ends up GONE both after reset and after a
     * calculation that fails because the loan amount was emptied.
     */
    @Test
    public void resetAndFailedCalculationCloseTheSavePanel() {
        calculate();
        press(a, R.id.showHideLoanPersistenceButton);
        press(a, R.id.resetButton);
        assertEquals(View.GONE, shown(a, R.id.persistenceView));
        calculate();
        press(a, R.id.showHideLoanPersistenceButton);
        type(a, R.id.loanAmountEdit, "");
        press(a, R.id.calculateEmiButton);
        assertEquals(View.GONE, shown(a, R.id.persistenceView));
    }

    /**
     * Two presses reveal row 3. Removing it must hide the row and also erase the 500 typed into
     * it.
     */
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
        // The dialog takes 300000 and 60000, and the loan field receives their difference: 300000
        // − 60000 = 240,000.00.
        calculateLoanAmount(a, R.id.calculateLoanAmountButton, "300000", "60000");
        assertEquals("240,000.00", text(a, R.id.loanAmountEdit));
    }

    @Test
    public void scheduleAndChartOpenWithThisCalculation() {
        calculate();
        assertEquals("313,090.02", text(pressAndOpen(a, R.id.scheduleButton, LoanAmortizationDetailsActivity.class), R.id.totalPmt));
        assertEquals("313,090.02", text(pressAndOpen(a, R.id.chartButton, LoanPieChartActivity.class), R.id.totalPaymentWithExtraPayments));
    }

    @Test
    public void emailSendsResultsAndSchedule() throws Exception {
        calculate();
        Intent mail = emailed(a);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Total Payment: 313,090.02"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /**
     * Saving under the reference "home" a second time is rejected with a toast. The reopened copy
     * shows stored numbers in the "2,000.0" form and has calculation disabled. Deleting it
     * finishes the screen.
     */
    @Test
    public void saveRefuseDuplicateReopenAndDelete() {
        calculate();
        assertEquals("Calculation saved Successfully", saved(a, "home"));
        press(a, R.id.calculateEmiButton);
        press(a, R.id.saveCalculationButton);
        assertEquals("Error: Mortgage Reference already exist.", ShadowToast.getTextOfLatestToast());

        Activity saved = reopenSaved(LoanEmiFixedVariableRateAdvanceActivity.class);
        assertEquals("313,090.02", text(saved, R.id.totalPaymentWithExtraPayments));
        assertEquals("2,000.0", text(saved, R.id.partPaymentEdit2));
        assertFalse(saved.findViewById(R.id.calculateEmiButton).isEnabled());
        press(saved, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isFinishing());
    }

    /**
     * A reopened reduce-EMI calculation must still report the EMI-impact choice and the same
     * 1,248.75 reduced EMI that calculateReducingEmi expects.
     */
    @Test
    public void reopenedReduceEmiCalculationEmailsTheReducedEmi() throws Exception {
        calculate();
        saved(a, "home");
        String body = emailed(reopenSaved(LoanEmiFixedVariableRateAdvanceActivity.class)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(a.getString(R.string.requestedImpactEmi)));
        assertTrue(body, body.contains("Reduced EMI: 1,248.75"));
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

    /**
     * A 45000 part payment at month 12 on a 50000 loan of 12 years (144 months) leaves most of the
     * balance paid off. The term reduction field must read 128 Months.
     */
    @Test
    public void lumpSumPayoffInTheFixedPeriodShortensTheTermToThatMonth() {
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.loanYears, "12");
        type(a, R.id.fixedIntRate, "2.9");
        type(a, R.id.fixedLoanYears, "5");
        type(a, R.id.variableRate, "5.8");
        type(a, R.id.partPaymentEdit1, "45000");
        type(a, R.id.partPaymentMonthEdit1, "12");
        press(a, R.id.calculateEmiButton);
        assertEquals("128 Months", text(a, R.id.newLoanTermReduced));
    }
}
