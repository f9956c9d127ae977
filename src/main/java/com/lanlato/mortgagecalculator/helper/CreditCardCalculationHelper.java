package com.lanlato.mortgagecalculator.helper;

import com.lanlato.mortgagecalculator.bean.LoanAmortizationDetailsBean;
import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.utils.AdvancedLoanUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.TreeMap;

public class CreditCardCalculationHelper {

	/**
	 * Builds a fixed-payment schedule where every row pays the same emi. The schedule multiplies
	 * interestRate directly by the balance, so it treats it as a per-period fraction.
	 */
	public static LoanCalculationBean calculateEMI(double loanAmount, double interestRate, int numberOfPayments) {
		LoanCalculationBean bean;

		Map<Integer, LoanAmortizationDetailsBean> scheduleMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();

		bean = new LoanCalculationBean();

		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511151231257827...
		BigDecimal totalLoanAmount = new BigDecimal(loanAmount);
		BigDecimal toBePaidLoanAmount = new BigDecimal(loanAmount);

		// For a zero or negative amount, the bean is returned with no fields and no schedule set.
		if (loanAmount <= 0) {
			return bean;
		}

		// Calculating EMI:
		BigDecimal emi = AdvancedLoanUtils.calculateEMI(loanAmount, interestRate, numberOfPayments);
		// The yearly payment is always emi × 12, whatever numberOfPayments is.
		BigDecimal eachYearPayment = emi.multiply(new BigDecimal(12));

		//Total amount to be paid = emi * numberOfPayments
		BigDecimal totalAmountToBePaid = emi.multiply(new BigDecimal(numberOfPayments));

		//Total interest = total amount to be paid - total loan amount
		BigDecimal totalInterestToBePaid = totalAmountToBePaid.subtract(totalLoanAmount);

		bean.setPrincipalAmount(totalLoanAmount);
		bean.setEmi(emi);
		bean.setYearlyPayment(eachYearPayment);
		bean.setTotalInterest(totalInterestToBePaid);
		bean.setTotalPayment(totalAmountToBePaid);

		LoanAmortizationDetailsBean loanAmortizationDetailsBean;
		// Monthly Interest
		BigDecimal monthlyInterest;
		// Premium Amount to be repayed to bank.
		BigDecimal premiumRepaymentAmount;
		// Calculating the new loan balance
		BigDecimal newLoanBalance;

		// Schedule keys run from 1 to numberOfPayments. With zero payments the map is empty, but
		// the totals above are still set.
		for (int i = 1; i <= numberOfPayments; i++) {

			// Monthly Interest
			monthlyInterest = toBePaidLoanAmount.multiply(new BigDecimal(interestRate)).setScale(6,
					RoundingMode.HALF_UP);
			// Premium Repayment amount
			premiumRepaymentAmount = emi.subtract(monthlyInterest);
			// Calculating the new loan balance
			toBePaidLoanAmount = toBePaidLoanAmount.subtract(premiumRepaymentAmount);

			// Rounding can push the final balance below zero, so it is clamped to zero. That row's
			// principal is left unchanged.
			if (toBePaidLoanAmount.doubleValue() <= 0d) {
				toBePaidLoanAmount = BigDecimal.ZERO;
			}
			newLoanBalance = toBePaidLoanAmount;

			loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
			loanAmortizationDetailsBean.setMonthlyPayment(emi);
			loanAmortizationDetailsBean.setMonthlyInterest(monthlyInterest);
			loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
			loanAmortizationDetailsBean.setLoanBalance(newLoanBalance);

			scheduleMap.put(i, loanAmortizationDetailsBean);
		}

		bean.setScheduleMap(scheduleMap);

		return bean;
	}


