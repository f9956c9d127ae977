/*
 * Plain JUnit tests, run without Robolectric, of the calculation helpers and utilities. Results
 * are checked as text, through FormatUtils.formatDouble or BigDecimal.toPlainString.
 */
package com.lanlato.mortgagecalculator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.bean.MyAppBean;
import com.lanlato.mortgagecalculator.utils.AdvancedLoanUtils;
import com.lanlato.mortgagecalculator.utils.FormatUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CalculationHelpersTest {

    @Test
    public void mortgagePaymentAndInterest() {
        LoanCalculationBean loan = LoanCalculationHelper.calculateLoanAmortization(50000, 5.8, 144);
        // 19,518.28 is 144 × 482.766… − 50,000, which uses the unrounded EMI. Using the shown
        // 482.77 would give 60 cents more.
        assertEquals("482.77", FormatUtils.formatDouble(loan.getEmi()));
        assertEquals("19,518.28", FormatUtils.formatDouble(loan.getTotalInterest()));
    }

    @Test
    public void compoundInterestMonthly() {
        // 5000 × (1 + 0.05/12)^120 ≈ 8,235.05, so only the interest, 3,235.05, is returned.
        assertEquals("3,235.05", FormatUtils.formatDouble(InterestCalculationHelper.calculateCompoundInterest(5000, 5, 120, 12)));
    }

    @Test
    public void vatAddedAndTakenOff() {
        assertEquals("120.00", FormatUtils.formatDouble(VATCalculationHelper.calculateGrossPriceWithVAT(100, 20)));
        assertEquals("100.00", FormatUtils.formatDouble(VATCalculationHelper.calculateNetPriceWithoutVAT(120, 20)));
    }

    @Test
    public void appsSortBySequenceId() {
        // Input order 3, 1, 2 must come back ascending.
        List<MyAppBean> sorted = AppBeanComparator.sortAppList(Arrays.asList(app(3), app(1), app(2)));
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(sorted.get(0).getSequenceId(),
                sorted.get(1).getSequenceId(), sorted.get(2).getSequenceId()));
    }

    private static MyAppBean app(int sequenceId) {
        MyAppBean app = new MyAppBean();
        app.setSequenceId(sequenceId);
        return app;
    }

    /**
     * The 10-second timeout makes a repayment loop that never ends fail instead of hanging. Both
     * inputs must give null rather than a schedule.
     */
    @Test(timeout = 10000)
    public void cardPaymentBelowTheInterestGivesNoSchedule() {
        assertNull(CreditCardCalculationHelper.calculateMonthlyRepayments(5000, 24, 0, 50));
        assertNull(CreditCardCalculationHelper.calculateMonthlyRepayments(5000, 24, 0.01, 5, 0));
    }

    @Test
    public void vatAndGstRoundAHalfCentUp() {
        // 0.10 plus 15% is 0.115, exactly half a cent, and both helpers must round it up to 0.12.
        assertEquals("0.12", VATCalculationHelper.calculateGrossPriceWithVAT(0.10, 15).toPlainString());
        assertEquals("0.12", GSTCalculationHelper.calculateGrossPriceWithGST(0.10, 15).toPlainString());
    }

    @Test
    public void plainScheduleSavesNoInterest() {
        // With no extra payments the interest saved is zero, kept at two decimal places.
        assertEquals("0.00", AdvancedLoanUtils.calculateLoanAmortization(50000, 5.8, 144, null, false).getInterestSaved().toPlainString());
    }

    @Test
    public void payoffInTheFixedPhaseEndsTheSchedule() {
        LoanCalculationBean loan = AdvancedLoanUtils.calculateLoanAmortizationForFixedVariable(50000, 5.8, 144, 2.9, 60, 1000, 1, 0, 1, null, false);
        // The loan is paid off in month 38, so 144 − 38 = 106 months are cut from the term.
        assertEquals(38, loan.getLastPaymentMonthCounter());
        assertEquals(106, loan.getLoanTermReducedMonths());
    }
}
