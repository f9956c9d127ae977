/*
 * Builds month-by-month loan repayment schedules and returns them in LoanCalculationBean objects.
 * Each schedule row holds the month's payment, interest, principal repaid and remaining balance,
 * and rows are stored in a TreeMap keyed by month number. Most methods get a base monthly payment
 * from AdvancedLoanUtils.calculateEMI, set the bean's planned totals, and then apply interest to a
 * running balance month by month. The variants add recurring extra payments, one-off partial
 * payments keyed by month, a lower recomputed payment after each prepayment, a fixed-then-variable
 * rate split, refinancing, and a payment-to-principal inversion. When the inputs leave a richer
 * method nothing to do, it returns the result of a plainer method, so the flags on the returned
 * bean show which calculation actually ran.
 */
package com.lanlato.mortgagecalculator.helper;

import com.lanlato.mortgagecalculator.bean.LoanAmortizationDetailsBean;
import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.bean.LoanComparisonBean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.lanlato.mortgagecalculator.utils.AdvancedLoanUtils.calculateEMI;
import static com.lanlato.mortgagecalculator.utils.AdvancedLoanUtils.calculateEmiInterest;
import static com.lanlato.mortgagecalculator.utils.AdvancedLoanUtils.calculateLoanInterestUptoMonths;
import static com.lanlato.mortgagecalculator.utils.AdvancedLoanUtils.calculatePrincipalAmount;
import static java.math.BigDecimal.ROUND_HALF_UP;

/**
 * Holds only static methods and no fields, so calls share no state and may run in any order; every
 * call returns a bean made during that call, either here or by a method it delegates to. Between
 * months the running balance is kept at 6 decimal places. Most schedule rows are rounded to 2
 * places, so the rounding carries forward from month to month instead of being reset.
 */
public class LoanCalculationHelper {

    /**
     * Plain schedule with one fixed monthly payment and no prepayments. Returns an empty bean for
     * a principal of zero or below. The richer methods fall back to this one when their extra or
     * partial inputs are unusable, and they compute their own no-prepayment baseline totals in the
     * same way as the totals here.
     */
    public static LoanCalculationBean calculateLoanAmortization(double principalAmount, double annualInterestRatePct, int loanTermMonths) {
        // new BigDecimal(double) keeps the exact binary value of the double, so an input such as
        // 0.1 carries a long tail of digits; the setScale calls in the loop bound how far that
        // tail spreads.
        BigDecimal P = new BigDecimal(principalAmount);
        // balance is the running principal still owed; P keeps the original amount for the ratios
        // below.
        BigDecimal balance = new BigDecimal(principalAmount);
        LoanCalculationBean mortgageCalculationBean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        // The check comes after the bean and map are made, so a non-positive principal returns a
        // bean on which none of the setters below has been called and no schedule map has been
        // set.
        if (principalAmount <= 0) {
            return mortgageCalculationBean;
        }
        // The payment for the full term comes from calculateEMI and is used unchanged for every
        // month below; this method never recomputes it.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), annualInterestRatePct, loanTermMonths);
        // Planned totals assume all loanTermMonths payments are made in full. With an EMI of
        // 599.55 over 360 months the total is 215838.00, and on a 100000 principal the interest is
        // 115838.00. These totals are not summed from the schedule rows, so they can differ from
        // the row totals by rounding.
        BigDecimal totalPayment = monthlyPayment.multiply(new BigDecimal(loanTermMonths));
        BigDecimal totalMortgageInterest = totalPayment.subtract(balance);
        // The yearly payment is twelve times the EMI at 6 places, whatever the term; a 6-month
        // loan still reports twelve payments' worth.
        BigDecimal yearlyPayment = monthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        // The mortgage constant is the yearly payment as a percentage of principal: 7194.60 /
        // 100000 = 0.071946 at 6 places, times 100 gives 7.1946, rounded to 7.19. The guard above
        // keeps P positive, so this division has a non-zero divisor.
        BigDecimal mortgageConstant = yearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        mortgageCalculationBean.setEmi(monthlyPayment);
        mortgageCalculationBean.setYearlyPayment(yearlyPayment);
        mortgageCalculationBean.setPrincipalAmount(P);
        mortgageCalculationBean.setTotalInterest(totalMortgageInterest);
        mortgageCalculationBean.setTotalPayment(totalPayment);
        mortgageCalculationBean.setMortgageConstant(mortgageConstant);
        mortgageCalculationBean.setInterestRate(annualInterestRatePct);
        mortgageCalculationBean.setTotalMonths(loanTermMonths);
        // The term is split into whole years and leftover months: 185 months gives 15 years and 5
        // months.
        mortgageCalculationBean.setYears(loanTermMonths / 12);
        mortgageCalculationBean.setMonths(loanTermMonths % 12);
        // The annual percentage becomes a monthly fraction in double arithmetic: 6 gives 0.06 / 12
        // = 0.005.
        double monthlyInterestRate = ((annualInterestRatePct / 100) / 12);
        int month;
        // Walks months 1 through loanTermMonths; the payoff break below can end the walk early, so
        // the map may hold fewer rows than the term. A term of zero or less adds no rows.
        for (month = 1; month <= loanTermMonths; month++) {
            // Interest accrues on the balance at the start of the month: 100000 at 0.005 gives
            // 500.000000. The double rate is wrapped in new BigDecimal, so its binary tail enters
            // the product before the result is rounded to 6 places.
            BigDecimal interestAmount = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            // The part of the fixed payment that is not interest repays principal: 599.55 - 500.00
            // = 99.55, which leaves a balance of 99900.45.
            BigDecimal principal = monthlyPayment.subtract(interestAmount);
            balance = balance.subtract(principal).setScale(6, ROUND_HALF_UP);
            // There is no final-month cap here. If the last payment overshoots, the balance is
            // clamped to zero, but the row still shows the full payment and the full principal
            // portion.
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean amortizationDetailsBean = new LoanAmortizationDetailsBean();
            // Row values are rounded to 2 places for display only; balance itself keeps 6 places
            // for the next month's interest.
            amortizationDetailsBean.setMonthlyPayment(monthlyPayment.setScale(2, ROUND_HALF_UP));
            amortizationDetailsBean.setMonthlyInterest(interestAmount.setScale(2, ROUND_HALF_UP));
            amortizationDetailsBean.setPremiumRepaymentAmount(principal.setScale(2, ROUND_HALF_UP));
            amortizationDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            // Keyed by month in a TreeMap, so callers iterating the schedule see rows in ascending
            // month order.
            mortgageDetailsMap.put(month, amortizationDetailsBean);
            // Stops at payoff, so no zero-balance rows follow the month the loan is cleared.
            if (balance.doubleValue() <= 0)
                break;
        }
        // The schedule map is set only on this path; the early return above leaves it unset.
        mortgageCalculationBean.setScheduleMap(mortgageDetailsMap);
        return mortgageCalculationBean;
    }

    //================================================================================================================
    // Calculations with only Extra Payments.
    //================================================================================================================
    public static LoanCalculationBean calculateLoanWithExtraPayments(double principalAmount, double annualInterestRatePct, int loanTermMonths,
                                                                     double extraMonthlyPayment, int extraPaymentStartMonth, int extraPaymentEndMonth, int extraPaymentFrequency) {
        // Schedule in which a fixed extra amount is added in selected months; the regular payment
        // stays the same, so the extras only shorten the loan. This fallback runs before any
        // principal check: a zero extra, a start month of 0, or a start month past the term gives
        // the plain schedule, and calculateLoanAmortization handles a non-positive principal
        // itself.
        if (extraMonthlyPayment == 0 || extraPaymentStartMonth > loanTermMonths || extraPaymentStartMonth == 0) {
            return calculateLoanAmortization(principalAmount, annualInterestRatePct, loanTermMonths);
        }

        LoanCalculationBean mortgageCalculationBean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        // Months that carry the extra payment; the loop looks them up by month number.
        Set<Integer> extraPaymentMonths = new HashSet();
        if (principalAmount <= 0) {
            return mortgageCalculationBean;
        }
        // An end month of 0 or past the term means the extra runs to the last month of the term;
        // the bean reports this adjusted value, not the one passed in.
        if (extraPaymentEndMonth > loanTermMonths || extraPaymentEndMonth == 0) {
            extraPaymentEndMonth = loanTermMonths;
        }
        // A frequency of 0 is read as every month; left at 0, the collecting loop below would
        // never advance its month counter.
        if (extraPaymentFrequency == 0) {
            extraPaymentFrequency = 1;
        }
        // Collects start, start + frequency, and so on up to end inclusive: start 3, end 12 and
        // frequency 3 give {3, 6, 9, 12}; with end 11 they give {3, 6, 9}.
        for (int month = extraPaymentStartMonth; month <= extraPaymentEndMonth; month += extraPaymentFrequency) {
            extraPaymentMonths.add(month);
        }

        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // The base EMI is computed for the full term as if no extra were paid. It stays unchanged
        // through the loop, so extras shorten the term but never lower the regular payment.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), annualInterestRatePct, loanTermMonths);
        BigDecimal totalPayment = monthlyPayment.multiply(new BigDecimal(loanTermMonths));
        // totalMortgageInterest is the interest with no extras, the baseline that interestSaved is
        // measured against after the loop.
        BigDecimal totalMortgageInterest = totalPayment.subtract(balance);
        BigDecimal yearlyPayment = monthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = yearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        mortgageCalculationBean.setEmi(monthlyPayment);
        mortgageCalculationBean.setYearlyPayment(yearlyPayment);
        mortgageCalculationBean.setPrincipalAmount(P);
        mortgageCalculationBean.setTotalInterest(totalMortgageInterest);
        mortgageCalculationBean.setTotalPayment(totalPayment);
        mortgageCalculationBean.setMortgageConstant(mortgageConstant);
        mortgageCalculationBean.setInterestRate(annualInterestRatePct);
        mortgageCalculationBean.setTotalMonths(loanTermMonths);
        mortgageCalculationBean.setYears(loanTermMonths / 12);
        mortgageCalculationBean.setMonths(loanTermMonths % 12);
        double monthlyInterestRate = ((annualInterestRatePct / 100) / 12);
        // Running totals of the interest and payments actually charged month by month, including
        // extras and the capped final payment.
        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        // The last month that produced a row; it stays 0 only when the loop never runs, as with a
        // term of zero or less.
        int lastOperatedMonth = 0;
        for (month = 1; month <= loanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            // An extra month pays the EMI plus the extra: 599.55 + 200 = 799.55. Interest depends
            // only on the balance, so the whole extra goes to principal.
            if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(extraMonthlyPayment));
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                // Worked case: balance 150.00, interest 0.75 and payment 799.55 give a principal
                // part of 798.80, which exceeds the balance. So the payment becomes 0.75 + 150.00
                // = 150.75 and the principal exactly 150.00, and the balance lands on zero instead
                // of going below it.
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            // The totals are added after the cap, so they record what was really paid rather than
            // the nominal payment.
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            // The balance is rounded to 6 places every month; because of the cap above it reaches
            // exactly zero in the payoff month.
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;

            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            // Payoff records the month and ends the loop. The assignment after this if covers
            // months that leave a balance, so lastOperatedMonth always equals the key of the last
            // row.
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            lastOperatedMonth = month;
        }
        // Months saved against the full term: payoff in month 300 of 360 gives 60. If the loop
        // runs to the end of the term it is 0.
        int loanTermReduced = loanTermMonths - lastOperatedMonth;
        // Baseline interest minus the interest actually accrued: a baseline of 115838.00 and an
        // accrued total of 95838.00 mean 20000.00 saved.
        BigDecimal interestSaved = totalMortgageInterest.subtract(balanceTotalInterest);

        // These fields are set only on this path, so the flag tells a caller whether the fallback
        // at the top ran instead.
        mortgageCalculationBean.setExtraPaymentCalculation(true);
        // The extra is stored from the raw double through new BigDecimal, so it carries that
        // double's exact binary value.
        mortgageCalculationBean.setExtraPaymentAmount(new BigDecimal(extraMonthlyPayment));
        mortgageCalculationBean.setExtraPaymentStartMonth(extraPaymentStartMonth);
        mortgageCalculationBean.setExtraPaymentEndMonth(extraPaymentEndMonth);
        mortgageCalculationBean.setExtraPaymentFrequency(extraPaymentFrequency);
        // Also the number of payments made, since rows start at month 1 and run without gaps.
        mortgageCalculationBean.setLastPaymentMonthCounter(lastOperatedMonth);
        mortgageCalculationBean.setTotalPaymentWithExtraPayment(balanceTotalPayment);
        mortgageCalculationBean.setTotalInterestWithExtraPayment(balanceTotalInterest);
        mortgageCalculationBean.setInterestSaved(interestSaved);
        mortgageCalculationBean.setLoanTermReducedMonths(loanTermReduced);
        mortgageCalculationBean.setScheduleMap(mortgageDetailsMap);

