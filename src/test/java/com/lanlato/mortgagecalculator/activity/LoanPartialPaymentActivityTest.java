/*
 * Robolectric tests for the part-payment calculator: a 50000 loan at 5.8% over 12 years with part
 * payments in up to ten rows. The private calculate() enters a shared scenario. The tests check
 * reduce-term and reduce-EMI results, validation, row adding, removing and resetting, the
 * loan-amount dialog, the schedule and chart screens, email, and the save/duplicate/reopen/delete
 * cycle.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanPartialPaymentActivityTest {

    /**
     * A new activity for each test, since JUnit instantiates the class per test method.
     */
    private LoanPartialPaymentActivity a = openFromHome(6, LoanPartialPaymentActivity.class);

    /**
     * Part payments of 1000 at month 25 and 2000 at month 35. The second row is revealed with the
     * add button before it is filled. The mode radio is not touched here, so the default or a mode
     * chosen earlier applies.
     */
    private void calculate() {
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.intRate, "5.8");
        type(a, R.id.loanYears, "12");
        type(a, R.id.partPaymentEdit1, "1000");
        type(a, R.id.partPaymentMonthEdit1, "25");
        press(a, R.id.addRowButton);
        type(a, R.id.partPaymentEdit2, "2000");
        type(a, R.id.partPaymentMonthEdit2, "35");
        press(a, R.id.calculateEmiButton);
    }

    /**
     * In the default mode the EMI stays 482.77 and the term shrinks by 10 months, saving 2,040.89
     * in interest. Row 4 of the advanced table must stay hidden.
     */
    @Test
    public void calculateReducingTerm() {
        calculate();
        assertEquals("482.77", text(a, R.id.monthlyPmt));
        assertEquals("67,477.39", text(a, R.id.totalPaymentWithExtraPayments));
        assertEquals("10 Months", text(a, R.id.newLoanTermReduced));
        assertEquals("2,040.89", text(a, R.id.totalInterestSaved));
        assertFalse(a.findViewById(R.id.advTableRow4).isShown());
    }

    @Test
    public void calculateReducingEmi() {
        // The EMI mode is selected before calculate(), which does not reset it. The same payments
        // then save only 894.95 and lower the EMI to 448.05.
        press(a, R.id.emiRadioButton);
        calculate();
        assertEquals("68,623.33", text(a, R.id.totalPaymentWithExtraPayments));
        assertEquals("894.95", text(a, R.id.totalInterestSaved));
        assertEquals("448.05", text(a, R.id.reducedEmiText));
    }

    @Test
    public void emptyFormAsksForAllValues() {
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void partPaymentNeedsItsMonth() {
        calculate();
        // Clearing only row 2's month while its amount remains must give the part-payment-month
        // error.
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
    public void resetAfterAllTenRowsLetsRowsBeAddedAndRemovedAgain() {
        // Nine presses reveal rows 2 through 10. After reset, the add button must be enabled
        // again, and two presses must reach row 3, so reset returns the form to a single row.
        for (int row = 2; row <= 10; row++) {
            press(a, R.id.addRowButton);
        }
        press(a, R.id.resetButton);
        assertTrue(a.findViewById(R.id.addRowButton).isEnabled());
        press(a, R.id.addRowButton);
        press(a, R.id.addRowButton);
        assertTrue(a.findViewById(R.id.removeButton3).isShown());
    }

    @Test
    public void loanAmountDialogFillsLoanAmount() {
        // 300000 − 60000 gives the 240,000.00 placed in the loan field.
        calculateLoanAmount(a, R.id.loanAmountButton, "300000", "60000");
        assertEquals("240,000.00", text(a, R.id.loanAmountEdit));
    }

    /**
     * The schedule and chart screens must receive this calculation and show the same 67,477.39
     * total.
     */
    @Test
    public void scheduleAndChartOpenWithThisCalculation() {
        calculate();
        assertEquals("67,477.39", text(pressAndOpen(a, R.id.scheduleButton, LoanAmortizationDetailsActivity.class), R.id.totalPmt));
        assertEquals("67,477.39", text(pressAndOpen(a, R.id.chartButton, LoanPieChartActivity.class), R.id.totalPaymentWithExtraPayments));
    }

    @Test
    public void emailSendsResultsAndSchedule() throws Exception {
        calculate();
        Intent mail = emailed(a);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Monthly Payment 482.77"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /**
     * The first save succeeds. Recalculating and saving under the same reference is refused. The
     * reopened record shows the 2000 part payment as "2,000.0", cannot be recalculated, and closes
     * after delete.
     */
    @Test
    public void saveRefuseDuplicateReopenAndDelete() {
        calculate();
        assertEquals("Calculation saved Successfully", saved(a, "home"));
        press(a, R.id.calculateEmiButton);
        press(a, R.id.saveCalculationButton);
        assertEquals("Error: Mortgage Reference already exist.", ShadowToast.getTextOfLatestToast());

        Activity saved = reopenSaved(LoanPartialPaymentActivity.class);
        assertEquals("67,477.39", text(saved, R.id.totalPaymentWithExtraPayments));
        assertEquals("2,000.0", text(saved, R.id.partPaymentEdit2));
        assertFalse(saved.findViewById(R.id.calculateEmiButton).isEnabled());
        press(saved, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isFinishing());
    }

    /**
     * Reset must empty the inputs, hide the second part-payment row and hide the results view.
     */
    @Test
    public void resetClearsFormAndHidesResults() {
        calculate();
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.loanAmountEdit));
        assertEquals("", text(a, R.id.partPaymentEdit1));
        assertFalse(a.findViewById(R.id.partPaymentRow2).isShown());
        assertFalse(a.findViewById(R.id.calculationView).isShown());
    }
}
