/*
 * Computes interest earned, not the final balance, under four models from a principal, an annual
 * percent rate and a term in months. Each static method works alone in double arithmetic and
 * returns unscaled BigDecimal.ZERO for a zero or negative rate.
 */
package com.lanlato.mortgagecalculator.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class InterestCalculationHelper {

    /**
     * 1000 at 5% over 18 months gives 1000 * 0.05 * 1.5 = 75.00.
     */
    public static BigDecimal calculateSimpleInterest(double pPrincipalAmount, double pInterestRate, int pTotalMonths) {
        BigDecimal result = BigDecimal.ZERO;
        double interestRate = pInterestRate / 100;
        if (interestRate > 0) {
            result = new BigDecimal(pPrincipalAmount * interestRate * (pTotalMonths / 12.00));
            result = result.setScale(2, RoundingMode.HALF_UP);
        }
        return result;
    }


    /**
     * The grown amount is rounded to cents before the principal is subtracted; 1000 at 12% for 12
     * months compounded 12 times gives 1126.83, so 126.83.
     */
    public static BigDecimal calculateCompoundInterest(double pPrincipalAmount, double pInterestRate, int pTotalMonths, int pTimesCompoundedPerYear) {
        BigDecimal result = BigDecimal.ZERO;
        double interestRatePerTime = (pInterestRate / 100) / pTimesCompoundedPerYear;
        double totalYearsFraction = pTotalMonths / 12.00;
        double fractionTotalTimesCompounded = pTimesCompoundedPerYear * totalYearsFraction;
        if (interestRatePerTime > 0) {
            result = new BigDecimal((Math.round(Math.pow(1 + interestRatePerTime, fractionTotalTimesCompounded) * pPrincipalAmount * 100) / 100.00) - pPrincipalAmount);
            result = result.setScale(2, RoundingMode.HALF_UP);
        }
        return result;
    }


    /**
     * Uses a monthly rate of percent/1200 and applies no setScale, so the result keeps the
     * double's full binary expansion.
     */
    public static BigDecimal calculateSimpleFixedDepositInterest(double pPrincipalAmount, double pInterestRate, int pTotalMonths) {
        BigDecimal result = BigDecimal.ZERO;
        double ratePerMonth = pInterestRate / 1200;
        if (ratePerMonth > 0) {
            result = new BigDecimal(((ratePerMonth * pTotalMonths) + 1) * pPrincipalAmount);
            result = result.subtract(new BigDecimal(pPrincipalAmount));
        }
        return result;
    }


    public static BigDecimal calculateRecurringDepositInterest(double pPrincipalAmount, double pInterestRate, int pTotalMonths) {
        BigDecimal result = BigDecimal.ZERO;
        double interestRatePerTime = (pInterestRate / 100) / 4;
        // Integer division drops leftover months, so 10 months counts 3 quarters while the deposit
        // total below still counts all 10.
        int totalquarters = pTotalMonths / 3;
        BigDecimal totalDepositAmount = BigDecimal.ZERO;

        totalDepositAmount = new BigDecimal(pTotalMonths * pPrincipalAmount);
        totalDepositAmount = totalDepositAmount.setScale(2, RoundingMode.HALF_UP);

        if (interestRatePerTime > 0) {
            // 1000 monthly at 8% (i = 0.02) for 12 months gives about 12529.3 at maturity against
            // 12000 deposited.
            BigDecimal finalAmtMaturity = new BigDecimal(pPrincipalAmount * (Math.pow(1 + interestRatePerTime, totalquarters) - 1) / (1 - Math.pow(1 + interestRatePerTime, ((double) -1 / (double) 3))));
            finalAmtMaturity = finalAmtMaturity.setScale(2, RoundingMode.HALF_UP);
            result = finalAmtMaturity.subtract(totalDepositAmount);
        }
        return result;
    }

}
