/*
 * Static loan arithmetic with no shared state: the standard annuity formula gives the monthly
 * installment (EMI), its inverse gives the principal an EMI can carry, and a flat rate-times-term
 * product gives interest. The amortization methods take the EMI as an argument, normally the
 * output of calculateEMI. They walk the balance month by month and store one
 * LoanAmortizationDetailsBean per month in a TreeMap keyed by month number, so the schedule
 * iterates in month order. Totals and flags go into a LoanAmortizationBean. The partial-payment
 * variant also calls calculateEMI itself to re-derive the installment as the balance falls.
 */
package com.lanlato.mortgagecalculator.utils;

import com.lanlato.mortgagecalculator.bean.LoanAmortizationBean;
import com.lanlato.mortgagecalculator.bean.LoanAmortizationDetailsBean;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class to do all the Loan calculations.
 */
public class LoanUtils {

    /**
     * Calculate EMI of the Loan.
     */
    public static double calculateEMI(double principal, double interestRate, int loanTerm) {
        // The annual percentage becomes a monthly fraction: 12 (percent) gives 12 / 100 / 12 =
        // 0.01.
        double monthlyInterestRate = interestRate / 100.0 / 12.0;

        double monthlyPayment =0;
        // Edge cases are checked in this order. A non-positive principal gives 0. A zero term
        // returns the whole principal, which also keeps principal / loanTerm below from dividing
        // by zero. A zero rate splits the principal evenly, so 1200 over 12 months gives 100.
        if (principal <= 0) {
            monthlyPayment = 0;
        } else if (loanTerm == 0) {
            monthlyPayment = principal;
        } else if (monthlyInterestRate == 0) {
            monthlyPayment = principal / loanTerm;
        } else {
            // Annuity formula P·r·(1+r)^n / ((1+r)^n − 1). For 100000 at 12% over 12 months, r =
            // 0.01 and 1.01^12 ≈ 1.126825, giving 1126.825 / 0.126825 ≈ 8884.88 per month.
            monthlyPayment = (principal * monthlyInterestRate *
                    Math.pow((1.0 + monthlyInterestRate), loanTerm)) /
                    (Math.pow((1.0 + monthlyInterestRate), loanTerm) - 1.0);
        }
        return monthlyPayment;
    }

    /**
     * Calculate Principal from EMI.
     */
    public static double calculateLoanAmount(double emi, double interestRate, int loanTerm) {
        double monthlyInterestRate = interestRate / 100.0 / 12.0;

        // Inverse of the annuity formula: an EMI of 8884.88 at 12% over 12 months gives back about
        // 100000. With a zero rate this divides by zero, so the result is replaced just below.
        double principal = (emi * (Math.pow((monthlyInterestRate + 1), loanTerm) - 1)) /
                (monthlyInterestRate * Math.pow((monthlyInterestRate + 1), loanTerm));
        if (monthlyInterestRate == 0) {
            // At zero interest the principal is simply the sum of all installments, for example
            // 100 × 12 = 1200.
            principal = emi * loanTerm;
        }
        return principal;
    }

    /**
     * Calculate toal Interest.
     */
    public static double calculateInterest(double principal, double interestRate, int loanTerm) {
        double monthlyInterestRate = interestRate / 100 / 12;

        double totalInterest;

        // Zero or negative rates yield no interest.
        if (monthlyInterestRate <= 0) {
            totalInterest = 0;
        } else {
            // Flat interest on the full principal for every month, with no reduction as the
            // balance falls: 100000 at 12% for 12 months gives 100000 × 0.01 × 12 = 12000.
            totalInterest = principal * monthlyInterestRate * loanTerm;
        }
        return totalInterest;
    }