    /**
     * Builds a payoff schedule with a variable number of months. Each month's payment is balance ×
     * balanceRepaymentRate plus the fee, capped at the balance plus that month's interest. Example:
     * a balance of 1000 at 12% a year gives interest of 10; with balanceRepaymentRate 0.03 and a fee
     * of 5, the payment is 35, principal is 25 and the new balance is 975.
     */
    public static LoanCalculationBean calculateMonthlyRepayments(double loanAmount, double annualInterestRate,
                                                                 double balanceRepaymentRate, double monthlySubscriptionFee) {

        LoanCalculationBean bean;

        BigDecimal totalLoanAmount = new BigDecimal(loanAmount);
        BigDecimal toBePaidLoanAmount = new BigDecimal(loanAmount);
        Map<Integer, LoanAmortizationDetailsBean> scheduleMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();

        BigDecimal totalInterestToBePaid = BigDecimal.ZERO;
        BigDecimal totalAmountToBePaid = BigDecimal.ZERO;
        LoanAmortizationDetailsBean loanAmortizationDetailsBean;
        //Monthly Repayment
        BigDecimal monthlyRepayment;
        // Monthly Interest
        BigDecimal monthlyInterest;
        // Premium Amount to be repayed to bank.
        BigDecimal premiumRepaymentAmount;

        //Monthly Interest Rate
        double monthlyInterestRate = (annualInterestRate / 100 / 12);

        // The reported monthly and yearly payments come from the fee alone: a fee of 5 gives a
        // yearly figure of 60.000.
        BigDecimal monthlyPayment = new BigDecimal(monthlySubscriptionFee);
        BigDecimal eachYearPayment = monthlyPayment.multiply(new BigDecimal(12)).setScale(3, RoundingMode.HALF_UP);

        int monthCount = 0;
        // Each payment must exceed that month's interest. If it does not, the balance never falls,
        // so null is returned instead of a schedule that never ends.
        while (toBePaidLoanAmount.doubleValue() > 0) {
            ++monthCount;

            // Monthly Interest
            monthlyInterest = toBePaidLoanAmount.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, RoundingMode.HALF_UP);

            monthlyRepayment = (toBePaidLoanAmount.multiply(new BigDecimal(balanceRepaymentRate))).setScale(6, RoundingMode.HALF_UP).add(new BigDecimal(monthlySubscriptionFee));

            // Premium Repayment amount : Interest Rate should not be included
            // Total repayment amount = principal repayment amount + monthly interest
            if (toBePaidLoanAmount.add(monthlyInterest).compareTo(monthlyRepayment) < 1) {
                // compareTo(...) < 1 means "at most". When the balance plus interest fits within
                // the payment, this is the last month: it pays exactly that sum and clears the
                // whole balance.
                monthlyRepayment = toBePaidLoanAmount.add(monthlyInterest);
                premiumRepaymentAmount = toBePaidLoanAmount;
            } else {
                premiumRepaymentAmount = monthlyRepayment.subtract(monthlyInterest);
            }
            if (premiumRepaymentAmount.signum() <= 0) {
                return null;
            }

            totalInterestToBePaid = totalInterestToBePaid.add(monthlyInterest);

            // Totals add up the payments actually made, including the capped final one.
            totalAmountToBePaid = totalAmountToBePaid.add(monthlyRepayment);

            // Calculating the new loan balance
            // New Loan Balance = Loan balance - premium repayment amount.
            toBePaidLoanAmount = toBePaidLoanAmount.subtract(premiumRepaymentAmount);

            // Clamped at zero so the loop can end on a balance that rounding left slightly
            // negative.
            if (toBePaidLoanAmount.doubleValue() <= 0d) {
                toBePaidLoanAmount = BigDecimal.ZERO;
            }
            loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
            loanAmortizationDetailsBean.setMonthlyPayment(monthlyRepayment);
            loanAmortizationDetailsBean.setMonthlyInterest(monthlyInterest);
            loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
            loanAmortizationDetailsBean.setLoanBalance(toBePaidLoanAmount);

            scheduleMap.put(monthCount, loanAmortizationDetailsBean);
        }

        bean = new LoanCalculationBean();
        bean.setScheduleMap(scheduleMap);
        bean.setPrincipalAmount(totalLoanAmount);
        // Both monthlyPayment and emi report the fee, not the computed monthly payment.
        bean.setMonthlyPayment(new BigDecimal(monthlySubscriptionFee));
        bean.setEmi(new BigDecimal(monthlySubscriptionFee));
        bean.setYearlyPayment(eachYearPayment);
        bean.setTotalInterest(totalInterestToBePaid);
        bean.setTotalPayment(totalAmountToBePaid);

        bean.setInterestRate(annualInterestRate);
        bean.setTotalMonths(monthCount);
        // Example: 27 months splits into 2 years and 3 months.
        bean.setYears(monthCount / 12);
        bean.setMonths(monthCount % 12);

