/*
 * Serializable breakdown of one scheduled payment into payment, interest part, repayment part and
 * remaining balance, all as BigDecimal. It only stores values; nothing here makes the interest and
 * repayment parts add up to the payment.
 */
package com.lanlato.mortgagecalculator.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class LoanAmortizationDetailsBean implements Serializable {


    /**
     * Instances are serialized as values of LoanAmortizationBean's schedule map, so this class
     * must stay Serializable for that bean to serialize.
     */
    private static final long serialVersionUID = 1L;

    private BigDecimal monthlyPayment;
    private BigDecimal monthlyInterest;
    private BigDecimal premiumRepaymentAmount;
    private BigDecimal loanBalance;

    public BigDecimal getMonthlyPayment() {
        return monthlyPayment;
    }

    public void setMonthlyPayment(BigDecimal monthlyPayment) {
        this.monthlyPayment = monthlyPayment;
    }

    public BigDecimal getMonthlyInterest() {
        return monthlyInterest;
    }

    public void setMonthlyInterest(BigDecimal monthlyInterest) {
        this.monthlyInterest = monthlyInterest;
    }

    public BigDecimal getPremiumRepaymentAmount() {
        return premiumRepaymentAmount;
    }

    public void setPremiumRepaymentAmount(BigDecimal premiumRepaymentAmount) {
        this.premiumRepaymentAmount = premiumRepaymentAmount;
    }

    public BigDecimal getLoanBalance() {
        return loanBalance;
    }

    public void setLoanBalance(BigDecimal loanBalance) {
        this.loanBalance = loanBalance;
    }

}
