/*
 * Static mortgage arithmetic in BigDecimal and double: the level monthly payment from the annuity
 * formula and its inverse, interest sums found by stepping month by month, and full amortization
 * schedules stored in TreeMaps keyed by month number, starting at 1.
 * calculateLoanAmortizationForFixedVariable is the central engine. The calculateLoanAmortization
 * overloads, calculateLoanAmortizationWithReduceEmi and calculateLoanComparison call it with zeros
 * or null for the features they don't use. It runs an optional fixed-rate phase, then the phase at
 * yearlyInterest. It applies recurring and one-off extra payments and can recompute the payment
 * after them. calculateRefinanceAmortization and calculatePrincipal build their own schedules, and
 * every method keeps its state in locals and the returned bean.
 */
package com.lanlato.mortgagecalculator.utils;

import com.lanlato.mortgagecalculator.bean.LoanAmortizationDetailsBean;
import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.bean.LoanComparisonBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AdvancedLoanUtils {

    /**
     * Total interest over the first numberOfMonths months of a loan repaid by emi. Each month the
     * interest is balance times the monthly rate, and the balance falls by emi minus that
     * interest. Example: 1000 at 12% yearly (0.01 monthly) with emi 100 gives 10 interest in month
     * 1, a balance of 910, then 9.10 in month 2, so 2 months yield 19.10.
     */
    public static BigDecimal calculateEmiInterest(BigDecimal principalIn, double yearlyInterest, int numberOfLoanMonths,
                                                  BigDecimal emi, int numberOfMonths) {
        double monthlyInterest = yearlyInterest / 100 / 12;
        // The counter is a BigDecimal stepped by 1 and compared through doubleValue, so it acts as
        // a plain month count.
        BigDecimal counter = new BigDecimal(1);
        BigDecimal emiInterestTotal = BigDecimal.ZERO;
        BigDecimal loanAmount = principalIn;

        // Any zero among the month counts or the rate yields 0 rather than a simulated sum.
        if (numberOfMonths == 0 || numberOfLoanMonths == 0 || yearlyInterest == 0) {
            return emiInterestTotal;
        }
        // For the full term the interest is taken as everything paid minus principal, with no
        // stepping, so any rounding in emi shows up directly in the result.
        if (numberOfMonths == numberOfLoanMonths) {
            return emi.multiply(new BigDecimal(numberOfLoanMonths)).setScale(6,RoundingMode.HALF_UP).subtract(loanAmount);
        }
        while (counter.doubleValue() <= numberOfMonths) {
            // The monthly rate enters as the exact binary value of the double, unrounded, unlike
            // the schedule loops, which round the interest to 6 places.
            BigDecimal interest = loanAmount.multiply(new BigDecimal(monthlyInterest));
            loanAmount = loanAmount.subtract(emi.subtract(interest));
            emiInterestTotal = emiInterestTotal.add(interest);
            // The month that takes the balance to zero or below still has its interest counted
            // before the loop stops.
            if(loanAmount.doubleValue()<=0)
                break;
            counter = counter.add(new BigDecimal(1));
        }

        return emiInterestTotal.setScale(6,RoundingMode.HALF_UP);
    }


    /**
     * Total interest as emi times the term minus the amount borrowed, e.g. emi 100 over 12 months
     * on 1000 gives 200. A zero term or rate returns 0.
     */
    public static BigDecimal calculateTotalLoanInterest(BigDecimal totalLoanAmount, double yearlyInterest, int numberOfLoanMonths,
                                                        BigDecimal emi) {
        BigDecimal emiInterestTotal = BigDecimal.ZERO;

        if (numberOfLoanMonths == 0 || yearlyInterest == 0) {
            return emiInterestTotal;
        }
        emiInterestTotal = emi.multiply(new BigDecimal(numberOfLoanMonths)).setScale(6,RoundingMode.HALF_UP).subtract(totalLoanAmount).setScale(6,RoundingMode.HALF_UP);

        return emiInterestTotal;
    }

    /**
     * The same month-by-month interest sum as calculateEmiInterest, but with no full-term
     * shortcut, so it always steps through the months, up to payoff at most.
     */
    public static BigDecimal calculateLoanInterestUptoMonths(BigDecimal principalIn, double yearlyInterest,BigDecimal emi,
                                                             int numberOfMonths) {
        double monthlyInterest = yearlyInterest / 100 / 12;
        BigDecimal counter = new BigDecimal(1);
        BigDecimal emiInterestTotal = BigDecimal.ZERO;
        BigDecimal loanAmount = principalIn;

        if ( numberOfMonths == 0 || yearlyInterest == 0) {
            return emiInterestTotal;
        }

        while (counter.doubleValue() <= numberOfMonths) {
            BigDecimal interest = loanAmount.multiply(new BigDecimal(monthlyInterest));
            loanAmount = loanAmount.subtract(emi.subtract(interest));
            emiInterestTotal = emiInterestTotal.add(interest);
            if(loanAmount.doubleValue()<=0)
                break;
            counter = counter.add(new BigDecimal(1));
        }

        return emiInterestTotal.setScale(6,RoundingMode.HALF_UP);
    }

    /**
     * Level payment A = P·r·(1+r)^n / ((1+r)^n − 1) with r = yearly/1200, rounded to 6 places.
     * Example: 1000 at 12% over 12 months gives r = 0.01, (1.01)^12 ≈ 1.126825, A ≈ 11.26825 /
     * 0.126825 ≈ 88.848789.
     */
    public static BigDecimal calculateEMI(double principal, double yearlyInterest, int numberOfMonths) {
        BigDecimal emi = BigDecimal.ZERO;
        double monthlyInterest = yearlyInterest / 100 / 12;
        // A zero or negative principal needs no payment and returns 0.
        if (principal <= 0) {
            return emi;
        }

        // With no months the whole principal is one payment, returned unscaled as the exact double
        // value.
        if (numberOfMonths == 0) {
            return new BigDecimal(principal);
        }
        // A zero rate would make the formula divide by zero, so the principal is split evenly,
        // e.g. 1200 over 12 months is 100.
        if (monthlyInterest == 0) {
            emi = new BigDecimal(principal / numberOfMonths);
        } else {
            emi = new BigDecimal((principal * monthlyInterest * Math.pow((1 + monthlyInterest), numberOfMonths)) / (Math.pow((1 + monthlyInterest), numberOfMonths) - 1));
        }
        return emi.setScale(6,RoundingMode.HALF_UP);
    }

    /**
     * Inverse of the annuity formula, P = A·((1+r)^n − 1) / (r·(1+r)^n), with numberOfMonths as n.
     * Rounded to 2 places.
     */
    public static BigDecimal calculatePrincipalAmount(double monthlyPayment, double yearlyInterest,  int numberOfMonths) {

        // Example: a payment of 88.85 at 12% over 12 months gives 88.85 × 0.126825 / 0.01126825 ≈
        // 1000.01.
        double monthlyInterest = yearlyInterest / 100 / 12;

        // A zero rate makes this NaN. The override below must run before the return, because new
        // BigDecimal(NaN) throws NumberFormatException.
        double principalAmount = (monthlyPayment * (Math.pow((1 + monthlyInterest), numberOfMonths) - 1)) / (monthlyInterest * Math.pow((1 + monthlyInterest), numberOfMonths));

        if (monthlyInterest == 0) {
            // With no interest the principal is just the sum of the payments.
            principalAmount = monthlyPayment * numberOfMonths;
        }

        return new BigDecimal(principalAmount).setScale(2, RoundingMode.HALF_UP);
    }


    /**
     * Runs the engine on each loan separately, with no fixed phase, no extra payments and no
     * payment recomputation, and wraps both results in one bean so that callers can compare them
     * side by side.
     */
    public static LoanComparisonBean calculateLoanComparison(double principalAmount1, double yearlyInterestRate1, int numberOfMonths1,
                                                             double principalAmount2, double yearlyInterestRate2, int numberOfMonths2) {

        LoanComparisonBean loanComparisonBean = new LoanComparisonBean();

        LoanCalculationBean loanCalculationBean1 = calculateLoanAmortizationForFixedVariable(principalAmount1, yearlyInterestRate1, numberOfMonths1,
                0, 0, 0.0, 0, 0, 0, null,false);

        LoanCalculationBean loanCalculationBean2 = calculateLoanAmortizationForFixedVariable(principalAmount2, yearlyInterestRate2, numberOfMonths2,
                0, 0, 0.0, 0, 0, 0, null,false);

        loanComparisonBean.setLoanCalculation1(loanCalculationBean1);
        loanComparisonBean.setLoanCalculation2(loanCalculationBean2);

        return loanComparisonBean;
    }

    /**
     * Plain schedule with a recurring extra payment, no fixed phase, no one-off payments, and the
     * payment kept level after extras so that the term shortens instead.
     */
    public static LoanCalculationBean calculateLoanAmortization(double principalAmount, double yearlyInterest, int totalNumberOfMonths,
                                                               double partialPaymentPerMonth,
                                                               int partialPaymentStartMonth, int partialPaymentEndMonth,
                                                               int partialPaymentFrequencyInterval) {

        return calculateLoanAmortizationForFixedVariable(principalAmount, yearlyInterest, totalNumberOfMonths,
                0, 0,partialPaymentPerMonth,
                partialPaymentStartMonth, partialPaymentEndMonth, partialPaymentFrequencyInterval, null,false);


    }

    /**
     * As the overload above, but the caller chooses whether extra payments lower the later
     * payment.
     */
    public static LoanCalculationBean calculateLoanAmortization(double principalAmount, double yearlyInterest, int totalNumberOfMonths,
                                                                double partialPaymentPerMonth,
                                                                int partialPaymentStartMonth, int partialPaymentEndMonth,
                                                                int partialPaymentFrequencyInterval,boolean shouldReduceEmi) {

        return calculateLoanAmortizationForFixedVariable(principalAmount, yearlyInterest, totalNumberOfMonths,
                0, 0,partialPaymentPerMonth,
                partialPaymentStartMonth, partialPaymentEndMonth, partialPaymentFrequencyInterval, null,shouldReduceEmi);


    }

    /**
     * Adds a map of one-off extra payments (month number to amount) on top of the recurring extra
     * payment.
     */
    public static LoanCalculationBean calculateLoanAmortization(double principalAmount, double yearlyInterest, int totalNumberOfMonths,
                                                                double partialPaymentPerMonth,
                                                                int partialPaymentStartMonth, int partialPaymentEndMonth,
                                                                int partialPaymentFrequencyInterval, Map<Integer, Double> partialPaymentsMap
            ,boolean shouldReduceEmi) {

        return calculateLoanAmortizationForFixedVariable(principalAmount, yearlyInterest, totalNumberOfMonths,
                0, 0,partialPaymentPerMonth,
                partialPaymentStartMonth, partialPaymentEndMonth, partialPaymentFrequencyInterval, partialPaymentsMap,shouldReduceEmi);

    }

    /**
     * One-off payments only; the start month of 0 fails the engine's start-month check, so no
     * recurring payment is applied.
     */
    public static LoanCalculationBean calculateLoanAmortization(double principalAmount, double yearlyInterest, int totalNumberOfMonths,
                                                                Map<Integer, Double> partialPaymentsMap
            ,boolean shouldReduceEmi) {
        return calculateLoanAmortizationForFixedVariable(principalAmount, yearlyInterest, totalNumberOfMonths,
                0, 0,0.0,
                0, 0, 0, partialPaymentsMap,shouldReduceEmi);


    }

    /**
     * Recurring extra payment with the payment recomputed after each one; the interval of 0
     * becomes every month in the engine.
     */
    public static LoanCalculationBean calculateLoanAmortizationWithReduceEmi(double principalAmount, double yearlyInterest, int totalNumberOfMonths,
                                                                             double partialPaymentPerMonth,
                                                                             int partialPaymentStartMonth, int partialPaymentEndMonth) {

        return calculateLoanAmortizationForFixedVariable(principalAmount, yearlyInterest, totalNumberOfMonths,
                0, 0,partialPaymentPerMonth,
                partialPaymentStartMonth, partialPaymentEndMonth, 0, null,true);
    }

    /**
     * Builds the full schedule and the summary figures for one loan. The fixed phase runs for
     * numberOfMonthsForFixedInterest months at fixedInterestRate, then the rest runs at
     * yearlyInterest. A recurring extra payment falls on months start to end, every interval
     * months, and a one-off amount is read from partialPaymentsMap. Both reduce the principal
     * directly. With shouldReduceEmi, any month with an extra payment recomputes the payment over
     * the months left; otherwise the payment stays level and the loan ends early.
     */
    public static LoanCalculationBean calculateLoanAmortizationForFixedVariable(double principalAmount, double yearlyInterest, int totalNumberOfMonths,
                                                                                double fixedInterestRate, int numberOfMonthsForFixedInterest,
                                                                                double partialPaymentPerMonth,
                                                                                int partialPaymentStartMonth, int partialPaymentEndMonth,
                                                                                int partialPaymentFrequencyInterval, Map<Integer, Double> partialPaymentsMap
            ,boolean shouldReduceEmi) {
        BigDecimal interest = BigDecimal.ZERO;
        BigDecimal premiumRepaymentAmount = BigDecimal.ZERO;
        BigDecimal loanBalance = new BigDecimal(principalAmount);
        BigDecimal totalInterestPaid = BigDecimal.ZERO;
        BigDecimal totalLoanAmount = BigDecimal.ZERO;
        // The with-extra-payment totals add up the simulated rows, while totalInterestPaid and
        // totalLoanAmount hold the planned figures with no extra payments; interestSaved is their
        // difference.
        BigDecimal totalInterestPaidWithExtraPayment = BigDecimal.ZERO;
        BigDecimal totalLoanAmountWithExtraPayment = BigDecimal.ZERO;
        BigDecimal partialPaymentAmount = BigDecimal.ZERO;
        LoanCalculationBean loanCalculationBean = new LoanCalculationBean();
        Map<Integer, LoanAmortizationDetailsBean> loanAmortizationMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();
        Set<Integer> partialPaymentMonthSet = new HashSet<>();
        // Marks a month with a recurring extra payment so that the reduce-payment step can see it;
        // it is cleared at the end of each month.
        boolean partialPaymentThisMonth =false;

        // A non-positive principal returns a bean with nothing set.
        if(principalAmount <= 0) {
                return loanCalculationBean;
        }

        // The month of the last schedule row; the months saved are the term minus this value.
        int lastNumberOfMonth=0;

        boolean partialPaymentsAvailable = false;
        if(partialPaymentsMap != null && partialPaymentsMap.size() >0) {
            partialPaymentsAvailable = true;
        }

        boolean extraPaymentCalculationAvailable = false;
        // A recurring payment needs a start month of at least 1 that lies strictly inside the term
        // and a positive amount. An end of 0 means the last month and an interval of 0 means every
        // month. Example: start 3, end 0, interval 4 over 12 months gives months {3, 7, 11}.
        // Months past the term may enter the set, but the loops never reach them.
        if(partialPaymentStartMonth > 0 && totalNumberOfMonths > partialPaymentStartMonth && partialPaymentPerMonth >0 ) {
            extraPaymentCalculationAvailable = true;
            partialPaymentEndMonth = partialPaymentEndMonth == 0 ? totalNumberOfMonths : partialPaymentEndMonth;
            partialPaymentFrequencyInterval = partialPaymentFrequencyInterval == 0 ? 1 : partialPaymentFrequencyInterval;
            for(int i=partialPaymentStartMonth; i<=partialPaymentEndMonth;i+=partialPaymentFrequencyInterval){
                partialPaymentMonthSet.add(i);
            }
        }

        boolean applyFixedInterest = false;

        // The fixed phase applies only when it is shorter than the term and its rate differs from
        // yearlyInterest. Otherwise its length becomes 0, so the later phase starts at month 1; a
        // fixed phase covering the whole term gives that phase its rate.
        if (numberOfMonthsForFixedInterest > 0 && numberOfMonthsForFixedInterest < totalNumberOfMonths && fixedInterestRate != yearlyInterest) {
            applyFixedInterest = true;
        }else{
            if (numberOfMonthsForFixedInterest > 0 && numberOfMonthsForFixedInterest >= totalNumberOfMonths) {
                yearlyInterest = fixedInterestRate;
            }
            numberOfMonthsForFixedInterest =0;
        }

        // Starting balance for the planned figures of the second phase, not for the simulated
        // rows.
        BigDecimal variableLoanBalance;

        if (applyFixedInterest) {

            // The fixed-rate payment is sized as if the fixed rate ran for the whole term, and the
            // fixed phase's planned payment and interest are taken over its months only.
            BigDecimal emiFixedRate = calculateEMI(loanBalance.doubleValue(), fixedInterestRate, totalNumberOfMonths);
            BigDecimal fixedInterestTotalLoanAmount = emiFixedRate.multiply(new BigDecimal(numberOfMonthsForFixedInterest));
            BigDecimal fixedInterestTotalInterest = calculateEmiInterest(loanBalance,fixedInterestRate,totalNumberOfMonths,emiFixedRate,numberOfMonthsForFixedInterest);

            totalLoanAmount = totalLoanAmount.add(fixedInterestTotalLoanAmount);
            totalInterestPaid = totalInterestPaid.add(fixedInterestTotalInterest);

            // balance left for the variable rate period when the fixed period is paid as planned
            variableLoanBalance = loanBalance.subtract(fixedInterestTotalLoanAmount.subtract(fixedInterestTotalInterest));

            // In the loop this rate is rounded to 6 places before multiplying, e.g. 5% yearly
            // becomes 0.004167, whereas the second phase multiplies by the unrounded rate.
            double monthlyFixedInterest = fixedInterestRate / 100 / 12;
            BigDecimal counterWithFixedInterest = new BigDecimal(1);

            loanCalculationBean.setFixedRateEmi(emiFixedRate);
            loanCalculationBean.setFixedRateYearlyPayment(emiFixedRate.multiply(new BigDecimal(12)));
            loanCalculationBean.setFixedRatePrincipalPaid(fixedInterestTotalLoanAmount.subtract(fixedInterestTotalInterest));
            loanCalculationBean.setFixedRateTotalInterest(fixedInterestTotalInterest);

            while (counterWithFixedInterest.doubleValue() <= numberOfMonthsForFixedInterest) {

                interest = loanBalance.multiply(new BigDecimal(monthlyFixedInterest).setScale(6,RoundingMode.HALF_UP)).setScale(6,RoundingMode.HALF_UP);
                // Principal repaid is the payment minus this month's interest; extra payments are
                // added to both the principal part and the payment below.
                premiumRepaymentAmount = emiFixedRate.subtract(interest);
                BigDecimal emiAmount = emiFixedRate;

                // Only months in the set get the recurring amount, and the flag records it for the
                // reduce-payment step.
                if (extraPaymentCalculationAvailable && counterWithFixedInterest.intValue() >= partialPaymentStartMonth && counterWithFixedInterest.intValue() <=partialPaymentEndMonth) {
                    if(partialPaymentMonthSet.contains(counterWithFixedInterest.intValue())) {
                        premiumRepaymentAmount = premiumRepaymentAmount.add(new BigDecimal(partialPaymentPerMonth));
                        emiAmount = emiAmount.add(new BigDecimal(partialPaymentPerMonth));
                        partialPaymentThisMonth =true;
                    }
                }

                // A one-off amount adds to any recurring amount in the same month, and
                // partialPaymentAmount keeps it until the reduce-payment check.
                if(partialPaymentsAvailable && partialPaymentsMap.containsKey(counterWithFixedInterest.intValue())) {
                    partialPaymentAmount = new BigDecimal(partialPaymentsMap.get(counterWithFixedInterest.intValue()));
                    premiumRepaymentAmount = premiumRepaymentAmount.add(partialPaymentAmount);
                    emiAmount = emiAmount.add(partialPaymentAmount);
                }

                // In the last payment the principal part would overshoot, so the payment becomes
                // interest plus the balance, leaving exactly zero. Example: balance 50 and
                // interest 0.50 give a payment of 50.50.
                if(loanBalance.doubleValue() < premiumRepaymentAmount.doubleValue()){
                    emiAmount = interest.add(loanBalance);
                    premiumRepaymentAmount = loanBalance;
                }
                // Every month's interest and payment add to the with-extra-payment totals.
                totalInterestPaidWithExtraPayment = totalInterestPaidWithExtraPayment.add(interest);
                totalLoanAmountWithExtraPayment = totalLoanAmountWithExtraPayment.add(emiAmount);
                loanBalance = loanBalance.subtract(premiumRepaymentAmount);
                LoanAmortizationDetailsBean loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();

                loanAmortizationDetailsBean.setMonthlyPayment(emiAmount);
                loanAmortizationDetailsBean.setMonthlyInterest(interest);
                loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
                loanAmortizationDetailsBean.setLoanBalance(loanBalance);
                // The TreeMap keeps the rows in ascending month order; both phases write into it,
                // the second phase using the month numbers after the fixed phase.
                loanAmortizationMap.put(counterWithFixedInterest.intValue(), loanAmortizationDetailsBean);


                // On payoff the loop stops at once, so later months have no rows.
                if (loanBalance.doubleValue() <= 0) {
                    lastNumberOfMonth = counterWithFixedInterest.intValue();
                    break;
                }

                // A lower payment is computed over the months still left at the fixed rate from
                // the reduced balance. It only affects the rest of the fixed phase, since the
                // second phase sizes its own payment.
                if(shouldReduceEmi && (partialPaymentAmount.doubleValue() >0 || partialPaymentThisMonth)) {
                    int tempLoanMonths = totalNumberOfMonths - counterWithFixedInterest.intValue();
                    emiFixedRate = calculateEMI(loanBalance.doubleValue(), fixedInterestRate, tempLoanMonths);
                }

                // The reset comes after the reduce-payment check so that the check still sees this
                // month's extras.
                lastNumberOfMonth = counterWithFixedInterest.intValue();
                counterWithFixedInterest = counterWithFixedInterest.add(new BigDecimal(1));
                partialPaymentAmount = BigDecimal.ZERO;
                partialPaymentThisMonth = false;

            }

        } else {
            // With no fixed phase, the planned and simulated second phases both start from the
            // full principal.
            variableLoanBalance = new BigDecimal(principalAmount);
        }

        BigDecimal counter = new BigDecimal(1);
        // The second phase continues the month numbering, starting at month 1 when there is no
        // fixed phase.
        counter = new BigDecimal(numberOfMonthsForFixedInterest + 1);

        // yearlyInterest may already have been replaced by the fixed rate when the fixed phase
        // covered the whole term.
        double monthlyInterest = yearlyInterest;
        monthlyInterest = monthlyInterest / 100 / 12;

        int tempLoanMonths = totalNumberOfMonths - numberOfMonthsForFixedInterest;
        // The published payment and interest for the second phase use the planned balance, so
        // extra payments in the fixed phase don't change them.
        BigDecimal emi = calculateEMI(variableLoanBalance.doubleValue(), yearlyInterest, tempLoanMonths);
        BigDecimal yearlyPayment = emi.multiply(new BigDecimal(12));
        BigDecimal totalInterestAmount = calculateEmiInterest(variableLoanBalance,yearlyInterest,tempLoanMonths,emi,tempLoanMonths);
        BigDecimal totalLoanAmountForVariableInterest = BigDecimal.ZERO;

        // Zero months remain only when the term itself is 0; then the planned total is just the
        // balance.
        if(tempLoanMonths>0) {
            totalLoanAmountForVariableInterest = emi.multiply(new BigDecimal(tempLoanMonths));
        } else {
            totalLoanAmountForVariableInterest = variableLoanBalance;
        }

        loanCalculationBean.setVariableRateEmi(emi);
        loanCalculationBean.setVariableRateTotalInterest(totalInterestAmount);
        loanCalculationBean.setVariableRateYearlyPayment(yearlyPayment);

        BigDecimal reduceEmi = emi;
        // The payment actually used in the rows is sized on the simulated balance, which reflects
        // the fixed phase's extra payments. With no fixed phase it equals emi, since both are
        // computed from the same principal.
        reduceEmi = calculateEMI(loanBalance.doubleValue(),yearlyInterest,tempLoanMonths);

        // If the fixed phase already paid the loan off, this loop does not run, and
        // lastNumberOfMonth stays the payoff month.
        while (counter.intValue() <= totalNumberOfMonths && loanBalance.doubleValue() > 0) {
            // The interest is rounded to 6 places each month, so the row totals can differ
            // slightly from the planned totals.
            interest = loanBalance.multiply(new BigDecimal(monthlyInterest)).setScale(6,RoundingMode.HALF_UP);
            premiumRepaymentAmount = reduceEmi.subtract(interest);
            BigDecimal emiAmount = reduceEmi;

            // Recurring and one-off extras work exactly as in the fixed phase.
            if (extraPaymentCalculationAvailable && counter.intValue() >= partialPaymentStartMonth && counter.intValue() <= partialPaymentEndMonth) {
                if(partialPaymentMonthSet.contains(counter.intValue())) {
                    premiumRepaymentAmount = premiumRepaymentAmount.add(new BigDecimal(partialPaymentPerMonth));
                    emiAmount = emiAmount.add(new BigDecimal(partialPaymentPerMonth));
                    partialPaymentThisMonth =true;
                }
            }

            if(partialPaymentsAvailable && partialPaymentsMap.containsKey(counter.intValue())) {
                partialPaymentAmount = new BigDecimal(partialPaymentsMap.get(counter.intValue()));
                premiumRepaymentAmount = premiumRepaymentAmount.add(partialPaymentAmount);
                emiAmount = emiAmount.add(partialPaymentAmount);
            }

            // The last payment is capped to interest plus the balance, as in the fixed phase.
            if(loanBalance.doubleValue() < premiumRepaymentAmount.doubleValue()){
                emiAmount = interest.add(loanBalance);
                premiumRepaymentAmount = loanBalance;
            }
            totalInterestPaidWithExtraPayment = totalInterestPaidWithExtraPayment.add(interest);
            totalLoanAmountWithExtraPayment = totalLoanAmountWithExtraPayment.add(emiAmount);

            loanBalance = loanBalance.subtract(premiumRepaymentAmount);

            LoanAmortizationDetailsBean loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();

            loanAmortizationDetailsBean.setMonthlyPayment(emiAmount);
            loanAmortizationDetailsBean.setMonthlyInterest(interest);
            loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
            loanAmortizationDetailsBean.setLoanBalance(loanBalance);
            loanAmortizationMap.put(counter.intValue(), loanAmortizationDetailsBean);


            // On payoff, lastNumberOfMonth is the payoff month and no further rows are written.
            if (loanBalance.doubleValue() <= 0) {
                lastNumberOfMonth = counter.intValue();
                break;
            }

            // The payment is re-sized over the months still left, e.g. an extra payment in month 4
            // of 12 spreads the remaining balance over 8 months. reducedEmiAmount reports the last
            // value computed.
            if(shouldReduceEmi && (partialPaymentAmount.doubleValue() >0 || partialPaymentThisMonth)) {
                int reduceMonths = totalNumberOfMonths - counter.intValue();
                reduceEmi = calculateEMI(loanBalance.doubleValue(), yearlyInterest, reduceMonths);
            }

            lastNumberOfMonth = counter.intValue();
            counter = counter.add(new BigDecimal(1));
            partialPaymentAmount = BigDecimal.ZERO;
            partialPaymentThisMonth = false;
        }

        // The plain totals are planned figures: fixed-phase planned plus second-phase planned.
        BigDecimal totalInterest = totalInterestPaid.add(totalInterestAmount);
        BigDecimal totalPayment = totalLoanAmount.add(totalLoanAmountForVariableInterest);
        // interestSaved is the planned total interest minus the interest of the scheduled months,
        // rounded to 2 places.
        BigDecimal interestSaved = totalInterest.subtract(totalInterestPaidWithExtraPayment).setScale(2,RoundingMode.HALF_UP);
        loanCalculationBean.setLastPaymentMonthCounter(lastNumberOfMonth);
        loanCalculationBean.setTotalPayment(totalPayment);
        loanCalculationBean.setTotalInterest(totalInterest);
        loanCalculationBean.setPrincipalAmount(new BigDecimal(principalAmount));
        loanCalculationBean.setTotalInterestWithExtraPayment(totalInterestPaidWithExtraPayment);
        // Only the payment total is rounded to 2 places; the interest total keeps the scale of its
        // sum.
        loanCalculationBean.setTotalPaymentWithExtraPayment(totalLoanAmountWithExtraPayment.setScale(2,RoundingMode.HALF_UP));
        loanCalculationBean.setInterestSaved(interestSaved);
        loanCalculationBean.setScheduleMap(loanAmortizationMap);
        loanCalculationBean.setPartialPayments(partialPaymentsAvailable);
        // The initial-calculation flag is true only when a separate fixed phase ran.
        loanCalculationBean.setInitialCalculation(applyFixedInterest);
        loanCalculationBean.setEmi(emi);
        loanCalculationBean.setYearlyPayment(yearlyPayment);
        loanCalculationBean.setReducedEmiAmount(reduceEmi);
        // Yearly payment as a percentage of principal. Example: 1066.185468 / 1000 becomes
        // 1.066185 at 6 places, times 100 gives 106.62.
        loanCalculationBean.setMortgageConstant(yearlyPayment.divide(new BigDecimal(principalAmount), 6, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP));
        loanCalculationBean.setExtraPaymentCalculation(extraPaymentCalculationAvailable);
        // Example: a loan paid off in month 10 of 12 reports 2 months saved.
        loanCalculationBean.setLoanTermReducedMonths(totalNumberOfMonths-lastNumberOfMonth);
        return loanCalculationBean;
    }




    /**
     * The original loan runs for graceMonths months, then its balance is refinanced at
     * refinanceInterestRate for refinanceNumberOfMonths months.
     */
    public static LoanCalculationBean calculateRefinanceAmortization(double principalAmount, double yearlyInterest, int totalNumberOfMonths, double refinanceInterestRate,
                                                                     int refinanceNumberOfMonths, int graceMonths, double partialPayment, double partialPaymentDiscountPer) {

        LoanCalculationBean loanCalculationBean = new LoanCalculationBean();
        BigDecimal originalPrincipalAmount = new BigDecimal(principalAmount);
        BigDecimal loanBalance = new BigDecimal(principalAmount);
        BigDecimal partialPaymentAmount = BigDecimal.ZERO;
        BigDecimal interestPaidBeforeRefinance = BigDecimal.ZERO;
        BigDecimal principalPaidBeforeRefinance = BigDecimal.ZERO;
        BigDecimal remainingPrincipalBeforeRefinance = BigDecimal.ZERO;
        BigDecimal remainingInterestBeforeRefinance = BigDecimal.ZERO;

        BigDecimal refinanceEmi = BigDecimal.ZERO;
        BigDecimal refinanceYearlyPayment = BigDecimal.ZERO;
        BigDecimal refinanceTotalPayment = BigDecimal.ZERO;
        BigDecimal refinanceTotalInterest = BigDecimal.ZERO;

        Map<Integer, LoanAmortizationDetailsBean> loanAmortizationMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();

        // The effective special payment is the payment less the discount percent, e.g. 10000 with
        // 2% gives 9800. The effective amount reduces the principal, while the full amount is
        // recorded as paid in the first refinance month.
        if (partialPayment > 0) {
            if (partialPaymentDiscountPer > 0) {
                double partialPaymentDiscount = 100 - partialPaymentDiscountPer;
                partialPaymentAmount = new BigDecimal(partialPayment).multiply(new BigDecimal(partialPaymentDiscount / 100)).setScale(6,RoundingMode.HALF_UP);
            } else {
                partialPaymentAmount = new BigDecimal(partialPayment);
            }
        }

        // Planned figures for the original loan over its whole term.
        BigDecimal emi = calculateEMI(loanBalance.doubleValue(), yearlyInterest, totalNumberOfMonths);
        BigDecimal yearlyPayment = emi.multiply(new BigDecimal(12));
        BigDecimal totalPayment = emi.multiply(new BigDecimal(totalNumberOfMonths));
        BigDecimal totalInterestAmount = BigDecimal.ZERO;
        totalInterestAmount = calculateEmiInterest(loanBalance,yearlyInterest,totalNumberOfMonths,emi,totalNumberOfMonths);

        BigDecimal interest = BigDecimal.ZERO;
        BigDecimal premiumRepaymentAmount = BigDecimal.ZERO;

        BigDecimal totalInterestPaid = BigDecimal.ZERO;
        BigDecimal totalLoanAmount = BigDecimal.ZERO;

        // Planned payment and interest for the grace months; principal paid and remaining
        // principal and interest follow from them.
        BigDecimal totalPaymentBeforeRefinance = emi.multiply(new BigDecimal(graceMonths));
        interestPaidBeforeRefinance = calculateEmiInterest(loanBalance,yearlyInterest,totalNumberOfMonths,emi,graceMonths);
        principalPaidBeforeRefinance = totalPaymentBeforeRefinance.subtract(interestPaidBeforeRefinance);
        remainingPrincipalBeforeRefinance = loanBalance.subtract(principalPaidBeforeRefinance);
        remainingInterestBeforeRefinance = totalInterestAmount.subtract(interestPaidBeforeRefinance);

        loanCalculationBean.setEmi(emi);
        loanCalculationBean.setYearlyPayment(yearlyPayment);
        loanCalculationBean.setTotalPayment(totalPayment);
        loanCalculationBean.setTotalInterest(totalInterestAmount);

        loanCalculationBean.setInterestPaid(interestPaidBeforeRefinance);
        loanCalculationBean.setRemainingInterestToPay(remainingInterestBeforeRefinance);

        loanCalculationBean.setPrincipalPaid(principalPaidBeforeRefinance);
        loanCalculationBean.setRemainingPrincipalToPay(remainingPrincipalBeforeRefinance);

        // Running totals start from the planned grace figures, not from the simulated grace rows.
        totalInterestPaid = totalInterestPaid.add(interestPaidBeforeRefinance);
        totalLoanAmount = totalLoanAmount.add(totalPaymentBeforeRefinance);

        double monthlyInterest = yearlyInterest / 100 / 12;

        BigDecimal monthCounter = new BigDecimal(1);
        // Grace months are simulated at the original rate with no cap on the last payment, so the
        // balance can go below zero before the loop stops.
        while (monthCounter.intValue() <= graceMonths) {
            interest = loanBalance.multiply(new BigDecimal(monthlyInterest)).setScale(6,RoundingMode.HALF_UP);
            premiumRepaymentAmount = emi.subtract(interest);
            loanBalance = loanBalance.subtract(premiumRepaymentAmount);

            LoanAmortizationDetailsBean loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();

            loanAmortizationDetailsBean.setMonthlyPayment(emi);
            loanAmortizationDetailsBean.setMonthlyInterest(interest);
            loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
            loanAmortizationDetailsBean.setLoanBalance(loanBalance);
            loanAmortizationMap.put(monthCounter.intValue(), loanAmortizationDetailsBean);

            if (loanBalance.doubleValue() <= 0) {
                break;
            }
            monthCounter = monthCounter.add(new BigDecimal(1));
        }

        // from here on the refinance rate applies
        monthlyInterest = refinanceInterestRate;
        monthlyInterest = monthlyInterest / 100 / 12;

        // The refinance figures are planned on the simulated balance left after the grace months.
        refinanceEmi = calculateEMI( loanBalance.doubleValue(), refinanceInterestRate, refinanceNumberOfMonths);
        refinanceYearlyPayment = refinanceEmi.multiply(new BigDecimal(12));
        refinanceTotalPayment = refinanceEmi.multiply(new BigDecimal(refinanceNumberOfMonths));
        refinanceTotalInterest = calculateEmiInterest(loanBalance,refinanceInterestRate,refinanceNumberOfMonths,refinanceEmi,refinanceNumberOfMonths);

        loanCalculationBean.setRefinanceNewEmi(refinanceEmi);
        loanCalculationBean.setRefinanceNewYearlyPayment(refinanceYearlyPayment);
        loanCalculationBean.setRefinanceNewTotalInterest(refinanceTotalInterest);
        loanCalculationBean.setRefinanceNewTotalPayment(refinanceTotalPayment);

        BigDecimal combinedTotalInterest = interestPaidBeforeRefinance.add(refinanceTotalInterest);
        BigDecimal combinedTotalPayment = totalPaymentBeforeRefinance.add(refinanceTotalPayment);

        // Positive when the new loan costs less interest than the original loan still had to run;
        // negative when it costs more.
        BigDecimal refinanceInterestSaved = remainingInterestBeforeRefinance.subtract(refinanceTotalInterest) ;

        loanCalculationBean.setCombinedTotalInterest(combinedTotalInterest);
        loanCalculationBean.setCombinedTotalPayment(combinedTotalPayment);
        loanCalculationBean.setRefinanceInterestSaved(refinanceInterestSaved);

        BigDecimal loanEmiAfterGrace = BigDecimal.ZERO;
        // Refinance rows continue the month numbering after the grace months.
        monthCounter = new BigDecimal(graceMonths + 1);

        // with a special payment the refinanced loan starts from the remaining principal reduced by that payment,
        // otherwise from the balance left after the grace months
        BigDecimal reduceBalance = loanBalance;

        // The reduced start uses the planned remaining principal, not the simulated balance, minus
        // the effective payment.
        if(partialPayment >0 && partialPaymentAmount.doubleValue() > 0) {
            reduceBalance = remainingPrincipalBeforeRefinance.subtract(partialPaymentAmount);
        }



        // The refinance payment is re-sized on the starting balance actually used in the rows.
        loanEmiAfterGrace = calculateEMI( reduceBalance.doubleValue(), refinanceInterestRate, refinanceNumberOfMonths);

        int firstRefinanceMonth = graceMonths + 1;

        while (monthCounter.intValue() <= graceMonths + refinanceNumberOfMonths) {

            // The interest here is not rounded, unlike the grace rows.
            interest = reduceBalance.multiply(new BigDecimal(monthlyInterest));
            premiumRepaymentAmount = loanEmiAfterGrace.subtract(interest);
            BigDecimal emiAmount = loanEmiAfterGrace;
            // The balance is reduced before the special payment is added, because the starting
            // balance already excludes it; the first row shows it in the principal part (effective
            // amount) and in the payment (full amount).
            reduceBalance = reduceBalance.subtract(premiumRepaymentAmount);

            if (monthCounter.intValue() == firstRefinanceMonth) {
                premiumRepaymentAmount = premiumRepaymentAmount.add(partialPaymentAmount);
                emiAmount = emiAmount.add(new BigDecimal(partialPayment));
            }

            totalInterestPaid = totalInterestPaid.add(interest);
            totalLoanAmount = totalLoanAmount.add(emiAmount);

            // A payment that overshoots leaves a negative balance, which is clamped to zero before
            // the row is stored.
            if(reduceBalance.doubleValue()  < 0) {
                reduceBalance = BigDecimal.ZERO;
            }
            LoanAmortizationDetailsBean loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
            loanAmortizationDetailsBean.setMonthlyPayment(emiAmount);
            loanAmortizationDetailsBean.setMonthlyInterest(interest);
            loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
            loanAmortizationDetailsBean.setLoanBalance(reduceBalance);
            loanAmortizationMap.put(monthCounter.intValue(), loanAmortizationDetailsBean);

            if (reduceBalance.doubleValue() <= 0) {
                break;
            }
            monthCounter = monthCounter.add(new BigDecimal(1));

        }

        // Saved interest is the planned combined interest minus the total of the planned grace
        // interest and the simulated refinance interest.
        loanCalculationBean.setInterestSaved(combinedTotalInterest.subtract(totalInterestPaid));
        loanCalculationBean.setTotalPaymentWithExtraPayment(totalLoanAmount);
        loanCalculationBean.setTotalInterestWithExtraPayment(totalInterestPaid);

        loanCalculationBean.setPartialPayments(partialPayment > 0 ? true : false);
        loanCalculationBean.setRefinancePartialPaymentEffectiveAmount(partialPaymentAmount);

        loanCalculationBean.setScheduleMap(loanAmortizationMap);
        loanCalculationBean.setPrincipalAmount(originalPrincipalAmount);

        // The refinance flag needs at least one grace month, and both the rate and the term must
        // differ from the original.
        if(graceMonths>0 && yearlyInterest != refinanceInterestRate && totalNumberOfMonths != refinanceNumberOfMonths) {
            loanCalculationBean.setRefinanceMortgage(true);
        }
        return loanCalculationBean;
    }

    /**
     * Finds the principal that the installment repays, then builds numberOfMonths rows, each paying
     * the full installment.
     */
    public static LoanCalculationBean calculatePrincipal(double mortgageInstallment,  double yearlyInterest, int numberOfMonths) {

        LoanCalculationBean loanCalculationBean = new LoanCalculationBean();

        // The principal comes from the inverse annuity formula, rounded to 2 places, e.g. 88.85 at
        // 12% over 12 months gives 1000.01.
        BigDecimal principalAmount = calculatePrincipalAmount(mortgageInstallment,yearlyInterest,numberOfMonths);
        BigDecimal yearlyPayment = new BigDecimal(mortgageInstallment * 12).setScale(2, RoundingMode.HALF_UP);
        // Example: 12 × 88.85 = 1066.20, so the interest is 1066.20 − 1000.01 = 66.19.
        BigDecimal totalPayment = new BigDecimal(numberOfMonths * mortgageInstallment).setScale(2, RoundingMode.HALF_UP);
        BigDecimal totalInterest = totalPayment.subtract(principalAmount);
        // The ratio is taken to 4 places and then multiplied by 100, e.g. 1.0662 becomes 106.6200.
        // divide throws ArithmeticException when the principal is 0.00, as with a zero
        // installment.
        BigDecimal mortgageConstant = yearlyPayment.divide(principalAmount, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));

        double principalAmt = principalAmount.doubleValue();
        BigDecimal bal = new BigDecimal(principalAmt);

        Map<Integer, LoanAmortizationDetailsBean> loanAmortizationMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();

        BigDecimal interest = BigDecimal.ZERO;
        BigDecimal premiumRepaymentAmount = BigDecimal.ZERO;

        double monthlyInterest = yearlyInterest;
        monthlyInterest = monthlyInterest / 100 / 12;


        // Exactly numberOfMonths rows are written, each paying the full installment; only the
        // balance is kept from going below zero.
        for (int ii = 1; ii <= numberOfMonths; ii++) {

            interest = bal.multiply(new BigDecimal(monthlyInterest)).setScale(6,RoundingMode.HALF_UP);
            premiumRepaymentAmount = new BigDecimal(mortgageInstallment).subtract(interest);
            bal = bal.subtract(premiumRepaymentAmount);

            // Rounding can leave a tiny negative balance in the last month, which is shown as zero
            // instead.
            if (bal.doubleValue() < BigDecimal.ZERO.doubleValue()) {
                bal = BigDecimal.ZERO;
            }

            LoanAmortizationDetailsBean loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();

            loanAmortizationDetailsBean.setMonthlyPayment(new BigDecimal(mortgageInstallment));
            loanAmortizationDetailsBean.setMonthlyInterest(interest);
            loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
            loanAmortizationDetailsBean.setLoanBalance(bal);
            loanAmortizationMap.put(ii, loanAmortizationDetailsBean);

        }

        loanCalculationBean.setPrincipalAmount(principalAmount);
        loanCalculationBean.setEmi(new BigDecimal(mortgageInstallment));
        loanCalculationBean.setYearlyPayment(yearlyPayment);
        loanCalculationBean.setTotalPayment(totalPayment);
        loanCalculationBean.setTotalInterest(totalInterest);
        loanCalculationBean.setMortgageConstant(mortgageConstant);
        loanCalculationBean.setScheduleMap(loanAmortizationMap);

        return loanCalculationBean;
    }
}