        return bean;
    }

    /**
     * Applies the same payment, cap and clamp rules as the four-argument version.
     */
    public static LoanCalculationBean calculateMonthlyRepayments(double loanAmount, double annualInterestRate,
                                                                 double balanceRepaymentRate, double monthlySubscriptionFee, double yearlySubscriptionFee) {

        LoanCalculationBean bean;

        BigDecimal totalLoanAmount = new BigDecimal(loanAmount);
        BigDecimal toBePaidLoanAmount = new BigDecimal(loanAmount);
        Map<Integer, LoanAmortizationDetailsBean> scheduleMap = new TreeMap<Integer, LoanAmortizationDetailsBean>();

        BigDecimal totalInterestToBePaid = BigDecimal.ZERO;
        BigDecimal totalAmountToBePaid = BigDecimal.ZERO;
        LoanAmortizationDetailsBean loanAmortizationDetailsBean;
        //Monthly Repayment
        BigDecimal monthlyRepayment;
        // Monthly Interest
        BigDecimal monthlyInterest;
        // Premium Amount to be repayed to bank.
        BigDecimal premiumRepaymentAmount;

        //Monthly Interest Rate
        double monthlyInterestRate = (annualInterestRate / 100 / 12);

        BigDecimal monthlyPayment = new BigDecimal(monthlySubscriptionFee);
        BigDecimal eachYearPayment = monthlyPayment.multiply(new BigDecimal(12)).setScale(3, RoundingMode.HALF_UP);

        int monthCount = 0;
        while (toBePaidLoanAmount.doubleValue() > 0) {
            ++monthCount;

            // Monthly Interest
            monthlyInterest = toBePaidLoanAmount.multiply(new BigDecimal(monthlyInterestRate)).setScale(6, RoundingMode.HALF_UP);

            monthlyRepayment = (toBePaidLoanAmount.multiply(new BigDecimal(balanceRepaymentRate))).setScale(6, RoundingMode.HALF_UP).add(new BigDecimal(monthlySubscriptionFee));

            // Premium Repayment amount : Interest Rate should not be included
            // Total repayment amount = principal repayment amount + monthly interest
            if (toBePaidLoanAmount.add(monthlyInterest).compareTo(monthlyRepayment) < 1) {
                monthlyRepayment = toBePaidLoanAmount.add(monthlyInterest);
                premiumRepaymentAmount = toBePaidLoanAmount;
            } else {
                premiumRepaymentAmount = monthlyRepayment.subtract(monthlyInterest);
            }
            if (premiumRepaymentAmount.signum() <= 0) {
                return null;
            }

            totalInterestToBePaid = totalInterestToBePaid.add(monthlyInterest);

            totalAmountToBePaid = totalAmountToBePaid.add(monthlyRepayment);

            // Calculating the new loan balance
            // New Loan Balance = Loan balance - premium repayment amount.
            toBePaidLoanAmount = toBePaidLoanAmount.subtract(premiumRepaymentAmount);

            if (toBePaidLoanAmount.doubleValue() <= 0d) {
                toBePaidLoanAmount = BigDecimal.ZERO;
            }
            loanAmortizationDetailsBean = new LoanAmortizationDetailsBean();
            loanAmortizationDetailsBean.setMonthlyPayment(monthlyRepayment);
            loanAmortizationDetailsBean.setMonthlyInterest(monthlyInterest);
            loanAmortizationDetailsBean.setPremiumRepaymentAmount(premiumRepaymentAmount);
            loanAmortizationDetailsBean.setLoanBalance(toBePaidLoanAmount);

            scheduleMap.put(monthCount, loanAmortizationDetailsBean);
        }

        bean = new LoanCalculationBean();
        bean.setScheduleMap(scheduleMap);
        bean.setPrincipalAmount(totalLoanAmount);
        bean.setMonthlyPayment(new BigDecimal(monthlySubscriptionFee));
        bean.setEmi(new BigDecimal(monthlySubscriptionFee));
        bean.setYearlyPayment(eachYearPayment);
        bean.setTotalInterest(totalInterestToBePaid);
        bean.setTotalPayment(totalAmountToBePaid);

        bean.setInterestRate(annualInterestRate);
        bean.setTotalMonths(monthCount);
        bean.setYears(monthCount / 12);
        bean.setMonths(monthCount % 12);

        return bean;
    }

}
