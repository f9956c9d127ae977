/*
 * Serializable container for the outcome of an amortization run. It holds overall amounts as
 * BigDecimal, two flags for extra and partial payments, and a map from an Integer key to one
 * LoanAmortizationDetailsBean per scheduled payment. It performs no calculation: values are
 * whatever the producer sets. Unset BigDecimal and map fields stay null, the flags default to
 * false, and the counter defaults to 0.
 */
package com.lanlato.mortgagecalculator.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class LoanAmortizationBean implements Serializable {


    /**
     * A serialized instance can only be read back by a class with this same id, so the id must
     * stay in step with the field layout.
     */
    private static final long serialVersionUID = 1L;

    private BigDecimal totalPayment;
    private int lastPaymentMonthCounter;
    /**
     * Iteration order depends on the Map implementation the caller passes in; this class neither
     * sorts nor copies it.
     */
    private Map<Integer, LoanAmortizationDetailsBean> scheduleMap;
    /**
     * The fields carry an "is" prefix, but the accessors are isExtraPayments/setExtraPayments and
     * isPartialPayments/setPartialPayments. Bean tools that derive names from accessors therefore
     * see the properties "extraPayments" and "partialPayments".
     */
    private boolean isExtraPayments;
    private boolean isPartialPayments;

    private BigDecimal totalPaymentWithExtraPayment;
    private BigDecimal interestSaved;
    private BigDecimal totalInterestAmount;
    private BigDecimal totalPrincipalAmount;
    /**
     * Null until the producer sets it; nothing here derives it from the schedule or the other
     * totals.
     */
    private BigDecimal newEmi;

    public BigDecimal getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(BigDecimal totalPayment) {
        this.totalPayment = totalPayment;
    }

    public int getLastPaymentMonthCounter() {
        return lastPaymentMonthCounter;
    }

    public void setLastPaymentMonthCounter(int lastPaymentMonthCounter) {
        this.lastPaymentMonthCounter = lastPaymentMonthCounter;
    }

    public Map<Integer, LoanAmortizationDetailsBean> getScheduleMap() {
        return scheduleMap;
    }

    public void setScheduleMap(Map<Integer, LoanAmortizationDetailsBean> scheduleMap) {
        this.scheduleMap = scheduleMap;
    }

    public boolean isExtraPayments() {
        return isExtraPayments;
    }

    public void setExtraPayments(boolean isExtraPayments) {
        this.isExtraPayments = isExtraPayments;
    }


    public BigDecimal getTotalPaymentWithExtraPayment() {
        return totalPaymentWithExtraPayment;
    }

    public void setTotalPaymentWithExtraPayment(BigDecimal totalPaymentWithExtraPayment) {
        this.totalPaymentWithExtraPayment = totalPaymentWithExtraPayment;
    }

    public BigDecimal getInterestSaved() {
        return interestSaved;
    }

    public void setInterestSaved(BigDecimal interestSaved) {
        this.interestSaved = interestSaved;
    }

    public BigDecimal getTotalInterestAmount() {
        return totalInterestAmount;
    }

    public void setTotalInterestAmount(BigDecimal totalInterestAmount) {
        this.totalInterestAmount = totalInterestAmount;
    }

    public BigDecimal getTotalPrincipalAmount() {
        return totalPrincipalAmount;
    }

    public void setTotalPrincipalAmount(BigDecimal totalPrincipalAmount) {
        this.totalPrincipalAmount = totalPrincipalAmount;
    }

    public BigDecimal getNewEmi() {
        return newEmi;
    }

    public void setNewEmi(BigDecimal newEmi) {
        this.newEmi = newEmi;
    }

    public boolean isPartialPayments() {
        return isPartialPayments;
    }

    public void setPartialPayments(boolean partialPayments) {
        isPartialPayments = partialPayments;
    }

}
