/*
 * Maps each Home list position to the string resource of that calculator's name, so an index into
 * the array is a list position.
 */
package com.lanlato.mortgagecalculator.constant;

import com.lanlato.mortgagecalculator.activity.R;

/**
 * Calculator names, in the order of the Home list positions 0 to 16.
 */
public class LoanConstant {

    /**
     * Seventeen entries, indices 0 to 16. HomeActivityTest checks each Home row against the entry
     * at its index, and the tests open row 10 for credit card repayment, 12 for compound interest
     * and 16 for GST.
     */
    public static final int[] CATEGORY_NAMES = {
            R.string.categoryMortgageCalculator,
            R.string.categoryMortgageCalculatorAdvanced,
            R.string.categoryMortgageRepayment,
            R.string.categoryMortgageComparison,
            R.string.categoryMortgageRefinance,
            R.string.categoryMortgageAffordability,
            R.string.categoryPartPayment,
            R.string.categoryPartPaymentAdvanced,
            R.string.categoryFixedVariableRate,
            R.string.categoryFixedVariableRateAdvanced,
            R.string.categoryCreditCardRepayment,
            R.string.categorySimpleInterest,
            R.string.categoryCompoundInterest,
            R.string.categoryFixedDeposit,
            R.string.categoryRecurringDeposit,
            R.string.categoryVat,
            R.string.categoryGst};
}
