/*
 * Checks the fixed-then-variable rate screen: one rate for the first whole years, a second rate
 * for the rest of the term, and an optional extra payment. Each test works on the activity opened
 * by the field initialiser. calculate() enters a 50,000, 12-year loan at 2.9% for 2 years then
 * 5.8%, with 1,000 extra from month 25. assertResults holds the figures that both the form and the
 * reopened saved entry must show.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanEmiFixedVariableRateActivityTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own freshly
     * opened activity here.
     */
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

    /**
     * The fixed payment 411.55 is 50,000 amortised at 2.9% over all 144 months, after which months
     * 25 to 144 pay 471.16 at 5.8%. The total is 411.55 × 24 + 471.16 × 120 = 66,416.40, and the
     * extra payment saves 66,416.40 − 65,653.37 = 763.03.
     */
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
        // Two fixed years are 24 months, so the variable period runs from month 25 through month
        // 144.
        assertEquals("Variable Rate (Months 25 - 144)", text(a, R.id.withVariableRateHeader));
    }

    @Test
    public void emptyFormAsksForAllValues() {
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void decimalFixedPeriodAsksForAllValues() {
        calculate();
        // A fixed period of 1.5 years is rejected with the same message as an empty form.
        type(a, R.id.fixedLoanYears, "1.5");
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void resetAndFailedCalculationCloseTheSavePanel() {
        calculate();
        // The save panel is opened before the reset and before the failed calculation, so the test
        // can see that each of them closes it.
        press(a, R.id.showHideLoanPersistenceButton);
        press(a, R.id.resetButton);
        assertEquals(View.GONE, shown(a, R.id.persistenceView));
        calculate();
        press(a, R.id.showHideLoanPersistenceButton);
        // Clearing the amount makes the next calculation fail.
        type(a, R.id.loanAmountEdit, "");
        press(a, R.id.calculateEmiButton);
        assertEquals(View.GONE, shown(a, R.id.persistenceView));
    }

    @Test
    public void loanAmountDialogFillsLoanAmount() {
        // With only two values entered, the expected amount is 300,000 − 60,000 = 240,000.
        calculateLoanAmount(a, R.id.calculateLoanAmountButton, "300000", "60000");
        assertEquals("240,000.00", text(a, R.id.loanAmountEdit));
    }

    @Test
    public void scheduleAndChartOpenWithThisCalculation() {
        calculate();
        assertEquals("65,653.37", text(pressAndOpen(a, R.id.scheduleButton, LoanAmortizationDetailsActivity.class), R.id.totalPmt));
        assertEquals("65,653.37", text(pressAndOpen(a, R.id.chartButton, LoanPieChartActivity.class), R.id.totalPaymentWithExtraPayments));
    }

    @Test
    public void emailSendsResultsAndSchedule() throws Exception {
        calculate();
        Intent mail = emailed(a);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Total Payment: 65,653.37"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveRefuseDuplicateReopenAndDelete() {
        calculate();
        assertEquals("Calculation saved Successfully", saved(a, "home"));
        // Recalculating on the same form and saving again under the stored reference is refused
        // with the duplicate message.
        press(a, R.id.calculateEmiButton);
        press(a, R.id.saveCalculationButton);
        assertEquals("Error: Mortgage Reference already exist.", ShadowToast.getTextOfLatestToast());

        Activity saved = reopenSaved(LoanEmiFixedVariableRateActivity.class);
        assertResults(saved);
        // The saved extra payment comes back formatted from a double, as "1,000.0".
        assertEquals("1,000.0", text(saved, R.id.extraPayment));
        assertFalse(saved.findViewById(R.id.calculateEmiButton).isEnabled());
        press(saved, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        // Deleting the reopened entry also finishes its screen.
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

    @Test
    public void payoffInTheFixedPeriodShortensTheTermToThatMonth() {
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.loanYears, "12");
        type(a, R.id.fixedIntRate, "2.9");
        type(a, R.id.fixedLoanYears, "5");
        type(a, R.id.variableRate, "5.8");
        press(a, R.id.loanAdvanceBasic);
        type(a, R.id.extraPayment, "1000");
        type(a, R.id.extraPaymentStartMonth, "1");
        press(a, R.id.monthlyRadio);
        press(a, R.id.calculateEmiButton);
        // With 1,000 extra from month 1, the monthly option and a 5-year fixed period, the
        // shortened term is expected to read "106 Months".
        assertEquals("106 Months", text(a, R.id.newLoanTermReduced));
    }

    @Test
    public void fixedPeriodOverTheWholeTermUsesTheFixedRate() {
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.loanYears, "12");
        type(a, R.id.fixedIntRate, "2.9");
        type(a, R.id.fixedLoanYears, "12");
        type(a, R.id.variableRate, "5.8");
        press(a, R.id.calculateEmiButton);
        assertEquals("411.55", text(a, R.id.monthlyPmt));
    }
}