    /**
     * Calculate detailed Amortization with or without any extra payments.
     */
    public static LoanAmortizationBean calculateLoanAmortization(double principal, double interestRate, int loanTerm, int extraPaymentLoanTerm, double extraPaymentAmount, double emi) {
        LoanAmortizationBean loanAmortizationBean = new LoanAmortizationBean();
        Map<Integer, LoanAmortizationDetailsBean> scheduleMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();
        // This baseline is compared with totalAmortizationAmt at the end to report interestSaved.
        double total = loanTerm * emi;// Total payment without extra payments.
        double remainingBalance = principal;
        double monthlyRate = interestRate / 100 / 12;
        double totalAmortizationAmt = 0;
        boolean isExtraPayments = false;
        int lastPaymentMonthCounter = 0;
        double monthlyAmortizationAmount = 0;
        double monthlyInterest;
        BigDecimal premiumRepaymentAmount;
        LoanAmortizationDetailsBean loanAmortizationDetailsBean;
        // The extra-payment path runs only when extra payments start somewhere in months
        // 1..loanTerm−1 and the amount is positive. Otherwise the plain schedule below is built.
        if (extraPaymentLoanTerm > 0 && loanTerm > extraPaymentLoanTerm && extraPaymentAmount > 0) {
            // Months before extraPaymentLoanTerm follow the normal schedule, so the first extra
            // payment lands exactly in month extraPaymentLoanTerm.
            for (int i = 1; i < extraPaymentLoanTerm; i++) {
                // Once the balance reaches zero, later months get no schedule entry.
                if (remainingBalance > 0) {
                    // Month 1 of 100000 at 12% with EMI 8884.88: interest 1000, principal part
                    // 7884.88, new balance 92115.12.
                    monthlyInterest = remainingBalance * monthlyRate;// balance * monthly rate
                    premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest);// EMI - MonthlyInterest
                    remainingBalance = remainingBalance - (emi - monthlyInterest);
                    totalAmortizationAmt += emi;                            // Amortization Amount
                    // The last regular installment can overshoot by rounding, so the balance is
                    // clamped to avoid reporting a negative loan.
                    if (remainingBalance < 0) {
                        remainingBalance = 0;
                    }
                    loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
                    // new BigDecimal(double) keeps the exact binary value of the double, not a
                    // rounded currency amount.
                    loanAmortizationDetailsBean.setMonthlyPayment(new BigDecimal(emi));
                    loanAmortizationDetailsBean.setMonthlyInterest(new BigDecimal(monthlyInterest));
                    loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
                    loanAmortizationDetailsBean.setLoanBalance(new BigDecimal(remainingBalance));
                    scheduleMap.put(i, loanAmortizationDetailsBean);// Schedule Map.
                }
            }

            isExtraPayments = true;
            for (int j = extraPaymentLoanTerm; j <= loanTerm; j++) {
                // From here each month pays the EMI plus extraPaymentAmount until the balance is
                // cleared.
                monthlyInterest = remainingBalance * monthlyRate;
                // Full month: the recorded principal part excludes the extra amount, but the
                // balance is reduced by both.
                if (remainingBalance >= emi + extraPaymentAmount) {
                    monthlyAmortizationAmount = emi + extraPaymentAmount;// EMI + AmortizationAmount
                    premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest);
                    remainingBalance = remainingBalance - (emi - monthlyInterest + extraPaymentAmount);
                } else if (remainingBalance >= emi && remainingBalance <= emi + extraPaymentAmount) {
                    // The balance lies between one EMI and EMI plus extra. The extra amount is
                    // shrunk to whatever is left after the EMI's principal part, so this payment
                    // brings the balance exactly to zero and the loop ends.
                    extraPaymentAmount = remainingBalance - (emi - monthlyInterest);
                    monthlyAmortizationAmount = emi + extraPaymentAmount;
                    premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest);
                    remainingBalance = remainingBalance - (emi - monthlyInterest + extraPaymentAmount);
                } else {
                    // Less than one EMI remains: the final payment is the balance plus its
                    // interest.
                    monthlyAmortizationAmount = remainingBalance + monthlyInterest;// Last Payment.
                    premiumRepaymentAmount = new BigDecimal(remainingBalance);
                    remainingBalance = remainingBalance - remainingBalance;
                }
                totalAmortizationAmt += monthlyAmortizationAmount;
                if (remainingBalance < 0) {
                    remainingBalance = 0;
                }
                loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
                loanAmortizationDetailsBean.setMonthlyPayment(new BigDecimal(monthlyAmortizationAmount));
                loanAmortizationDetailsBean.setMonthlyInterest(new BigDecimal(monthlyInterest));
                loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
                loanAmortizationDetailsBean.setLoanBalance(new BigDecimal(remainingBalance));
                scheduleMap.put(j, loanAmortizationDetailsBean);
                // The month that clears the loan is recorded, and the remaining months get no
                // entries.
                if (remainingBalance <= 0) {
                    lastPaymentMonthCounter = j;
                    break;
                }
            }

        } else {// Amortiation with Full loanTerm.
            for (int i = 1; i <= loanTerm; i++) {
                if (remainingBalance > 0) {
                    monthlyInterest = remainingBalance * monthlyRate;// balance * monthly rate
                    premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest);// EMI - MonthlyInterest
                    remainingBalance = remainingBalance - (emi - monthlyInterest);
                    totalAmortizationAmt += emi;                            // Amortization Amount
                    if (remainingBalance < 0) {
                        remainingBalance = 0;
                    }
                    loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
                    loanAmortizationDetailsBean.setMonthlyPayment(new BigDecimal(emi));
                    loanAmortizationDetailsBean.setMonthlyInterest(new BigDecimal(monthlyInterest));
                    loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
                    loanAmortizationDetailsBean.setLoanBalance(new BigDecimal(remainingBalance));
                    scheduleMap.put(i, loanAmortizationDetailsBean);// Schedule Map.
                }
            }
        }
        // Stays 0 on the plain path, because only the extra-payment loop records a payoff month.
        loanAmortizationBean.setLastPaymentMonthCounter(lastPaymentMonthCounter);
        loanAmortizationBean.setTotalPayment(new BigDecimal(total));
        loanAmortizationBean.setTotalPaymentWithExtraPayment(new BigDecimal(totalAmortizationAmt));
        // Positive when extra payments shortened the loan. For the plain path it is about zero,
        // apart from floating-point drift and any clamped final month.
        loanAmortizationBean.setInterestSaved(new BigDecimal(total - totalAmortizationAmt));
        loanAmortizationBean.setScheduleMap(scheduleMap);
        loanAmortizationBean.setExtraPayments(isExtraPayments);
        return loanAmortizationBean;
    }

    /**
     *  Calculate detailed Amortization for Refinance Mortage loans.
     */
    public static LoanAmortizationBean calculateRefinanceLoanAmortization(double principal, double interestRate, int loanTerm, int refinanceTerm, double emi) {
        LoanAmortizationBean loanAmortizationBean = new LoanAmortizationBean();
        Map<Integer, LoanAmortizationDetailsBean> scheduleMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();
        // Covers the whole original term, while the loop below simulates only the first
        // refinanceTerm months.
        double total = loanTerm * emi;// Total payment without extra payments.
        double remainingBalance = principal;
        double monthlyRate = interestRate / 100 / 12;
        double totalInterestAmount = 0;
        double totalPrincipalAmount = 0;
        double monthlyInterest;
        BigDecimal premiumRepaymentAmount;
        LoanAmortizationDetailsBean loanAmortizationDetailsBean;

        // The schedule follows the original loan up to the refinance point, accumulating the
        // interest and principal paid so far for the bean's totals.
        for (int i = 1; i <= refinanceTerm; i++) {
            if (remainingBalance > 0) {
                monthlyInterest = remainingBalance * monthlyRate;// balance * monthly rate
                premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest);// EMI - MonthlyInterest
                remainingBalance = remainingBalance - (emi - monthlyInterest);
                totalInterestAmount += monthlyInterest;
                // Sums the principal part as the double held by the BigDecimal, matching the
                // per-month entries.
                totalPrincipalAmount += premiumRepaymentAmount.doubleValue();
                if (remainingBalance < 0) {
                    remainingBalance = 0;
                }
                loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
                loanAmortizationDetailsBean.setMonthlyPayment(new BigDecimal(emi));
                loanAmortizationDetailsBean.setMonthlyInterest(new BigDecimal(monthlyInterest));
                loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
                loanAmortizationDetailsBean.setLoanBalance(new BigDecimal(remainingBalance));
                scheduleMap.put(i, loanAmortizationDetailsBean);// Schedule Map.
            }
        }
        // No extra payments are simulated here, so the payoff month and the extra-payment flag are
        // fixed values.
        loanAmortizationBean.setLastPaymentMonthCounter(0);
        loanAmortizationBean.setTotalPayment(new BigDecimal(total));
        loanAmortizationBean.setTotalPaymentWithExtraPayment(new BigDecimal(0));
        loanAmortizationBean.setInterestSaved(new BigDecimal(total));
        loanAmortizationBean.setScheduleMap(scheduleMap);
        loanAmortizationBean.setExtraPayments(false);
        loanAmortizationBean.setTotalInterestAmount(new BigDecimal(totalInterestAmount));
        loanAmortizationBean.setTotalPrincipalAmount(new BigDecimal(totalPrincipalAmount));
        return loanAmortizationBean;
    }

    /**
     * Calculate detailed Amortization with extra payments and partial payments.
     * Unless isEmiFix is set, the EMI is recalculated after each prepayment.
     */
    public static LoanAmortizationBean calculateLoanAmortization(double principal, double interestRate, int loanTerm, int extraPaymentLoanTerm, double extraPaymentAmount, int totalExtraPaymentTerm, double emi, Map partialPaymentMap, boolean isEmiFix) {
        LoanAmortizationBean loanAmortizationBean = new LoanAmortizationBean();
        Map<Integer, LoanAmortizationDetailsBean> scheduleMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();
        // Taken before any EMI recalculation below reassigns emi, so the baseline total reflects
        // the original installment.
        double totalAmt = loanTerm * emi;
        BigDecimal totalAmount = new BigDecimal(totalAmt);
        double remainingBalance = principal;
        double monthlyRate = interestRate / 100 / 12;
        double totalAmortizationAmt = 0;
        boolean isExtraPayments = false;
        int lastPaymentMonthCounter = 0;
        double monthlyAmortizationAmount = 0;
        boolean isPartialPayment = false;
        double newEmiAmount = 0;
        // Boxed so it can take the Double values cast from the raw partialPaymentMap. Map values
        // must be Double or the cast throws ClassCastException. Keys are looked up as autoboxed
        // Integer month numbers.
        Double partialPaymentAmount = 0D;
        double monthlyInterest;
        BigDecimal premiumRepaymentAmount;
        LoanAmortizationDetailsBean loanAmortizationDetailsBean;

        // An empty map is turned into null so the later checks only need to test for null.
        if (partialPaymentMap == null || partialPaymentMap.size() <= 0) {
            partialPaymentMap = null;
        }
        if (extraPaymentLoanTerm > 0 && loanTerm > extraPaymentLoanTerm && extraPaymentAmount > 0) {
            for (int i = 1; i < extraPaymentLoanTerm; i++) {
                if (remainingBalance > 0) {
                    monthlyInterest = remainingBalance * monthlyRate;// balance * monthly rate
                    premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest);// EMI - MonthlyInterest
                    monthlyAmortizationAmount = emi;
                    // A partial payment in a month before extra payments start is added both to
                    // the amount paid and to the principal repaid.
                    if (partialPaymentMap != null && partialPaymentMap.containsKey(i)) {
                        partialPaymentAmount = (Double) partialPaymentMap.get(i);
                        if (!isPartialPayment) {
                            isPartialPayment = true;
                        }
                        monthlyAmortizationAmount = emi + partialPaymentAmount;
                        premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest + partialPaymentAmount);// EMI - MonthlyInterest + partial payment
                    }
                    // The balance drops by the principal part, including any partial payment.
                    remainingBalance = remainingBalance - premiumRepaymentAmount.doubleValue();

                    if (remainingBalance < 0) {
                        remainingBalance = 0;
                    }
                    totalAmortizationAmt += monthlyAmortizationAmount;                           // Amortization Amount
                    loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
                    loanAmortizationDetailsBean.setMonthlyPayment(new BigDecimal(monthlyAmortizationAmount));
                    loanAmortizationDetailsBean.setMonthlyInterest(new BigDecimal(monthlyInterest));
                    loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
                    loanAmortizationDetailsBean.setLoanBalance(new BigDecimal(remainingBalance));
                    scheduleMap.put(i, loanAmortizationDetailsBean);// Schedule Map.
                    // partialPaymentAmount is not reset in this loop, so after the first partial
                    // payment the EMI is re-derived every following month from the remaining
                    // balance over the months left (loanTerm − i).
                    if (!isEmiFix && partialPaymentAmount > 0) {
                        emi = calculateEMI(remainingBalance, interestRate, (loanTerm - i));
                        newEmiAmount = emi;
                    }
                }
            }

            isExtraPayments = true;
            for (int j = extraPaymentLoanTerm; j <= loanTerm; j++) {
                monthlyInterest = remainingBalance * monthlyRate;
                // Extra payments stop after month totalExtraPaymentTerm when that limit is
                // positive and below the loan term. Because the amount is set to 0, it stays 0 for
                // all later months.
                if (totalExtraPaymentTerm > 0 && totalExtraPaymentTerm < loanTerm && totalExtraPaymentTerm < j) {
                    extraPaymentAmount = 0;
                }

                // Check for partial payments.
                partialPaymentAmount = 0D;
                if (partialPaymentMap != null && partialPaymentMap.containsKey(j)) {
                    partialPaymentAmount = (Double) partialPaymentMap.get(j);
                    if (!isPartialPayment) {
                        isPartialPayment = true;
                    }
                }

                // Full month: the payment is EMI + extra + partial. The recorded principal part
                // includes the partial payment but not the extra amount, while the balance drops
                // by all three.
                if (remainingBalance >= emi + extraPaymentAmount + partialPaymentAmount) {
                    monthlyAmortizationAmount = emi + extraPaymentAmount + partialPaymentAmount;// EMI + AmortizationAmount
                    premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest + partialPaymentAmount);
                    remainingBalance = remainingBalance - (emi - monthlyInterest + partialPaymentAmount + extraPaymentAmount);
                } else if (remainingBalance >= emi && remainingBalance <= emi + extraPaymentAmount + partialPaymentAmount) {
                    // Same closing step as the simpler method. The extra amount is resized so the
                    // balance ends at exactly zero. Any partial payment for this month is not
                    // added to the amount paid.
                    extraPaymentAmount = remainingBalance - (emi - monthlyInterest);
                    monthlyAmortizationAmount = emi + extraPaymentAmount;
                    premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest);
                    remainingBalance = remainingBalance - (emi - monthlyInterest + extraPaymentAmount);
                } else {
                    // Less than one EMI remains: the payment clears balance plus interest and the
                    // loop ends.
                    monthlyAmortizationAmount = remainingBalance + monthlyInterest;// Last Payment.
                    premiumRepaymentAmount = new BigDecimal(remainingBalance);
                    remainingBalance = remainingBalance - remainingBalance;
                }
                totalAmortizationAmt += monthlyAmortizationAmount;
                if (remainingBalance < 0) {
                    remainingBalance = 0;
                }
                loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
                loanAmortizationDetailsBean.setMonthlyPayment(new BigDecimal(monthlyAmortizationAmount));
                loanAmortizationDetailsBean.setMonthlyInterest(new BigDecimal(monthlyInterest));
                loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
                loanAmortizationDetailsBean.setLoanBalance(new BigDecimal(remainingBalance));
                scheduleMap.put(j, loanAmortizationDetailsBean);
                if (remainingBalance <= 0) {
                    lastPaymentMonthCounter = j;
                    break;
                }
                // With isEmiFix false, each month that had an extra or partial payment re-spreads
                // the lower balance over the remaining loanTerm − j months, shrinking the EMI
                // instead of the term.
                if (!isEmiFix && (partialPaymentAmount > 0 || extraPaymentAmount > 0)) {
                    emi = calculateEMI(remainingBalance, interestRate, (loanTerm - j));
                    newEmiAmount = emi;
                }
            }

        } else {
            // Amortiation with Full loanTerm.
            for (int i = 1; i <= loanTerm; i++) {
                if (remainingBalance > 0) {
                    // Kept so that a partial payment exceeding the balance can turn this month
                    // into the final payoff row.
                    double balanceBeforePayment = remainingBalance;
                    monthlyInterest = remainingBalance * monthlyRate;// balance * monthly rate
                    // Less than one EMI remains: only that balance plus interest is paid.
                    if(remainingBalance < emi){
                        monthlyAmortizationAmount = remainingBalance + monthlyInterest;// Last Payment.
                        premiumRepaymentAmount = new BigDecimal(remainingBalance);
                    }else {
                        premiumRepaymentAmount = new BigDecimal(emi - monthlyInterest);// EMI - MonthlyInterest
                        monthlyAmortizationAmount = emi;
                    }
                    remainingBalance = remainingBalance - (premiumRepaymentAmount.doubleValue());

                    if (partialPaymentMap != null && partialPaymentMap.containsKey(i)) {
                        partialPaymentAmount = (Double) partialPaymentMap.get(i);
                        if (!isPartialPayment) {
                            isPartialPayment = true;
                        }
                        remainingBalance = remainingBalance - partialPaymentAmount.doubleValue();
                        // The partial payment overshot. The row is rewritten as a payoff of the
                        // pre-payment balance, the balance is clamped to 0 below, and the loop
                        // stops.
                        if (remainingBalance < 0) {
                            monthlyAmortizationAmount = balanceBeforePayment + monthlyInterest;// Last Payment.
                            premiumRepaymentAmount = new BigDecimal(balanceBeforePayment);
                        } else {
                            premiumRepaymentAmount = new BigDecimal(premiumRepaymentAmount.doubleValue() + partialPaymentAmount);
                            // The row shows the EMI plus the partial payment, and the principal
                            // part includes both.
                            monthlyAmortizationAmount = emi + partialPaymentAmount;
                        }
                    }
                    totalAmortizationAmt += monthlyAmortizationAmount;                     // Amortization Amount
                    if (remainingBalance < 0) {
                        remainingBalance = 0;
                    }
                    loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
                    loanAmortizationDetailsBean.setMonthlyPayment(new BigDecimal(monthlyAmortizationAmount));
                    loanAmortizationDetailsBean.setMonthlyInterest(new BigDecimal(monthlyInterest));
                    loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
                    loanAmortizationDetailsBean.setLoanBalance(new BigDecimal(remainingBalance));
                    scheduleMap.put(i, loanAmortizationDetailsBean);// Schedule Map.
                    // The payoff month is recorded only on this path and the extra-payment path.
                    if (remainingBalance <= 0) {
                        lastPaymentMonthCounter = i;
                        break;
                    }
                    // Here the EMI is recomputed every month when isEmiFix is false, even without
                    // a prepayment. For 100000 at 12% after month 1, 92115.12 over 11 months is
                    // still about 8884.88. After a 10000 partial payment in month 1, it drops to
                    // about 7920.
                    if (!isEmiFix) {
                        emi = calculateEMI(remainingBalance, interestRate, (loanTerm - i));
                        newEmiAmount = emi;
                    }
                }
            }
        }

        loanAmortizationBean.setLastPaymentMonthCounter(lastPaymentMonthCounter);
        loanAmortizationBean.setTotalPayment(totalAmount);
        loanAmortizationBean.setTotalPaymentWithExtraPayment(new BigDecimal(totalAmortizationAmt));
        // Compares the total at the original EMI with what was actually paid, including extra and
        // partial payments.
        loanAmortizationBean.setInterestSaved(new BigDecimal(totalAmt - totalAmortizationAmt));
        loanAmortizationBean.setScheduleMap(scheduleMap);
        loanAmortizationBean.setExtraPayments(isExtraPayments);
        // Stays 0 when no recalculation happened, either because isEmiFix is true or because
        // nothing triggered one.
        loanAmortizationBean.setNewEmi(new BigDecimal(newEmiAmount));
        loanAmortizationBean.setPartialPayments(isPartialPayment);
        return loanAmortizationBean;
    }
}