        return mortgageCalculationBean;

    }

    /**
     * Like calculateLoanWithExtraPayments, except that after each extra month the regular payment
     * is recomputed for the rest of the term, so the extras lower later payments instead of only
     * shortening the loan.
     */
    public static LoanCalculationBean calculateLoanWithExtraPaymentsWithReducedEmi(double principalAmount, double annualInterestRatePct, int loanTermMonths,
                                                                                   double extraMonthlyPayment, int extraPaymentStartMonth, int extraPaymentEndMonth, int extraPaymentFrequency, boolean reducedEMI) {
        // When reducedEMI is false the shorter-term variant does all the work, so everything after
        // this point runs only with reducedEMI true.
        if (!reducedEMI) {
            return calculateLoanWithExtraPayments(principalAmount, annualInterestRatePct, loanTermMonths, extraMonthlyPayment, extraPaymentStartMonth,
                    extraPaymentEndMonth, extraPaymentFrequency);
        }

        LoanCalculationBean mortgageCalculationBean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        Set<Integer> extraPaymentMonths = new HashSet();
        // Unlike the non-reduced variant, the principal check comes before the extra-payment
        // fallback. Either order gives an empty bean for a non-positive principal, because
        // calculateLoanAmortization checks it as well.
        if (principalAmount <= 0) {
            return mortgageCalculationBean;
        }
        if (extraMonthlyPayment == 0 || extraPaymentStartMonth > loanTermMonths || extraPaymentStartMonth == 0) {
            return calculateLoanAmortization(principalAmount, annualInterestRatePct, loanTermMonths);
        }
        // The same end-month and frequency defaults as the non-reduced variant; the adjusted
        // values are what the bean reports.
        if (extraPaymentEndMonth > loanTermMonths || extraPaymentEndMonth == 0) {
            extraPaymentEndMonth = loanTermMonths;
        }
        if (extraPaymentFrequency == 0) {
            extraPaymentFrequency = 1;
        }
        for (int month = extraPaymentStartMonth; month <= extraPaymentEndMonth; month += extraPaymentFrequency) {
            extraPaymentMonths.add(month);
        }

        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // monthlyPayment is reassigned inside the loop, so the planned totals must be taken from
        // its first value before the loop starts.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), annualInterestRatePct, loanTermMonths);
        BigDecimal totalPayment = monthlyPayment.multiply(new BigDecimal(loanTermMonths));
        BigDecimal totalMortgageInterest = totalPayment.subtract(balance);
        BigDecimal yearlyPayment = monthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = yearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        mortgageCalculationBean.setEmi(monthlyPayment);
        mortgageCalculationBean.setYearlyPayment(yearlyPayment);
        mortgageCalculationBean.setPrincipalAmount(P);
        mortgageCalculationBean.setTotalInterest(totalMortgageInterest);
        mortgageCalculationBean.setTotalPayment(totalPayment);
        mortgageCalculationBean.setMortgageConstant(mortgageConstant);
        mortgageCalculationBean.setInterestRate(annualInterestRatePct);
        mortgageCalculationBean.setTotalMonths(loanTermMonths);
        mortgageCalculationBean.setYears(loanTermMonths / 12);
        mortgageCalculationBean.setMonths(loanTermMonths % 12);
        double monthlyInterestRate = ((annualInterestRatePct / 100) / 12);
        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        for (month = 1; month <= loanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            if (extraPaymentMonths.contains(month)) {
                // The extra is added to whatever payment is current, which after an earlier extra
                // month is the recomputed lower one.
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(extraMonthlyPayment));
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                // The same final-month cap as the non-reduced variant: the last payment is cut to
                // interest plus the remaining balance.
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;

            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            // The payoff check comes before the recompute, so no new payment is computed once the
            // balance is zero.
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            // reducedEMI is always true here, so only the month test matters. After an extra month
            // the next payment is calculateEMI(balance, rate, loanTermMonths - month): an extra in
            // month 12 of 360 spreads what is left over the remaining 348 months, and the new
            // payment takes effect from the next month.
            if (reducedEMI && extraPaymentMonths.contains(month)) {
                monthlyPayment = calculateEMI(balance.doubleValue(), annualInterestRatePct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }
        // Months short of the full term, counted from the last row in the same way as the
        // non-reduced variant.
        int termReduced = loanTermMonths - lastOperatedMonth;
        // Saving against the planned interest, which is computed from the first EMI before any
        // recompute.
        BigDecimal interestSaved = totalMortgageInterest.subtract(balanceTotalInterest);

        mortgageCalculationBean.setExtraPaymentCalculation(true);
        // Set only after the full reduced-EMI loop has run, so fallback results never carry this
        // flag from this method.
        mortgageCalculationBean.setReducedEmi(true);
        mortgageCalculationBean.setExtraPaymentAmount(new BigDecimal(extraMonthlyPayment));
        mortgageCalculationBean.setExtraPaymentStartMonth(extraPaymentStartMonth);
        mortgageCalculationBean.setExtraPaymentEndMonth(extraPaymentEndMonth);
        mortgageCalculationBean.setExtraPaymentFrequency(extraPaymentFrequency);
        mortgageCalculationBean.setLastPaymentMonthCounter(lastOperatedMonth);
        mortgageCalculationBean.setTotalPaymentWithExtraPayment(balanceTotalPayment);
        mortgageCalculationBean.setTotalInterestWithExtraPayment(balanceTotalInterest);

        mortgageCalculationBean.setInterestSaved(interestSaved);
        // The payment in force when the loop ended, meaning the one computed after the last extra
        // month that left a balance. It is stored at full scale, while the partial-payment methods
        // round this field to 2 places.
        mortgageCalculationBean.setReducedEmiAmount(monthlyPayment);
        mortgageCalculationBean.setLoanTermReducedMonths(termReduced);
        mortgageCalculationBean.setScheduleMap(mortgageDetailsMap);

        return mortgageCalculationBean;

    }


    //================================================================================================================
    // Calculations with only Comparison

    public static LoanComparisonBean calculateLoanComparison(double principalAmount1, double annualInterestRatePct1, int loanTermMonths1,
                                                             double principalAmount2, double annualInterestRatePct2, int loanTermMonths2) {
        // Two independent plain schedules that share no state. Either side can come back empty
        // when its principal is zero or below, and the two results are only stored side by side,
        // not compared.
        LoanComparisonBean bean = new LoanComparisonBean();
        LoanCalculationBean mortgageCalculationBean1 = calculateLoanAmortization(principalAmount1, annualInterestRatePct1, loanTermMonths1);
        LoanCalculationBean mortgageCalculationBean2 = calculateLoanAmortization(principalAmount2, annualInterestRatePct2, loanTermMonths2);
        bean.setLoanCalculation1(mortgageCalculationBean1);
        bean.setLoanCalculation2(mortgageCalculationBean2);
        return bean;
    }

    //================================================================================================================
    // Calculations with only Refinance

    /**
     * @param principalAmount 	          -amount being paid
     * @param interestRatePct 	          -original interest rate
     * @param totalTermMonths 	          -total months to be paid
     * @param refinanceInterestRatePct    -new interestRate being calculated to be changed in mortgage
     * @param amortizationMonths 		  -months left to be paid for new refinanced interestRate
     * @param refinancePaidMonths 	      -paid months before being refinanced
     */
    public static LoanCalculationBean calculateLoanRefinance(double principalAmount, double interestRatePct, int totalTermMonths,
                                                             double refinanceInterestRatePct, int amortizationMonths, int refinancePaidMonths,
                                                             double partialPaymentAmount, double partialPaymentChargeRate) {

        // Builds three things: the original loan's figures, a schedule of the months already paid
        // at the original rate, and a schedule at refinanceInterestRatePct over
        // amortizationMonths. The two schedules continue one month numbering.
        LoanCalculationBean mortgageCalculationBean = new LoanCalculationBean();
        // P keeps the original principal; balance runs through the months already paid and then
        // through the refinanced schedule.
        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // The effective partial payment after any charge; it stays zero when no partial amount is
        // given.
        BigDecimal refinancePartialPaymentAmount = BigDecimal.ZERO;
        boolean isPartialPayment = false;
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();

        if (partialPaymentAmount > 0) {
            if (partialPaymentChargeRate > 0) {
                // The charge rate is a percentage taken off the partial payment: 10000 at rate 2
                // becomes 10000 × 0.98 = 9800.000000. The factor is formed in double arithmetic
                // before it is wrapped.
                refinancePartialPaymentAmount = new BigDecimal(partialPaymentAmount).multiply(new BigDecimal(((100 - partialPaymentChargeRate) / 100))).setScale(6, ROUND_HALF_UP);
            } else {
                refinancePartialPaymentAmount = new BigDecimal(partialPaymentAmount);
            }
            // Set from the input alone, so any positive partial amount marks the bean, even if a
            // charge rate of 100 or more leaves the effective amount at zero or below.
            isPartialPayment = true;
        }

        // Checked only after the partial payment has been worked out, but the empty bean returned
        // here gets none of those fields.
        if (principalAmount <= 0) {
            return mortgageCalculationBean;
        }
        // Figures for the original loan over totalTermMonths, set on the bean the same way as in
        // calculateLoanAmortization.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), interestRatePct, totalTermMonths);
        BigDecimal totalPayment = monthlyPayment.multiply(new BigDecimal(totalTermMonths));
        BigDecimal totalMortgageInterest = totalPayment.subtract(balance);
        BigDecimal yearlyPayment = monthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = yearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);

        mortgageCalculationBean.setEmi(monthlyPayment);
        mortgageCalculationBean.setYearlyPayment(yearlyPayment);
        mortgageCalculationBean.setPrincipalAmount(P);
        mortgageCalculationBean.setTotalInterest(totalMortgageInterest);
        mortgageCalculationBean.setTotalPayment(totalPayment);
        mortgageCalculationBean.setMortgageConstant(mortgageConstant);
        mortgageCalculationBean.setInterestRate(interestRatePct);
        mortgageCalculationBean.setTotalMonths(totalTermMonths);
        mortgageCalculationBean.setYears(totalTermMonths / 12);
        mortgageCalculationBean.setMonths(totalTermMonths % 12);

        // Paid so far is the original EMI times the months already paid: 599.55 × 60 = 35973.00.
        BigDecimal balanceTotalPayment = monthlyPayment.multiply(new BigDecimal(refinancePaidMonths));
        // Interest over the paid months comes from calculateLoanInterestUptoMonths, not from the
        // loop below, so principalPaid and both remaining figures rest on that helper's result.
        BigDecimal balanceTotalInterest = calculateLoanInterestUptoMonths(balance, interestRatePct, monthlyPayment, refinancePaidMonths);
        BigDecimal principalPaid = balanceTotalPayment.subtract(balanceTotalInterest);
        // The principal still owed is the original principal less the principal repaid: 35973.00
        // paid with 29000.00 of interest means 6973.00 repaid, leaving 93027.00.
        BigDecimal remainingPrincipalToPay = P.subtract(principalPaid);
        // Interest the original loan would still charge if it were kept: the planned total minus
        // what has already been paid.
        BigDecimal remainingInterestToPay = totalMortgageInterest.subtract(balanceTotalInterest);

        mortgageCalculationBean.setEmiPaidMonths(refinancePaidMonths);
        mortgageCalculationBean.setPrincipalPaid(principalPaid);
        mortgageCalculationBean.setInterestPaid(balanceTotalInterest);
        mortgageCalculationBean.setRemainingInterestToPay(remainingInterestToPay);
        mortgageCalculationBean.setRemainingPrincipalToPay(remainingPrincipalToPay);

        double monthlyInterestRate = ((interestRatePct / 100) / 12);
        int month;
        // Replays the paid months at the original rate to fill rows 1 through refinancePaidMonths
        // and carry balance to the refinance point. With refinancePaidMonths 0 it adds no rows,
        // and balance stays at the principal.
        for (month = 1; month <= refinancePaidMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount = monthlyPayment.subtract(interest);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;

            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPayment.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            // Stops early if the original loan is cleared within the paid months, so the refinance
            // phase then starts from a zero balance.
            if (balance.doubleValue() <= 0)
                break;
        }
        // This refinanced payment is computed on the looped balance with no partial payment, and
        // feeds only the refinance summary fields.
        BigDecimal monthlyRefinancePayment = calculateEMI(balance.doubleValue(), refinanceInterestRatePct, amortizationMonths);
        // The yearly and total figures for the new loan assume all amortizationMonths payments are
        // made; unlike the original loan's yearly payment, these are not set to 6 places.
        BigDecimal refinanceYearlyPayment = monthlyRefinancePayment.multiply(new BigDecimal(12));
        BigDecimal refinanceTotalPayment = monthlyRefinancePayment.multiply(new BigDecimal(amortizationMonths));
        // Interest on the new loan is its total payment less the balance carried into it.
        BigDecimal refinanceTotalInterest = refinanceTotalPayment.subtract(balance);
        // The combined figures add the paid months to the whole new loan: 29000 of interest
        // already paid plus 50000 of new interest gives 79000.
        BigDecimal finalAmortizationTotalInterest = balanceTotalInterest.add(refinanceTotalInterest);
        BigDecimal finalAmortizationTotalPayment = balanceTotalPayment.add(refinanceTotalPayment);
        // Positive when refinancing charges less interest than the original loan still would:
        // 80000 remaining minus 60000 new gives 20000.
        BigDecimal interestSaved = remainingInterestToPay.subtract(refinanceTotalInterest);

        mortgageCalculationBean.setRefinanceNewEmi(monthlyRefinancePayment);
        mortgageCalculationBean.setRefinanceNewYearlyPayment(refinanceYearlyPayment);
        mortgageCalculationBean.setRefinanceNewTotalInterest(refinanceTotalInterest);
        mortgageCalculationBean.setRefinanceNewTotalPayment(refinanceTotalPayment);

        mortgageCalculationBean.setRefinanceCombinedTotalInterest(finalAmortizationTotalInterest);
        mortgageCalculationBean.setRefinanceCombinedTotalPayment(finalAmortizationTotalPayment);
        mortgageCalculationBean.setRefinanceInterestSaved(interestSaved);

        //refinance calculation start, with new monthly payment.
        monthlyInterestRate = ((refinanceInterestRatePct / 100) / 12);
        // the partial payment is deducted from the remaining principal before the new schedule starts
        if (isPartialPayment && refinancePartialPaymentAmount.doubleValue() > 0) {
            // With a partial payment, the new schedule starts from remainingPrincipalToPay less
            // the effective partial amount and replaces the looped balance: 93027.00 - 9800.00 =
            // 83227.00. Without one, balance keeps the looped value.
            balance = remainingPrincipalToPay.subtract(refinancePartialPaymentAmount);
        }
        // The payment actually used in the new schedule is recomputed on the balance that may now
        // be reduced; without a partial payment it is computed from the same inputs as
        // monthlyRefinancePayment.
        BigDecimal monthlyRefinancePaymentWithPartialPayment = calculateEMI(balance.doubleValue(), refinanceInterestRatePct, amortizationMonths);
        // Refinance months continue the numbering: 60 paid months and 240 new ones give rows 61 to
        // 300, so one TreeMap holds both phases in sequence.
        int frMonth = refinancePaidMonths + 1;
        for (month = frMonth; month <= refinancePaidMonths + amortizationMonths; month++) {
            // Unlike the first phase, the interest here and every value stored in these rows are
            // left unrounded, so they keep their full BigDecimal scale.
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate));
            BigDecimal premiumRepaymentAmount = monthlyRefinancePaymentWithPartialPayment.subtract(interest);
            // The balance drops by the regular principal only, because the partial payment was
            // already taken off before the loop.
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            BigDecimal monthlyPaymentTemp;
            // In the first refinance month the row adds the partial payment to both the payment
            // and the principal shown. It therefore appears in the schedule and the totals without
            // being taken off the balance a second time. With no partial payment the amount added
            // is zero.
            if (month == frMonth) {
                premiumRepaymentAmount = premiumRepaymentAmount.add(refinancePartialPaymentAmount); //for first refinance payment to be done(if partial payment, else 0)
                monthlyPaymentTemp = monthlyRefinancePaymentWithPartialPayment.add(refinancePartialPaymentAmount);
            } else {
                monthlyPaymentTemp = monthlyRefinancePaymentWithPartialPayment;
            }
            // Both totals started as the paid-month figures, so after this loop they cover the
            // whole loan, the original months and the refinanced ones.
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp);
            mortgageDetailsBean.setMonthlyInterest(interest);
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
            mortgageDetailsBean.setLoanBalance(balance);
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0)
                break;
        }
        // Compares the planned combined interest, which has no partial payment, with the interest
        // accrued in this schedule, so it isolates the saving from the partial payment;
        // refinanceInterestSaved above holds the saving from the rate change.
        mortgageCalculationBean.setInterestSaved(finalAmortizationTotalInterest.subtract(balanceTotalInterest));
        mortgageCalculationBean.setTotalPaymentWithPartialPayment(balanceTotalPayment);
        mortgageCalculationBean.setTotalInterestWithPartialPayment(balanceTotalInterest);
        mortgageCalculationBean.setPartialPayments(isPartialPayment);
        // The raw partial amount and the charge rate are stored as given, next to the effective
        // amount, so the charge is their difference.
        mortgageCalculationBean.setRefinancePartialPaymentAmount(new BigDecimal(partialPaymentAmount));
        mortgageCalculationBean.setRefinancePartialPaymentChargeRate(new BigDecimal(partialPaymentChargeRate));
        mortgageCalculationBean.setRefinancePartialPaymentEffectiveAmount(refinancePartialPaymentAmount);
        mortgageCalculationBean.setScheduleMap(mortgageDetailsMap);
        mortgageCalculationBean.setPrincipalAmount(P);
        mortgageCalculationBean.setRefinanceInterestRate(refinanceInterestRatePct);
        mortgageCalculationBean.setRefinanceTotalMonths(amortizationMonths);
        // The refinance term split into years and months: 240 gives 20 years and 0 months.
        mortgageCalculationBean.setRefinanceMonths(amortizationMonths % 12);
        mortgageCalculationBean.setRefinanceYears(amortizationMonths / 12);
        // The refinance flag needs paid months, a changed rate and a changed term all at once; a
        // new loan of the same length leaves it unset even when the rate changes.
        if (refinancePaidMonths > 0 && interestRatePct != refinanceInterestRatePct && totalTermMonths != amortizationMonths) {
            mortgageCalculationBean.setRefinanceMortgage(true);
        }

        return mortgageCalculationBean;
    }

    /**
     * Calculates the principal amount that a given monthly payment repays over the loan term.
     */
    public static LoanCalculationBean calculatePrincipal(double monthlyPayment, double annualRatePct, int totalLoanMonths) {
        LoanCalculationBean mortgageCalculationBean = new LoanCalculationBean();
        // P comes from calculatePrincipalAmount; the monthly payment is taken as given and is
        // never recomputed, so every figure below rests on that input.
        BigDecimal P = calculatePrincipalAmount(monthlyPayment, annualRatePct, totalLoanMonths);
        // Unlike the other methods, the yearly and total payments are worked out in double
        // arithmetic from the input and rounded to 2 places: 599.55 × 12 = 7194.60.
        BigDecimal yearlyPayment = new BigDecimal(monthlyPayment * 12).setScale(2, ROUND_HALF_UP);
        // totalLoanMonths * monthlyPayment is an int times a double, so the product is already a
        // double before it is wrapped.
        BigDecimal totalPay = new BigDecimal(totalLoanMonths * monthlyPayment).setScale(2, ROUND_HALF_UP);
        // Interest is the total payment less the derived principal.
        BigDecimal totalInterest = totalPay.subtract(P);
        // The constant is rounded to 4 places before the ×100 and not rounded after: 7194.60 /
        // 100000 gives 0.0719, and ×100 gives 7.1900, where the other methods report 2 places such
        // as 7.19.
        BigDecimal mortgageConstant = yearlyPayment.divide(P, 4, ROUND_HALF_UP).multiply(new BigDecimal(100));
        // The schedule starts from P passed through a double, not from the BigDecimal P itself.
        BigDecimal balance = new BigDecimal(P.doubleValue());

        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        double monthlyInterestRate = ((annualRatePct / 100) / 12);
        int month;
        // There is no payoff break here, so one row is added for every month from 1 to
        // totalLoanMonths; the balance is clamped at zero whenever it would go below.
        for (month = 1; month <= totalLoanMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            // The input payment is wrapped again every month, and its binary value enters the
            // subtraction before the balance is rounded.
            BigDecimal principal = new BigDecimal(monthlyPayment).subtract(interest);
            balance = balance.subtract(principal).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < BigDecimal.ZERO.doubleValue()) {
                balance = BigDecimal.ZERO;
            }
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(new BigDecimal(monthlyPayment).setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(principal.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
        }
        mortgageCalculationBean.setPrincipalAmount(P);
        mortgageCalculationBean.setEmi(new BigDecimal(monthlyPayment));
        mortgageCalculationBean.setYearlyPayment(yearlyPayment);
        mortgageCalculationBean.setTotalPayment(totalPay);
        mortgageCalculationBean.setTotalInterest(totalInterest);
        mortgageCalculationBean.setMortgageConstant(mortgageConstant);
        mortgageCalculationBean.setInterestRate(annualRatePct);
        mortgageCalculationBean.setTotalMonths(totalLoanMonths);
        mortgageCalculationBean.setYears(totalLoanMonths / 12);
        mortgageCalculationBean.setMonths(totalLoanMonths % 12);
        mortgageCalculationBean.setScheduleMap(mortgageDetailsMap);
        return mortgageCalculationBean;
    }


    /**
     * MortgageCalculation with only partial Payments.
     */
    public static LoanCalculationBean calculateLoanWithPartialPayments(double principalAmount, double annualRateInterestPct, int loanTermMonths, Map<Integer, Double> partialPaymentsMap, boolean reducedEMI) {
        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        // A principal of zero or below gives an empty bean with no schedule.
        if (principalAmount <= 0) {
            return bean;
        }
        // A null map becomes an empty TreeMap, so the lookups in the loop work, and the result is
        // a plain schedule with the partial flag left false.
        if (partialPaymentsMap == null) {
            partialPaymentsMap = new TreeMap<>();
        }

        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // monthlyPayment may be reassigned in the loop when reducedEMI is set, so the planned
        // totals are taken from its first value here.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), annualRateInterestPct, loanTermMonths);
        BigDecimal totalPayment = monthlyPayment.multiply(new BigDecimal(loanTermMonths));
        BigDecimal totalMortgageInterest = totalPayment.subtract(balance);
        BigDecimal yearlyPayment = monthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = yearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        bean.setEmi(monthlyPayment);
        bean.setYearlyPayment(yearlyPayment);
        bean.setPrincipalAmount(P);
        bean.setTotalInterest(totalMortgageInterest);
        bean.setTotalPayment(totalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setInterestRate(annualRateInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);
        double monthlyInterestRate = ((annualRateInterestPct / 100) / 12);
        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        boolean isPartialPayment = false;
        for (month = 1; month <= loanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            // A partial payment is added only in months whose key is in the map; keys outside 1
            // through loanTermMonths, or after payoff, are never reached. Values are Double, so a
            // null value fails when it is unboxed for new BigDecimal.
            if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                // The flag is set when a listed month is reached, not when the map is non-empty,
                // so a map whose months all fall after payoff leaves it false.
                isPartialPayment = true;
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                // The same final-month cap: a partial payment larger than the balance is cut down
                // so that it clears the loan exactly.
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            // With reducedEMI the payment is spread again over the months left after each partial
            // month: a balance of 80000 after month 24 of 360 gets calculateEMI(80000, rate, 336).
            // Without reducedEMI the payment stays fixed and the partial payment only shortens the
            // loan.
            if (reducedEMI && partialPaymentsMap.containsKey(month)) {
                monthlyPayment = calculateEMI(balance.doubleValue(), annualRateInterestPct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }
        // Months short of the full term: payoff in month 330 of 360 gives 30.
        int termReduced = loanTermMonths - lastOperatedMonth;
        BigDecimal interestSaved = totalMortgageInterest.subtract(balanceTotalInterest);

        bean.setPartialPayments(isPartialPayment);
        bean.setLastPaymentMonthCounter(lastOperatedMonth);
        bean.setTotalPaymentWithPartialPayment(balanceTotalPayment);
        bean.setTotalInterestWithPartialPayment(balanceTotalInterest);
        bean.setInterestSaved(interestSaved);
        bean.setLoanTermReducedMonths(termReduced);
        // Rounded to 2 places; with reducedEMI false it is just the original EMI.
        bean.setReducedEmiAmount(monthlyPayment.setScale(2, ROUND_HALF_UP));
        bean.setReducedEmi(reducedEMI);
        bean.setScheduleMap(mortgageDetailsMap);
        // The map stored is the one passed in, or the new empty one made for null; no copy is made
        // here.
        bean.setPartialPaymentsMap(partialPaymentsMap);
        return bean;
    }

    /**
     * Single-rate schedule that can combine recurring extras with partial payments keyed by month,
     * optionally recomputing the payment after either kind of prepayment. It first routes simpler
     * inputs to the method that handles them.
     */
    public static LoanCalculationBean calculateLoanWithExtraAndPartialPayments(double principalAmount, double annualRateInterestPct, int loanTermMonths,
                                                                               double extraMonthlyPayment, int extraPaymentStartMonth, int extraPaymentEndMonth, int extraPaymentFrequency,
                                                                               Map<Integer, Double> partialPaymentsMap, boolean reducedEMI) {

        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        Set<Integer> extraPaymentMonths = new HashSet();
        // A principal of zero or below returns an empty bean before any routing, so none of the
        // delegates is called.
        if (principalAmount <= 0) {
            return bean;
        }
        // With no partial payments, a usable extra goes to the extra-payment method, reduced or
        // not, and anything else gives the plain schedule. Usable means nonzero, with a start
        // month that is not 0 and not past the term. Partial payments without a usable extra go to
        // the partial-payment method. Only when both are present does the combined loop below run.
        if (partialPaymentsMap == null || partialPaymentsMap.isEmpty()) {
            if (extraMonthlyPayment != 0 && extraPaymentStartMonth <= loanTermMonths && extraPaymentStartMonth != 0) {
                if (reducedEMI) {
                    return calculateLoanWithExtraPaymentsWithReducedEmi(principalAmount, annualRateInterestPct, loanTermMonths, extraMonthlyPayment,
                            extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency, reducedEMI);
                } else {
                    return calculateLoanWithExtraPayments(principalAmount, annualRateInterestPct, loanTermMonths, extraMonthlyPayment,
                            extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency);
                }
            } else {
                return calculateLoanAmortization(principalAmount, annualRateInterestPct, loanTermMonths);
            }
        } else {
            if (extraMonthlyPayment == 0 || extraPaymentStartMonth > loanTermMonths || extraPaymentStartMonth == 0) {
                return calculateLoanWithPartialPayments(principalAmount, annualRateInterestPct, loanTermMonths, partialPaymentsMap, reducedEMI);
            }
        }

        // The same end-month and frequency defaults as calculateLoanWithExtraPayments.
        if (extraPaymentEndMonth > loanTermMonths || extraPaymentEndMonth == 0) {
            extraPaymentEndMonth = loanTermMonths;
        }
        if (extraPaymentFrequency == 0) {
            extraPaymentFrequency = 1;
        }
        for (int month = extraPaymentStartMonth; month <= extraPaymentEndMonth; month += extraPaymentFrequency) {
            extraPaymentMonths.add(month);
        }

        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // The planned figures below ignore both kinds of prepayment and form the baseline for
        // interestSaved.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), annualRateInterestPct, loanTermMonths);
        BigDecimal totalPayment = monthlyPayment.multiply(new BigDecimal(loanTermMonths));
        BigDecimal totalMortgageInterest = totalPayment.subtract(balance);
        BigDecimal yearlyPayment = monthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = yearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        bean.setEmi(monthlyPayment);
        bean.setYearlyPayment(yearlyPayment);
        bean.setPrincipalAmount(P);
        bean.setTotalInterest(totalMortgageInterest);
        bean.setTotalPayment(totalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setInterestRate(annualRateInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);
        double monthlyInterestRate = ((annualRateInterestPct / 100) / 12);
        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        boolean isPartialPayment = false;
        boolean isExtraPayment = false;
        for (month = 1; month <= loanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            // A month can carry both kinds: 599.55 + a partial 5000 + an extra 200 = 5799.55. Each
            // branch sets its own flag, so the totals fields chosen at the end reflect which kinds
            // were actually reached.
            if (partialPaymentsMap.containsKey(month) && extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month))).add(new BigDecimal(extraMonthlyPayment));
                isPartialPayment = true;
                isExtraPayment = true;
            } else if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(extraMonthlyPayment));
                isExtraPayment = true;
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                // The final-month cap also trims a combined extra and partial payment down to
                // interest plus the balance.
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            // With reducedEMI, a month with either kind of prepayment triggers the recompute for
            // the months left.
            if (reducedEMI && (partialPaymentsMap.containsKey(month) || extraPaymentMonths.contains(month))) {
                monthlyPayment = calculateEMI(balance.doubleValue(), annualRateInterestPct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }
        int termReduced = loanTermMonths - lastOperatedMonth;
        BigDecimal interestSaved = totalMortgageInterest.subtract(balanceTotalInterest);

        bean.setPartialPayments(isPartialPayment);
        bean.setExtraPaymentCalculation(isExtraPayment);
        bean.setExtraPaymentAmount(new BigDecimal(extraMonthlyPayment));
        bean.setExtraPaymentFrequency(extraPaymentFrequency);
        bean.setExtraPaymentStartMonth(extraPaymentStartMonth);
        bean.setExtraPaymentEndMonth(extraPaymentEndMonth);
        bean.setLastPaymentMonthCounter(lastOperatedMonth);
        // Only one pair of totals fields is set, chosen by which prepayment kinds occurred; if
        // neither kind was reached before payoff, none of the three pairs is set.
        if (isPartialPayment && isExtraPayment) {
            bean.setTotalPaymentWithExtraAndPartialPayment(balanceTotalPayment);
            bean.setTotalInterestWithExtraAndPartialPayment(balanceTotalInterest);
        } else if (isPartialPayment) {
            bean.setTotalPaymentWithPartialPayment(balanceTotalPayment);
            bean.setTotalInterestWithPartialPayment(balanceTotalInterest);
        } else if (isExtraPayment) {
            bean.setTotalPaymentWithExtraPayment(balanceTotalPayment);
            bean.setTotalInterestWithExtraPayment(balanceTotalInterest);
        }
        // The saving is measured against the baseline with no prepayment of either kind.
        bean.setInterestSaved(interestSaved);
        bean.setLoanTermReducedMonths(termReduced);
        // The payment in force at the end, rounded to 2 places; without reducedEMI it is the
        // original EMI.
        bean.setReducedEmiAmount(monthlyPayment.setScale(2, ROUND_HALF_UP));
        bean.setReducedEmi(reducedEMI);
        bean.setScheduleMap(mortgageDetailsMap);
        bean.setPartialPaymentsMap(partialPaymentsMap);
        return bean;
    }

    /**
     * Two-phase schedule: the fixed rate applies for the first fixedRateLoanTermMonths and the
     * variable rate for the rest of loanTermMonths. The planned figures come from the utility
     * helpers and the rows from two loops.
     */
    public static LoanCalculationBean calculateLoanFixedVariableRate(double principalAmount, double variableInterestPct, int loanTermMonths, double fixedInterestPct, int fixedRateLoanTermMonths) {
        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        // A principal of zero or below gives an empty bean before the rate-split check, so the
        // plain-schedule fallback is not reached for it.
        if (principalAmount <= 0) {
            return bean;
        }
        // Without a real split (same rates, no fixed months, or a fixed period covering the whole
        // term) the result is a plain schedule, at the fixed rate when the fixed period covers the
        // whole term and at the variable rate otherwise. None of the fixed or variable fields are
        // set then.
        if (fixedInterestPct == variableInterestPct || fixedRateLoanTermMonths == 0 || fixedRateLoanTermMonths == loanTermMonths) {
            return calculateLoanAmortization(principalAmount, fixedRateLoanTermMonths == loanTermMonths ? fixedInterestPct : variableInterestPct, loanTermMonths);
        }

        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);

        // calculation with fixed rate
        BigDecimal fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths);
        // The fixed-rate payment is sized as if the fixed rate ran for the whole loanTermMonths,
        // but only the fixed months count as paid: 599.55 × 60 = 35973.00.
        BigDecimal fixedRateTotalPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(fixedRateLoanTermMonths));
        // Interest in the fixed months comes from calculateEmiInterest, given the principal, the
        // fixed rate, the full term, the payment and the number of fixed months; the schedule loop
        // below does not feed into it.
        BigDecimal fixedRateTotalInterest = calculateEmiInterest(balance, fixedInterestPct, loanTermMonths, fixedRateMonthlyPayment, fixedRateLoanTermMonths);
        BigDecimal fixedYearlyPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        // Principal repaid in the fixed phase and principal carried into the variable phase:
        // 29000.00 of interest within 35973.00 paid means 6973.00 repaid and 93027.00 left.
        BigDecimal principalPaidWithFixedRate = fixedRateTotalPayment.subtract(fixedRateTotalInterest);
        BigDecimal balancePrincipalLeftWithFixedRate = balance.subtract(principalPaidWithFixedRate);
        bean.setPrincipalAmount(P);
        bean.setVariableRate(variableInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);
        bean.setFixedRateEmi(fixedRateMonthlyPayment);
        bean.setFixedRatePrincipalPaid(principalPaidWithFixedRate);
        bean.setFixedRateYearlyPayment(fixedYearlyPayment);
        bean.setFixedRateTotalInterest(fixedRateTotalInterest);
        bean.setFixedRate(fixedInterestPct);
        bean.setFixedRateTotalMonths(fixedRateLoanTermMonths);
        bean.setFixedRateYears(fixedRateLoanTermMonths / 12);
        bean.setFixedRateMonths(fixedRateLoanTermMonths % 12);

        // calculation with fixedRate till fixedRateLoanTermMonths
        double monthlyInterestRate = ((fixedInterestPct / 100) / 12);
        int month;
        // Fixed-phase rows run from 1 through fixedRateLoanTermMonths at the fixed rate and
        // payment; the looped balance they leave is where the variable loop begins.
        for (month = 1; month <= fixedRateLoanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount = fixedRateMonthlyPayment.subtract(interest);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(fixedRateMonthlyPayment.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0)
                break;
        }

        // Months in the variable phase: 360 - 60 = 300. The fallback above rules out a fixed
        // period equal to the term, but not a longer one.
        int loanTermMonthsLeft = loanTermMonths - fixedRateLoanTermMonths;
        // calculation with variableInterestRate after fixedRateLoanTermMonths
        monthlyInterestRate = ((variableInterestPct / 100) / 12);
        // The variable payment is sized from the principal left by the helper figures, not from
        // the looped balance, and spread over the months left.
        BigDecimal variableRateLoanMonthlyPayment = calculateEMI(balancePrincipalLeftWithFixedRate.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        BigDecimal variableRateLoanYearlyPayment = variableRateLoanMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal variableRateLoanTotalInterest = calculateEmiInterest(balancePrincipalLeftWithFixedRate, variableInterestPct, loanTermMonthsLeft, variableRateLoanMonthlyPayment, loanTermMonthsLeft);
        // balancePrincipalLeftWithFixedRate is reused to hold the variable phase's total payment:
        // 629.40 × 300 = 188820.00. With no months left it keeps the principal left.
        if (loanTermMonthsLeft > 0) {
            balancePrincipalLeftWithFixedRate = variableRateLoanMonthlyPayment.multiply(new BigDecimal(loanTermMonthsLeft));
        }

        // Combined planned figures rounded to 2 places: fixed interest plus variable interest, and
        // fixed payments plus variable payments.
        BigDecimal finalBalanceTotalInterest = fixedRateTotalInterest.add(variableRateLoanTotalInterest).setScale(2, ROUND_HALF_UP);
        BigDecimal finalBalanceTotalPayment = fixedRateTotalPayment.add(balancePrincipalLeftWithFixedRate).setScale(2, ROUND_HALF_UP);
        // Whole years in the term by integer division: 185 months gives 15.
        BigDecimal balanceYears = new BigDecimal(loanTermMonths / 12);
        BigDecimal finalBalanceYears = (balanceYears.intValue() == 0) ? new BigDecimal(1) : balanceYears; // in case the loan term is less than a year.
        // This is the average paid per year, total ÷ whole years: 360000 over 30
        // years gives 12000.
        BigDecimal finalBalanceYearlyPayment = finalBalanceTotalPayment.divide(finalBalanceYears, 6, ROUND_HALF_UP);
        // The constant here is the average yearly payment over principal, in percent, not twelve
        // times a single EMI.
        BigDecimal mortgageConstant = finalBalanceYearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);

        // The bean's main EMI is the variable-phase payment; the fixed one is kept in
        // fixedRateEmi.
        bean.setEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateTotalInterest(variableRateLoanTotalInterest);
        bean.setVariableRateYearlyPayment(variableRateLoanYearlyPayment);
        bean.setCombinedTotalInterest(finalBalanceTotalInterest);
        bean.setCombinedTotalPayment(finalBalanceTotalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setFixedVariableCalculation(true);

        // Variable-phase rows continue the numbering from fixedRateLoanTermMonths + 1. They start
        // from the looped balance but pay the amount sized from the helper's principal-left
        // figure.
        for (month = 1 + fixedRateLoanTermMonths; month <= loanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount = variableRateLoanMonthlyPayment.subtract(interest);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(variableRateLoanMonthlyPayment.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            // Stops at payoff, so no zero-balance rows follow.
            if (balance.doubleValue() <= 0)
                break;
        }
        bean.setScheduleMap(mortgageDetailsMap);
        return bean;
    }

    /**
     * Fixed-then-variable schedule with a recurring extra payment in both phases. Neither phase
     * recomputes its regular payment after an extra, so the extras only shorten the loan.
     */
    public static LoanCalculationBean calculateLoanFixedVariableRateWithExtraPayments(double principalAmount, double variableInterestPct, int loanTermMonths, double fixedInterestPct,
                                                                                      int fixedRateLoanTermMonths, double extraMonthlyPayment, int extraPaymentStartMonth, int extraPaymentEndMonth, int extraPaymentFrequency) {
        // No usable extra gives the plain fixed-variable schedule. No real rate split gives the
        // extra-payment schedule at one rate: the fixed one when the fixed period covers the whole
        // term, else the variable one. Both targets return an empty bean themselves for a
        // principal of zero or below.
        if (extraMonthlyPayment == 0 || extraPaymentStartMonth > loanTermMonths || extraPaymentStartMonth == 0) {
            return calculateLoanFixedVariableRate(principalAmount, variableInterestPct, loanTermMonths, fixedInterestPct, fixedRateLoanTermMonths);
        }
        if (fixedInterestPct == variableInterestPct || fixedRateLoanTermMonths == 0 || fixedRateLoanTermMonths == loanTermMonths) {
            return calculateLoanWithExtraPayments(principalAmount, fixedRateLoanTermMonths == loanTermMonths ? fixedInterestPct : variableInterestPct, loanTermMonths,
                    extraMonthlyPayment, extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency);
        }

        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        Set<Integer> extraPaymentMonths = new HashSet();
        // Reached only with a usable extra and a real rate split, because both fallbacks above
        // return earlier.
        if (principalAmount <= 0) {
            return bean;
        }
        // The same end-month and frequency defaults as the single-rate extra method.
        if (extraPaymentEndMonth > loanTermMonths || extraPaymentEndMonth == 0) {
            extraPaymentEndMonth = loanTermMonths;
        }
        if (extraPaymentFrequency == 0) {
            extraPaymentFrequency = 1;
        }
        for (int month = extraPaymentStartMonth; month <= extraPaymentEndMonth; month += extraPaymentFrequency) {
            extraPaymentMonths.add(month);
        }

        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // The planned fixed and variable figures below ignore the extras and form the baseline for
        // interestSaved.
        BigDecimal fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths);
        BigDecimal fixedRateTotalPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(fixedRateLoanTermMonths));
        BigDecimal fixedRateTotalInterest = calculateEmiInterest(balance, fixedInterestPct, loanTermMonths, fixedRateMonthlyPayment, fixedRateLoanTermMonths);
        BigDecimal fixedYearlyPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal principalPaidWithFixedRate = fixedRateTotalPayment.subtract(fixedRateTotalInterest);
        BigDecimal balancePrincipalLeftWithFixedRate = balance.subtract(principalPaidWithFixedRate);
        bean.setPrincipalAmount(P);
        bean.setVariableRate(variableInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);

        bean.setFixedRateEmi(fixedRateMonthlyPayment);
        bean.setFixedRatePrincipalPaid(principalPaidWithFixedRate);
        bean.setFixedRateYearlyPayment(fixedYearlyPayment);
        bean.setFixedRateTotalInterest(fixedRateTotalInterest);
        bean.setFixedRate(fixedInterestPct);
        bean.setFixedRateTotalMonths(fixedRateLoanTermMonths);
        bean.setFixedRateYears(fixedRateLoanTermMonths / 12);
        bean.setFixedRateMonths(fixedRateLoanTermMonths % 12);

        // calculation with fixedRate till fixedRateLoanTermMonths

        double monthlyInterestRate = ((fixedInterestPct / 100) / 12);

        for (month = 1; month <= fixedRateLoanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            // Extras apply during the fixed phase on top of the fixed-rate payment.
            if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(extraMonthlyPayment));
            } else {
                monthlyPaymentTemp = fixedRateMonthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            // for last slot of payment if only slightly different amount(rounded) has come.
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                // The same final-month cap, so an extra that would overpay in the fixed phase is
                // cut to interest plus the balance.
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;

            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            // Set before the payoff check, so it names the last row even when the fixed phase
            // clears the loan.
            lastOperatedMonth = month;
            if (balance.doubleValue() <= 0)
                break;
        }

        int loanTermMonthsLeft = loanTermMonths - fixedRateLoanTermMonths;
        // calculation with variableInterestRate after fixedRateLoanTermMonths
        monthlyInterestRate = ((variableInterestPct / 100) / 12);
        BigDecimal variableRateLoanMonthlyPayment = calculateEMI(balancePrincipalLeftWithFixedRate.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        BigDecimal variableRateLoanYearlyPayment = variableRateLoanMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal variableRateLoanTotalInterest = calculateEmiInterest(balancePrincipalLeftWithFixedRate, variableInterestPct, loanTermMonthsLeft, variableRateLoanMonthlyPayment, loanTermMonthsLeft);
        if (loanTermMonthsLeft > 0) {
            balancePrincipalLeftWithFixedRate = variableRateLoanMonthlyPayment.multiply(new BigDecimal(loanTermMonthsLeft));
        }

        BigDecimal finalBalanceTotalInterest = fixedRateTotalInterest.add(variableRateLoanTotalInterest).setScale(2, ROUND_HALF_UP);
        BigDecimal finalBalanceTotalPayment = fixedRateTotalPayment.add(balancePrincipalLeftWithFixedRate).setScale(2, ROUND_HALF_UP);
        BigDecimal balanceYears = new BigDecimal(loanTermMonths / 12);
        BigDecimal finalBalanceYears = (balanceYears.intValue() == 0) ? new BigDecimal(1) : balanceYears;// in case the loan term is less than a year.
        BigDecimal finalBalanceYearlyPayment = finalBalanceTotalPayment.divide(finalBalanceYears, 6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = finalBalanceYearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        bean.setEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateTotalInterest(variableRateLoanTotalInterest);
        bean.setVariableRateYearlyPayment(variableRateLoanYearlyPayment);

        // Unlike calculateLoanFixedVariableRate, this variant also sets yearlyPayment, to the
        // variable-phase yearly figure.
        bean.setYearlyPayment(variableRateLoanYearlyPayment);

        bean.setCombinedTotalInterest(finalBalanceTotalInterest);
        bean.setCombinedTotalPayment(finalBalanceTotalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setFixedVariableCalculation(true);

        int loanTermReduced;
        BigDecimal interestSaved;

        // The variable loop's payment is recomputed from the looped balance, which already
        // reflects the fixed-phase extras, so it can differ from variableRateLoanMonthlyPayment
        // reported on the bean.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        // The balance test in the loop condition skips the whole variable phase when extras
        // cleared the loan during the fixed months; lastOperatedMonth then keeps its fixed-phase
        // value.
        for (month = 1 + fixedRateLoanTermMonths; month <= loanTermMonths && balance.doubleValue() > 0; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            if (extraPaymentMonths.contains(month)) {
                // Both branches set lastOperatedMonth to the current month before the row is
                // built, and the row is stored under it, so it always matches month.
                lastOperatedMonth = month;
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(extraMonthlyPayment));
            } else {
                lastOperatedMonth = month;
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(lastOperatedMonth, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                break;
            }
        }
        // The term reduction counts from the last row: payoff in month 280 of 360 gives 80.
        loanTermReduced = loanTermMonths - lastOperatedMonth;
        // The saving is measured against the combined planned interest, which ignores extras.
        interestSaved = finalBalanceTotalInterest.subtract(balanceTotalInterest);
        bean.setExtraPaymentCalculation(true);
        bean.setExtraPaymentAmount(new BigDecimal(extraMonthlyPayment));
        bean.setExtraPaymentStartMonth(extraPaymentStartMonth);
        bean.setExtraPaymentEndMonth(extraPaymentEndMonth);
        bean.setExtraPaymentFrequency(extraPaymentFrequency);
        bean.setLastPaymentMonthCounter(lastOperatedMonth);
        bean.setTotalPaymentWithExtraPayment(balanceTotalPayment);
        bean.setTotalInterestWithExtraPayment(balanceTotalInterest);
        bean.setInterestSaved(interestSaved);
        bean.setLoanTermReducedMonths(loanTermReduced);
        bean.setScheduleMap(mortgageDetailsMap);
        return bean;
    }

    /**
     * Fixed-then-variable schedule with recurring extras in which, after each extra month, the
     * payment of the current phase is recomputed for the months left in the whole term.
     */
    public static LoanCalculationBean calculateLoanFixedVariableRateWithExtraPaymentsWithReducedEmi(double principalAmount,
                                                                                                    double variableInterestPct,
                                                                                                    int loanTermMonths,
                                                                                                    double fixedInterestPct,
                                                                                                    int fixedRateLoanTermMonths,
                                                                                                    double extraMonthlyPayment,
                                                                                                    int extraPaymentStartMonth,
                                                                                                    int extraPaymentEndMonth,
                                                                                                    int extraPaymentFrequency,
                                                                                                    boolean reducedEMI) {
        // When reducedEMI is false the non-reduced variant runs and applies its own fallbacks; the
        // code below runs only with reducedEMI true and has no fallback of its own for the extra
        // or rate inputs.
        if (!reducedEMI) {
            return calculateLoanFixedVariableRateWithExtraPayments(principalAmount, variableInterestPct, loanTermMonths, fixedInterestPct, fixedRateLoanTermMonths,
                    extraMonthlyPayment, extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency);
        }

        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        Set<Integer> extraPaymentMonths = new HashSet();
        if (principalAmount <= 0) {
            return bean;
        }
        // The same end-month and frequency defaults; the start month is used as given.
        if (extraPaymentEndMonth > loanTermMonths || extraPaymentEndMonth == 0) {
            extraPaymentEndMonth = loanTermMonths;
        }
        if (extraPaymentFrequency == 0) {
            extraPaymentFrequency = 1;
        }
        for (int month = extraPaymentStartMonth; month <= extraPaymentEndMonth; month += extraPaymentFrequency) {
            extraPaymentMonths.add(month);
        }

        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // Starts as the full-term EMI at the fixed rate and is reassigned in the loop; the planned
        // fixed figures just below use only this first value.
        BigDecimal fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths);
        BigDecimal fixedRateTotalPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(fixedRateLoanTermMonths));
        BigDecimal fixedRateTotalInterest = calculateEmiInterest(balance, fixedInterestPct, loanTermMonths, fixedRateMonthlyPayment, fixedRateLoanTermMonths);
        BigDecimal fixedYearlyPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal principalPaidWithFixedRate = fixedRateTotalPayment.subtract(fixedRateTotalInterest);
        BigDecimal balancePrincipalLeftWithFixedRate = balance.subtract(principalPaidWithFixedRate);
        bean.setPrincipalAmount(P);
        bean.setVariableRate(variableInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);

        bean.setFixedRateEmi(fixedRateMonthlyPayment);
        bean.setFixedRatePrincipalPaid(principalPaidWithFixedRate);
        bean.setFixedRateYearlyPayment(fixedYearlyPayment);
        bean.setFixedRateTotalInterest(fixedRateTotalInterest);
        bean.setFixedRate(fixedInterestPct);
        bean.setFixedRateTotalMonths(fixedRateLoanTermMonths);
        bean.setFixedRateYears(fixedRateLoanTermMonths / 12);
        bean.setFixedRateMonths(fixedRateLoanTermMonths % 12);

        // calculation with fixedRate till fixedRateLoanTermMonths

        double monthlyInterestRate = ((fixedInterestPct / 100) / 12);

        for (month = 1; month <= fixedRateLoanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(extraMonthlyPayment));
            } else {
                monthlyPaymentTemp = fixedRateMonthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            // for last slot of payment if only slightly different amount(rounded) has come.
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;

            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }

            // After each extra month in the fixed phase, the fixed payment is spread over
            // loanTermMonths - month at the fixed rate, that is, to the end of the whole term and
            // not just to the end of the fixed period.
            if (reducedEMI && extraPaymentMonths.contains(month)) {
                fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }

        int loanTermMonthsLeft = loanTermMonths - fixedRateLoanTermMonths;
        // calculation with variableInterestRate after fixedRateLoanTermMonths
        monthlyInterestRate = ((variableInterestPct / 100) / 12);
        BigDecimal variableRateLoanMonthlyPayment = calculateEMI(balancePrincipalLeftWithFixedRate.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        BigDecimal variableRateLoanYearlyPayment = variableRateLoanMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal variableRateLoanTotalInterest = calculateEmiInterest(balancePrincipalLeftWithFixedRate, variableInterestPct, loanTermMonthsLeft, variableRateLoanMonthlyPayment, loanTermMonthsLeft);
        if (loanTermMonthsLeft > 0) {
            balancePrincipalLeftWithFixedRate = variableRateLoanMonthlyPayment.multiply(new BigDecimal(loanTermMonthsLeft));
        }

        BigDecimal finalBalanceTotalInterest = fixedRateTotalInterest.add(variableRateLoanTotalInterest).setScale(2, ROUND_HALF_UP);
        BigDecimal finalBalanceTotalPayment = fixedRateTotalPayment.add(balancePrincipalLeftWithFixedRate).setScale(2, ROUND_HALF_UP);
        BigDecimal balanceYears = new BigDecimal(loanTermMonths / 12);
        BigDecimal finalBalanceYears = (balanceYears.intValue() == 0) ? new BigDecimal(1) : balanceYears;// in case the loan term is less than a year.
        BigDecimal finalBalanceYearlyPayment = finalBalanceTotalPayment.divide(finalBalanceYears, 6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = finalBalanceYearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        bean.setEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateTotalInterest(variableRateLoanTotalInterest);
        bean.setVariableRateYearlyPayment(variableRateLoanYearlyPayment);

        bean.setYearlyPayment(variableRateLoanYearlyPayment);

        bean.setCombinedTotalInterest(finalBalanceTotalInterest);
        bean.setCombinedTotalPayment(finalBalanceTotalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setFixedVariableCalculation(true);

        int loanTermReduced;
        BigDecimal interestSaved;

        // The variable phase starts with a payment sized from the looped balance over the months
        // left in the term.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        // As in the non-reduced variant, the balance test skips the variable phase if the fixed
        // phase cleared the loan.
        for (month = 1 + fixedRateLoanTermMonths; month <= loanTermMonths && balance.doubleValue() > 0; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(extraMonthlyPayment));
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            // The same recompute in the variable phase, now at the variable rate, over the months
            // left in the term.
            if (reducedEMI && extraPaymentMonths.contains(month)) {
                monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }
        loanTermReduced = loanTermMonths - lastOperatedMonth;
        interestSaved = finalBalanceTotalInterest.subtract(balanceTotalInterest);
        bean.setExtraPaymentCalculation(true);
        bean.setReducedEmi(true);
        bean.setExtraPaymentAmount(new BigDecimal(extraMonthlyPayment));
        bean.setExtraPaymentStartMonth(extraPaymentStartMonth);
        bean.setExtraPaymentEndMonth(extraPaymentEndMonth);
        bean.setExtraPaymentFrequency(extraPaymentFrequency);
        bean.setLastPaymentMonthCounter(lastOperatedMonth);
        bean.setTotalPaymentWithExtraPayment(balanceTotalPayment);
        bean.setTotalInterestWithExtraPayment(balanceTotalInterest);
        bean.setInterestSaved(interestSaved);
        // The last variable-phase payment; if the fixed phase cleared the loan, it stays the
        // payment computed before the variable loop.
        bean.setReducedEmiAmount(monthlyPayment);
        bean.setLoanTermReducedMonths(loanTermReduced);
        bean.setScheduleMap(mortgageDetailsMap);

        return bean;
    }

    /**
     * Fixed-then-variable schedule with one-off partial payments keyed by month in either phase;
     * the regular payments are not recomputed.
     */
    public static LoanCalculationBean calculateLoanFixedVariableRateWithPartialPayments(double principalAmount, double variableInterestPct, int loanTermMonths,
                                                                                        double fixedInterestPct, int fixedRateLoanTermMonths, Map<Integer, Double> partialPaymentsMap) {
        // Without partial payments the result is the plain fixed-variable schedule, which applies
        // its own principal and rate-split checks.
        if (partialPaymentsMap == null || partialPaymentsMap.isEmpty()) {
            return calculateLoanFixedVariableRate(principalAmount, variableInterestPct, loanTermMonths, fixedInterestPct, fixedRateLoanTermMonths);
        }

        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        if (principalAmount <= 0) {
            return bean;
        }
        if (partialPaymentsMap == null) {
            partialPaymentsMap = new TreeMap<>();
        }

        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // The planned figures ignore the partial payments and form the baseline for interestSaved.
        BigDecimal fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths);
        BigDecimal fixedRateTotalPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(fixedRateLoanTermMonths));
        BigDecimal fixedRateTotalInterest = calculateEmiInterest(balance, fixedInterestPct, loanTermMonths, fixedRateMonthlyPayment, fixedRateLoanTermMonths);
        BigDecimal fixedYearlyPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal principalPaidWithFixedRate = fixedRateTotalPayment.subtract(fixedRateTotalInterest);
        BigDecimal balancePrincipalLeftWithFixedRate = balance.subtract(principalPaidWithFixedRate);
        bean.setPrincipalAmount(P);
        bean.setVariableRate(variableInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);

        bean.setFixedRateEmi(fixedRateMonthlyPayment);
        bean.setFixedRatePrincipalPaid(principalPaidWithFixedRate);
        bean.setFixedRateYearlyPayment(fixedYearlyPayment);
        bean.setFixedRateTotalInterest(fixedRateTotalInterest);
        bean.setFixedRate(fixedInterestPct);
        bean.setFixedRateTotalMonths(fixedRateLoanTermMonths);
        bean.setFixedRateYears(fixedRateLoanTermMonths / 12);
        bean.setFixedRateMonths(fixedRateLoanTermMonths % 12);

        // calculation with fixedRate till fixedRateLoanTermMonths
        double monthlyInterestRate = ((fixedInterestPct / 100) / 12);
        boolean isPartialPayment = false;
        for (month = 1; month <= fixedRateLoanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            // A partial payment is added to the fixed-rate payment in its month; the fixed payment
            // itself does not change.
            if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else {
                monthlyPaymentTemp = fixedRateMonthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            // for last slot of payment if only slightly different amount(rounded) has come.
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                // The same final-month cap when a partial payment would overpay the balance.
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;

            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            lastOperatedMonth = month;
        }

        int loanTermMonthsLeft = loanTermMonths - fixedRateLoanTermMonths;
        // calculation with variableInterestRate after fixedRateLoanTermMonths
        monthlyInterestRate = ((variableInterestPct / 100) / 12);
        BigDecimal variableRateLoanMonthlyPayment = calculateEMI(balancePrincipalLeftWithFixedRate.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        BigDecimal variableRateLoanYearlyPayment = variableRateLoanMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal variableRateLoanTotalInterest = calculateEmiInterest(balancePrincipalLeftWithFixedRate, variableInterestPct, loanTermMonthsLeft, variableRateLoanMonthlyPayment, loanTermMonthsLeft);
        if (loanTermMonthsLeft > 0) {
            balancePrincipalLeftWithFixedRate = variableRateLoanMonthlyPayment.multiply(new BigDecimal(loanTermMonthsLeft));
        }

        BigDecimal finalBalanceTotalInterest = fixedRateTotalInterest.add(variableRateLoanTotalInterest).setScale(2, ROUND_HALF_UP);
        BigDecimal finalBalanceTotalPayment = fixedRateTotalPayment.add(balancePrincipalLeftWithFixedRate).setScale(2, ROUND_HALF_UP);
        BigDecimal balanceYears = new BigDecimal(loanTermMonths / 12);
        BigDecimal finalBalanceYears = (balanceYears.intValue() == 0) ? new BigDecimal(1) : balanceYears;// in case the loan term is less than a year.
        BigDecimal finalBalanceYearlyPayment = finalBalanceTotalPayment.divide(finalBalanceYears, 6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = finalBalanceYearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        bean.setEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateTotalInterest(variableRateLoanTotalInterest);
        bean.setVariableRateYearlyPayment(variableRateLoanYearlyPayment);

        bean.setYearlyPayment(variableRateLoanYearlyPayment);

        bean.setCombinedTotalInterest(finalBalanceTotalInterest);
        bean.setCombinedTotalPayment(finalBalanceTotalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setFixedVariableCalculation(true);

        int loanTermReduced;
        BigDecimal interestSaved;

        // The variable-phase payment is sized from the looped balance, which already reflects the
        // fixed-phase partial payments.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        // The loop condition skips the variable phase if the balance already reached zero in the
        // fixed phase.
        for (month = 1 + fixedRateLoanTermMonths; month <= loanTermMonths && balance.doubleValue() > 0; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            // Partial payments keyed to months after the fixed period are applied here on top of
            // the variable payment.
            if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            lastOperatedMonth = month;
        }
        loanTermReduced = loanTermMonths - lastOperatedMonth;
        interestSaved = finalBalanceTotalInterest.subtract(balanceTotalInterest);

        // isPartialPayment covers both phases and stays false if no listed month was reached
        // before payoff.
        bean.setPartialPayments(isPartialPayment);
        bean.setPartialPaymentsMap(partialPaymentsMap);
        bean.setLastPaymentMonthCounter(lastOperatedMonth);
        bean.setTotalPaymentWithPartialPayment(balanceTotalPayment);
        bean.setTotalInterestWithPartialPayment(balanceTotalInterest);
        bean.setInterestSaved(interestSaved);
        bean.setLoanTermReducedMonths(loanTermReduced);
        bean.setScheduleMap(mortgageDetailsMap);
        return bean;
    }

    /**
     * Calculate Loan Fixed Variable Rate With Partial Payments With Reduced EMI.
     */
    public static LoanCalculationBean calculateLoanFixedVariableRateWithPartialPaymentsWithReducedEmi(double principalAmount,
                                                                                                       double variableInterestPct,
                                                                                                       int loanTermMonths, double fixedInterestPct,
                                                                                                       int fixedRateLoanTermMonths, Map<Integer, Double> partialPaymentsMap,
                                                                                                       boolean reducedEMI) {
        // When reducedEMI is false the non-reduced method runs. Otherwise an empty map is not
        // routed elsewhere: the loops run with no partial months, and the bean is still marked as
        // reduced-EMI.
        if (!reducedEMI) {
            return calculateLoanFixedVariableRateWithPartialPayments(principalAmount, variableInterestPct, loanTermMonths, fixedInterestPct, fixedRateLoanTermMonths, partialPaymentsMap);
        }
        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();

        if (principalAmount <= 0) {
            return bean;
        }
        // A null map becomes an empty TreeMap, so the lookups below work.
        if (partialPaymentsMap == null) {
            partialPaymentsMap = new TreeMap<>();
        }

        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // Reassigned in the loop after partial months; the planned fixed figures use only this
        // first value.
        BigDecimal fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths);
        BigDecimal fixedRateTotalPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(fixedRateLoanTermMonths));
        BigDecimal fixedRateTotalInterest = calculateEmiInterest(balance, fixedInterestPct, loanTermMonths, fixedRateMonthlyPayment, fixedRateLoanTermMonths);
        BigDecimal fixedYearlyPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal principalPaidWithFixedRate = fixedRateTotalPayment.subtract(fixedRateTotalInterest);
        BigDecimal balancePrincipalLeftWithFixedRate = balance.subtract(principalPaidWithFixedRate);
        bean.setPrincipalAmount(P);
        bean.setVariableRate(variableInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);

        bean.setFixedRateEmi(fixedRateMonthlyPayment);
        bean.setFixedRatePrincipalPaid(principalPaidWithFixedRate);
        bean.setFixedRateYearlyPayment(fixedYearlyPayment);
        bean.setFixedRateTotalInterest(fixedRateTotalInterest);
        bean.setFixedRate(fixedInterestPct);
        bean.setFixedRateTotalMonths(fixedRateLoanTermMonths);
        bean.setFixedRateYears(fixedRateLoanTermMonths / 12);
        bean.setFixedRateMonths(fixedRateLoanTermMonths % 12);

        // calculation with fixedRate till fixedRateLoanTermMonths

        double monthlyInterestRate = ((fixedInterestPct / 100) / 12);

        boolean isPartialPayment = false;
        for (month = 1; month <= fixedRateLoanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else {
                monthlyPaymentTemp = fixedRateMonthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            // for last slot of payment if only slightly different amount(rounded) has come.
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;

            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            // After each partial month in the fixed phase, the fixed payment is spread over the
            // months left in the whole term at the fixed rate.
            if (reducedEMI && partialPaymentsMap.containsKey(month)) {
                fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }

        int loanTermMonthsLeft = loanTermMonths - fixedRateLoanTermMonths;
        // calculation with variableInterestRate after fixedRateLoanTermMonths
        monthlyInterestRate = ((variableInterestPct / 100) / 12);
        BigDecimal variableRateLoanMonthlyPayment = calculateEMI(balancePrincipalLeftWithFixedRate.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        BigDecimal variableRateLoanYearlyPayment = variableRateLoanMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal variableRateLoanTotalInterest = calculateEmiInterest(balancePrincipalLeftWithFixedRate, variableInterestPct, loanTermMonthsLeft, variableRateLoanMonthlyPayment, loanTermMonthsLeft);
        if (loanTermMonthsLeft > 0) {
            balancePrincipalLeftWithFixedRate = variableRateLoanMonthlyPayment.multiply(new BigDecimal(loanTermMonthsLeft));
        }

        BigDecimal finalBalanceTotalInterest = fixedRateTotalInterest.add(variableRateLoanTotalInterest).setScale(2, ROUND_HALF_UP);
        BigDecimal finalBalanceTotalPayment = fixedRateTotalPayment.add(balancePrincipalLeftWithFixedRate).setScale(2, ROUND_HALF_UP);
        BigDecimal balanceYears = new BigDecimal(loanTermMonths / 12);
        BigDecimal finalBalanceYears = (balanceYears.intValue() == 0) ? new BigDecimal(1) : balanceYears;// in case the loan term is less than a year.
        BigDecimal finalBalanceYearlyPayment = finalBalanceTotalPayment.divide(finalBalanceYears, 6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = finalBalanceYearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        bean.setEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateTotalInterest(variableRateLoanTotalInterest);
        bean.setVariableRateYearlyPayment(variableRateLoanYearlyPayment);

        bean.setYearlyPayment(variableRateLoanYearlyPayment);

        bean.setCombinedTotalInterest(finalBalanceTotalInterest);
        bean.setCombinedTotalPayment(finalBalanceTotalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setFixedVariableCalculation(true);

        int loanTermReduced;
        BigDecimal interestSaved;

        // The variable-phase payment starts from the looped balance over the months left.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        for (month = 1 + fixedRateLoanTermMonths; month <= loanTermMonths && balance.doubleValue() > 0; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            // The same recompute in the variable phase at the variable rate: a balance of 50000
            // after month 100 of 360 gets calculateEMI(50000, rate, 260).
            if (reducedEMI && partialPaymentsMap.containsKey(month)) {
                monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }
        loanTermReduced = loanTermMonths - lastOperatedMonth;
        interestSaved = finalBalanceTotalInterest.subtract(balanceTotalInterest);
        bean.setPartialPayments(isPartialPayment);
        bean.setPartialPaymentsMap(partialPaymentsMap);

        bean.setReducedEmi(true);
        bean.setLastPaymentMonthCounter(lastOperatedMonth);
        bean.setTotalPaymentWithPartialPayment(balanceTotalPayment);
        bean.setTotalInterestWithPartialPayment(balanceTotalInterest);
        bean.setInterestSaved(interestSaved);
        // The payment in force at the end of the variable loop, unrounded.
        bean.setReducedEmiAmount(monthlyPayment);
        bean.setLoanTermReducedMonths(loanTermReduced);
        bean.setScheduleMap(mortgageDetailsMap);

        return bean;
    }

    /**
     * Calculate Loan Fixed Variable Rate With Extra And Partial Payments.
     */
    public static LoanCalculationBean calculateLoanFixedVariableRateWithExtraAndPartial(double principalAmount, double variableInterestPct, int loanTermMonths, double fixedInterestPct,
                                                                                        int fixedRateLoanTermMonths, double extraMonthlyPayment, int extraPaymentStartMonth, int extraPaymentEndMonth,
                                                                                        int extraPaymentFrequency, Map<Integer, Double> partialPaymentsMap) {

        // Fixed-then-variable schedule with both recurring extras and partial payments keyed by
        // month, without recomputing payments. No fallback checks the extra inputs here, so a zero
        // extra adds nothing to its months but still marks them as extra months.
        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        Set<Integer> extraPaymentMonths = new HashSet();
        if (principalAmount <= 0) {
            return bean;
        }
        // A null map becomes an empty TreeMap, so only the extras can apply.
        if (partialPaymentsMap == null) {
            partialPaymentsMap = new TreeMap<>();
        }
        if (extraPaymentEndMonth > loanTermMonths || extraPaymentEndMonth == 0) {
            extraPaymentEndMonth = loanTermMonths;
        }
        if (extraPaymentFrequency == 0) {
            extraPaymentFrequency = 1;
        }
        // The start month is used as given; only months from 1 on are ever looked up, so entries
        // below 1 have no effect.
        for (int month = extraPaymentStartMonth; month <= extraPaymentEndMonth; month += extraPaymentFrequency) {
            extraPaymentMonths.add(month);
        }

        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // The planned figures ignore both kinds of prepayment and form the baseline for
        // interestSaved.
        BigDecimal fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths);
        BigDecimal fixedRateTotalPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(fixedRateLoanTermMonths));
        BigDecimal fixedRateTotalInterest = calculateEmiInterest(balance, fixedInterestPct, loanTermMonths, fixedRateMonthlyPayment, fixedRateLoanTermMonths);
        BigDecimal fixedYearlyPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal principalPaidWithFixedRate = fixedRateTotalPayment.subtract(fixedRateTotalInterest);
        BigDecimal balancePrincipalLeftWithFixedRate = balance.subtract(principalPaidWithFixedRate);
        bean.setPrincipalAmount(P);
        bean.setVariableRate(variableInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);

        bean.setFixedRateEmi(fixedRateMonthlyPayment);
        bean.setFixedRatePrincipalPaid(principalPaidWithFixedRate);
        bean.setFixedRateYearlyPayment(fixedYearlyPayment);
        bean.setFixedRateTotalInterest(fixedRateTotalInterest);
        bean.setFixedRate(fixedInterestPct);
        bean.setFixedRateTotalMonths(fixedRateLoanTermMonths);
        bean.setFixedRateYears(fixedRateLoanTermMonths / 12);
        bean.setFixedRateMonths(fixedRateLoanTermMonths % 12);

        // calculation with fixedRate till fixedRateLoanTermMonths
        double monthlyInterestRate = ((fixedInterestPct / 100) / 12);
        boolean isPartialPayment = false;
        boolean isExtraPayment = false;
        for (month = 1; month <= fixedRateLoanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            // The same four-way choice as the single-rate combined method, built on the fixed-rate
            // payment.
            if (partialPaymentsMap.containsKey(month) && extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month))).add(new BigDecimal(extraMonthlyPayment));
                isPartialPayment = true;
                isExtraPayment = true;
            } else if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(extraMonthlyPayment));
                isExtraPayment = true;
            } else {
                monthlyPaymentTemp = fixedRateMonthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                // The final-month cap trims any combined overpayment down to interest plus the
                // balance.
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            lastOperatedMonth = month;
        }

        int loanTermMonthsLeft = loanTermMonths - fixedRateLoanTermMonths;
        // calculation with variableInterestRate after fixedRateLoanTermMonths
        monthlyInterestRate = ((variableInterestPct / 100) / 12);
        BigDecimal variableRateLoanMonthlyPayment = calculateEMI(balancePrincipalLeftWithFixedRate.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        BigDecimal variableRateLoanYearlyPayment = variableRateLoanMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal variableRateLoanTotalInterest = calculateEmiInterest(balancePrincipalLeftWithFixedRate, variableInterestPct, loanTermMonthsLeft, variableRateLoanMonthlyPayment, loanTermMonthsLeft);
        if (loanTermMonthsLeft > 0) {
            balancePrincipalLeftWithFixedRate = variableRateLoanMonthlyPayment.multiply(new BigDecimal(loanTermMonthsLeft));
        }

        BigDecimal finalBalanceTotalInterest = fixedRateTotalInterest.add(variableRateLoanTotalInterest).setScale(2, ROUND_HALF_UP);
        BigDecimal finalBalanceTotalPayment = fixedRateTotalPayment.add(balancePrincipalLeftWithFixedRate).setScale(2, ROUND_HALF_UP);
        BigDecimal balanceYears = new BigDecimal(loanTermMonths / 12);
        BigDecimal finalBalanceYears = (balanceYears.intValue() == 0) ? new BigDecimal(1) : balanceYears;// in case the loan term is less than a year.
        BigDecimal finalBalanceYearlyPayment = finalBalanceTotalPayment.divide(finalBalanceYears, 6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = finalBalanceYearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        bean.setEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateTotalInterest(variableRateLoanTotalInterest);
        bean.setVariableRateYearlyPayment(variableRateLoanYearlyPayment);

        bean.setYearlyPayment(variableRateLoanYearlyPayment);

        bean.setCombinedTotalInterest(finalBalanceTotalInterest);
        bean.setCombinedTotalPayment(finalBalanceTotalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setFixedVariableCalculation(true);

        int loanTermReduced;
        BigDecimal interestSaved;

        // The variable payment is sized from the looped balance, which already reflects
        // fixed-phase prepayments.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        for (month = 1 + fixedRateLoanTermMonths; month <= loanTermMonths && balance.doubleValue() > 0; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            // The same four-way choice in the variable phase, built on the variable payment.
            if (partialPaymentsMap.containsKey(month) && extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month))).add(new BigDecimal(extraMonthlyPayment));
                isPartialPayment = true;
                isExtraPayment = true;
            } else if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(extraMonthlyPayment));
                isExtraPayment = true;
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            lastOperatedMonth = month;
        }
        loanTermReduced = loanTermMonths - lastOperatedMonth;
        interestSaved = finalBalanceTotalInterest.subtract(balanceTotalInterest);

        bean.setPartialPayments(isPartialPayment);
        bean.setExtraPaymentCalculation(isExtraPayment);
        bean.setPartialPaymentsMap(partialPaymentsMap);
        bean.setExtraPaymentAmount(new BigDecimal(extraMonthlyPayment));
        bean.setExtraPaymentFrequency(extraPaymentFrequency);
        bean.setExtraPaymentStartMonth(extraPaymentStartMonth);
        bean.setExtraPaymentEndMonth(extraPaymentEndMonth);
        bean.setLastPaymentMonthCounter(lastOperatedMonth);
        // One pair of totals fields is chosen by which prepayment kinds were reached across both
        // phases; if neither kind was reached, none is set.
        if (isPartialPayment && isExtraPayment) {
            bean.setTotalPaymentWithExtraAndPartialPayment(balanceTotalPayment);
            bean.setTotalInterestWithExtraAndPartialPayment(balanceTotalInterest);
        } else if (isPartialPayment) {
            bean.setTotalPaymentWithPartialPayment(balanceTotalPayment);
            bean.setTotalInterestWithPartialPayment(balanceTotalInterest);
        } else if (isExtraPayment) {
            bean.setTotalPaymentWithExtraPayment(balanceTotalPayment);
            bean.setTotalInterestWithExtraPayment(balanceTotalInterest);
        }
        bean.setInterestSaved(interestSaved);
        bean.setLoanTermReducedMonths(loanTermReduced);
        bean.setScheduleMap(mortgageDetailsMap);
        return bean;
    }

    /**
     * Calculate Loan Fixed Variable Rate With Extra And Partial With ReducedEmi.
     */
    public static LoanCalculationBean calculateLoanFixedVariableRateWithExtraAndPartialWithReducedEmi(double principalAmount,
                                                                                                       double variableInterestPct,
                                                                                                       int loanTermMonths, double fixedInterestPct,
                                                                                                       int fixedRateLoanTermMonths,
                                                                                                       double extraMonthlyPayment, int extraPaymentStartMonth,
                                                                                                       int extraPaymentEndMonth, int extraPaymentFrequency,
                                                                                                       Map<Integer, Double> partialPaymentsMap,
                                                                                                       boolean reducedEMI) {
        // Fixed-then-variable schedule with extras and partial payments that recomputes the
        // current phase's payment after either kind of prepayment. It first routes simpler inputs
        // to the matching method.
        LoanCalculationBean bean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> mortgageDetailsMap = new TreeMap<>();
        Set<Integer> extraPaymentMonths = new HashSet();
        if (principalAmount <= 0) {
            return bean;
        }
        // With no partial payments, a usable extra goes to the extra-payment reduced variant,
        // which itself hands off when reducedEMI is false, and anything else gives the plain
        // fixed-variable schedule. With partial payments but no usable extra, the partial reduced
        // variant runs and also hands off on false.
        if (partialPaymentsMap == null || partialPaymentsMap.isEmpty()) {
            if (extraMonthlyPayment != 0 && extraPaymentStartMonth <= loanTermMonths && extraPaymentStartMonth != 0) {
                return calculateLoanFixedVariableRateWithExtraPaymentsWithReducedEmi(principalAmount, variableInterestPct, loanTermMonths, fixedInterestPct,
                        fixedRateLoanTermMonths, extraMonthlyPayment, extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency, reducedEMI);
            } else {
                return calculateLoanFixedVariableRate(principalAmount, variableInterestPct, loanTermMonths, fixedInterestPct, fixedRateLoanTermMonths);
            }
        } else {
            if (extraMonthlyPayment == 0 || extraPaymentStartMonth > loanTermMonths || extraPaymentStartMonth == 0) {
                return calculateLoanFixedVariableRateWithPartialPaymentsWithReducedEmi(principalAmount, variableInterestPct, loanTermMonths, fixedInterestPct, fixedRateLoanTermMonths,
                        partialPaymentsMap, reducedEMI);
            }
        }

        // With both kinds present, a false reducedEMI goes to the non-reduced combined method, so
        // the rest runs only with reducedEMI true.
        if (!reducedEMI) {
            return calculateLoanFixedVariableRateWithExtraAndPartial(principalAmount, variableInterestPct, loanTermMonths, fixedInterestPct, fixedRateLoanTermMonths,
                    extraMonthlyPayment, extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency, partialPaymentsMap);
        }
        if (partialPaymentsMap == null) {
            partialPaymentsMap = new TreeMap<>();
        }
        if (extraPaymentEndMonth > loanTermMonths || extraPaymentEndMonth == 0) {
            extraPaymentEndMonth = loanTermMonths;
        }
        if (extraPaymentFrequency == 0) {
            extraPaymentFrequency = 1;
        }
        // Extra months from start to end by frequency, using the defaults applied just above.
        for (int month = extraPaymentStartMonth; month <= extraPaymentEndMonth; month += extraPaymentFrequency) {
            extraPaymentMonths.add(month);
        }

        BigDecimal balanceTotalInterest = new BigDecimal(BigInteger.ZERO);
        BigDecimal balanceTotalPayment = new BigDecimal(BigInteger.ZERO);
        int month;
        int lastOperatedMonth = 0;
        BigDecimal P = new BigDecimal(principalAmount);
        BigDecimal balance = new BigDecimal(principalAmount);
        // Reassigned in the loop after prepayment months; the planned figures use only this first
        // value.
        BigDecimal fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths);
        BigDecimal fixedRateTotalPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(fixedRateLoanTermMonths));
        BigDecimal fixedRateTotalInterest = calculateEmiInterest(balance, fixedInterestPct, loanTermMonths, fixedRateMonthlyPayment, fixedRateLoanTermMonths);
        BigDecimal fixedYearlyPayment = fixedRateMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal principalPaidWithFixedRate = fixedRateTotalPayment.subtract(fixedRateTotalInterest);
        BigDecimal balancePrincipalLeftWithFixedRate = balance.subtract(principalPaidWithFixedRate);
        bean.setPrincipalAmount(P);
        bean.setVariableRate(variableInterestPct);
        bean.setTotalMonths(loanTermMonths);
        bean.setYears(loanTermMonths / 12);
        bean.setMonths(loanTermMonths % 12);

        bean.setFixedRateEmi(fixedRateMonthlyPayment);
        bean.setFixedRatePrincipalPaid(principalPaidWithFixedRate);
        bean.setFixedRateYearlyPayment(fixedYearlyPayment);
        bean.setFixedRateTotalInterest(fixedRateTotalInterest);
        bean.setFixedRate(fixedInterestPct);
        bean.setFixedRateTotalMonths(fixedRateLoanTermMonths);
        bean.setFixedRateYears(fixedRateLoanTermMonths / 12);
        bean.setFixedRateMonths(fixedRateLoanTermMonths % 12);

        // calculation with fixedRate till fixedRateLoanTermMonths
        double monthlyInterestRate = ((fixedInterestPct / 100) / 12);
        boolean isPartialPayment = false;
        boolean isExtraPayment = false;
        for (month = 1; month <= fixedRateLoanTermMonths; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            if (partialPaymentsMap.containsKey(month) && extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month))).add(new BigDecimal(extraMonthlyPayment));
                isPartialPayment = true;
                isExtraPayment = true;
            } else if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = fixedRateMonthlyPayment.add(new BigDecimal(extraMonthlyPayment));
                isExtraPayment = true;
            } else {
                monthlyPaymentTemp = fixedRateMonthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;

            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            // A month with either kind of prepayment spreads the fixed payment over the months
            // left in the whole term.
            if (reducedEMI && (extraPaymentMonths.contains(month) || partialPaymentsMap.containsKey(month))) {
                fixedRateMonthlyPayment = calculateEMI(balance.doubleValue(), fixedInterestPct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }

        int loanTermMonthsLeft = loanTermMonths - fixedRateLoanTermMonths;
        // calculation with variableInterestRate after fixedRateLoanTermMonths
        monthlyInterestRate = ((variableInterestPct / 100) / 12);
        BigDecimal variableRateLoanMonthlyPayment = calculateEMI(balancePrincipalLeftWithFixedRate.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        BigDecimal variableRateLoanYearlyPayment = variableRateLoanMonthlyPayment.multiply(new BigDecimal(12)).setScale(6, ROUND_HALF_UP);
        BigDecimal variableRateLoanTotalInterest = calculateEmiInterest(balancePrincipalLeftWithFixedRate, variableInterestPct, loanTermMonthsLeft, variableRateLoanMonthlyPayment, loanTermMonthsLeft);
        if (loanTermMonthsLeft > 0) {
            balancePrincipalLeftWithFixedRate = variableRateLoanMonthlyPayment.multiply(new BigDecimal(loanTermMonthsLeft));
        }

        BigDecimal finalBalanceTotalInterest = fixedRateTotalInterest.add(variableRateLoanTotalInterest).setScale(2, ROUND_HALF_UP);
        BigDecimal finalBalanceTotalPayment = fixedRateTotalPayment.add(balancePrincipalLeftWithFixedRate).setScale(2, ROUND_HALF_UP);
        BigDecimal balanceYears = new BigDecimal(loanTermMonths / 12);
        BigDecimal finalBalanceYears = (balanceYears.intValue() == 0) ? new BigDecimal(1) : balanceYears;// in case the loan term is less than a year.
        BigDecimal finalBalanceYearlyPayment = finalBalanceTotalPayment.divide(finalBalanceYears, 6, ROUND_HALF_UP);
        BigDecimal mortgageConstant = finalBalanceYearlyPayment.divide(P, 6, ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(2, ROUND_HALF_UP);
        bean.setEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateEmi(variableRateLoanMonthlyPayment);
        bean.setVariableRateTotalInterest(variableRateLoanTotalInterest);
        bean.setVariableRateYearlyPayment(variableRateLoanYearlyPayment);

        bean.setYearlyPayment(variableRateLoanYearlyPayment);

        bean.setCombinedTotalInterest(finalBalanceTotalInterest);
        bean.setCombinedTotalPayment(finalBalanceTotalPayment);
        bean.setMortgageConstant(mortgageConstant);
        bean.setFixedVariableCalculation(true);

        int loanTermReduced;
        BigDecimal interestSaved;

        // The variable-phase payment starts from the looped balance over the months left.
        BigDecimal monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonthsLeft);
        for (month = 1 + fixedRateLoanTermMonths; month <= loanTermMonths && balance.doubleValue() > 0; month++) {
            BigDecimal interest = balance.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, ROUND_HALF_UP);
            BigDecimal premiumRepaymentAmount;
            BigDecimal monthlyPaymentTemp;
            if (partialPaymentsMap.containsKey(month) && extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month))).add(new BigDecimal(extraMonthlyPayment));
                isPartialPayment = true;
                isExtraPayment = true;
            } else if (partialPaymentsMap.containsKey(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(partialPaymentsMap.get(month)));
                isPartialPayment = true;
            } else if (extraPaymentMonths.contains(month)) {
                monthlyPaymentTemp = monthlyPayment.add(new BigDecimal(extraMonthlyPayment));
                isExtraPayment = true;
            } else {
                monthlyPaymentTemp = monthlyPayment;
            }
            premiumRepaymentAmount = monthlyPaymentTemp.subtract(interest);
            //means- for last payment month - slightly different amount comes paid
            if (balance.doubleValue() < premiumRepaymentAmount.doubleValue()) {
                monthlyPaymentTemp = interest.add(balance);
                premiumRepaymentAmount = balance;
            }
            balanceTotalInterest = balanceTotalInterest.add(interest);
            balanceTotalPayment = balanceTotalPayment.add(monthlyPaymentTemp);
            balance = balance.subtract(premiumRepaymentAmount).setScale(6, ROUND_HALF_UP);
            if (balance.doubleValue() < 0)
                balance = BigDecimal.ZERO;
            LoanAmortizationDetailsBean mortgageDetailsBean = new LoanAmortizationDetailsBean();
            mortgageDetailsBean.setMonthlyPayment(monthlyPaymentTemp.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setMonthlyInterest(interest.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount.setScale(2, ROUND_HALF_UP));
            mortgageDetailsBean.setLoanBalance(balance.setScale(2, ROUND_HALF_UP));
            mortgageDetailsMap.put(month, mortgageDetailsBean);
            if (balance.doubleValue() <= 0) {
                lastOperatedMonth = month;
                break;
            }
            // The same recompute in the variable phase at the variable rate, after a month with
            // either kind of prepayment.
            if (reducedEMI && (extraPaymentMonths.contains(month) || partialPaymentsMap.containsKey(month))) {
                monthlyPayment = calculateEMI(balance.doubleValue(), variableInterestPct, loanTermMonths - month);
            }
            lastOperatedMonth = month;
        }
        loanTermReduced = loanTermMonths - lastOperatedMonth;
        interestSaved = finalBalanceTotalInterest.subtract(balanceTotalInterest);
        bean.setPartialPayments(isPartialPayment);
        bean.setExtraPaymentCalculation(isExtraPayment);
        bean.setExtraPaymentAmount(new BigDecimal(extraMonthlyPayment));
        bean.setPartialPaymentsMap(partialPaymentsMap);

        bean.setExtraPaymentStartMonth(extraPaymentStartMonth);
        bean.setExtraPaymentEndMonth(extraPaymentEndMonth);
        bean.setExtraPaymentFrequency(extraPaymentFrequency);
        // Only one pair of totals fields is set, chosen by which prepayment kinds were actually
        // reached.
        if (isPartialPayment && isExtraPayment) {
            bean.setTotalPaymentWithExtraAndPartialPayment(balanceTotalPayment);
            bean.setTotalInterestWithExtraAndPartialPayment(balanceTotalInterest);
        } else if (isPartialPayment) {
            bean.setTotalPaymentWithPartialPayment(balanceTotalPayment);
            bean.setTotalInterestWithPartialPayment(balanceTotalInterest);
        } else if (isExtraPayment) {
            bean.setTotalPaymentWithExtraPayment(balanceTotalPayment);
            bean.setTotalInterestWithExtraPayment(balanceTotalInterest);
        }
        bean.setInterestSaved(interestSaved);
        bean.setLoanTermReducedMonths(loanTermReduced);
        bean.setScheduleMap(mortgageDetailsMap);

        bean.setReducedEmi(reducedEMI);
        // The payment in force at the end of the variable loop, unrounded.
        bean.setReducedEmiAmount(monthlyPayment);
        return bean;

    }


}
