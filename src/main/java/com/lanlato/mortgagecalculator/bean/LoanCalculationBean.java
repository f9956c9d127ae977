/*
 * Carries the inputs and results of one mortgage calculation as private fields behind plain
 * getters and setters, for Jackson to write to or read from JSON and for Java serialization. No
 * method computes, validates or cross-checks anything: each setter stores one reference or
 * primitive and each getter returns it, so every derived figure must be filled in by whoever
 * builds the bean. Related fields such as months, years and totalMonths, or emi and
 * monthlyPayment, are stored independently and agree only if callers set them together. The
 * boolean flags and the two maps are carried the same way, and nothing in this class reads them.
 */
package com.lanlato.mortgagecalculator.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

/**
 * NON_DEFAULT on the class makes Jackson drop every property whose value equals that of a freshly
 * constructed bean, meaning null objects, 0 and 0.0 numbers and false flags. For example, with
 * only principalAmount set to 100000 and totalMonths to 360, the JSON holds just those two
 * properties and leaves out interestRate, which is still 0.0. A genuine zero rate or zero month
 * count therefore looks the same as an unset one to a JSON reader.
 */
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class LoanCalculationBean implements Serializable {
	
	// Regular mortgage EMI details
	private BigDecimal emi;
	/**
	 * Kept apart from emi, and neither setter touches the other field, so the output can show one
	 * filled and the other absent or different.
	 */
	private BigDecimal monthlyPayment;
	private BigDecimal yearlyPayment;
	private BigDecimal mortgageConstant;
	private BigDecimal totalPayment;
    private BigDecimal totalInterest;
    
    // principal details
    private BigDecimal principalAmount;
    /**
     * A double, unlike the BigDecimal money fields, so a rate carries binary floating-point
     * rounding (0.1 is not stored exactly). This class does no conversion between the two types.
     */
    private double interestRate;
    /**
     * totalMonths, months and years are three separate ints with no rule linking them here.
     * Setting years to 30, for example, leaves totalMonths at whatever it held, 0 by default,
     * which NON_DEFAULT then omits from the JSON.
     */
    private int totalMonths;
    private int months;
    private int years;

    // extra payment details
    private BigDecimal extraPaymentAmount;
    private BigDecimal lastMonthPaymentAmount;
    private int lastPaymentMonthCounter;
    private int loanTermReducedMonths;
    private int extraPaymentStartMonth;
    private int extraPaymentEndMonth;
    private int extraPaymentFrequency;
    private BigDecimal totalPaymentWithExtraPayment;
    private BigDecimal totalInterestWithExtraPayment;

    // reduced emi details
    private BigDecimal reducedEmiAmount;
    
    // partial payment details
    private BigDecimal totalPaymentWithPartialPayment;
    private BigDecimal totalInterestWithPartialPayment;
    
    // both extra payment & partial payment
    private BigDecimal totalPaymentWithExtraAndPartialPayment;
    private BigDecimal totalInterestWithExtraAndPartialPayment;
    
    // interest saved
    private BigDecimal interestSaved;
    
    // variable rate mortgage
    private double variableRate;
    /**
     * The variable-rate figures mirror the fixed-rate ones below, except that there is no
     * counterpart to fixedRatePrincipalPaid.
     */
    private BigDecimal variableRateEmi;
    private BigDecimal variableRateYearlyPayment;
    private BigDecimal variableRateTotalInterest;
    private int variableRateMonths;
    private int variableRateYears;
    private int variableRateTotalMonths;
    
    // fixed rate mortgage
    private double fixedRate;
    private BigDecimal fixedRateEmi;
    private BigDecimal fixedRateYearlyPayment;
    private BigDecimal fixedRateTotalInterest;
    private BigDecimal fixedRatePrincipalPaid;
    private int fixedRateMonths;
    private int fixedRateYears;
    private int fixedRateTotalMonths;
    
    // paid principal so far
    private BigDecimal principalPaid;
    
    // paid interest so far
    private BigDecimal interestPaid;
    
    // remaining interest to pay so far
    private BigDecimal remainingInterestToPay;
    
    // remaining principal to pay so far
    private BigDecimal remainingPrincipalToPay;
    
	// paid EMI months
    private int emiPaidMonths;
	
    // Refinance mortgage loan
    private double refinanceInterestRate;
    /**
     * The refinance term is held both as refinanceTotalMonths and as refinanceYears plus
     * refinanceMonths, with the same lack of linkage as the main term fields.
     */
    private int refinanceTotalMonths;
    private int refinanceYears;
    private int refinanceMonths;
    private BigDecimal refinanceCombinedTotalPayment;
    private BigDecimal refinanceCombinedTotalInterest;
    private BigDecimal refinanceNewEmi;
    private BigDecimal refinanceNewYearlyPayment;
    private BigDecimal refinanceNewTotalInterest;
    private BigDecimal refinanceNewTotalPayment;
    private BigDecimal refinancePartialPaymentAmount;
    /**
     * This charge rate is a BigDecimal, while refinanceInterestRate and the other rates are
     * doubles, so code combining them has to convert one side.
     */
    private BigDecimal refinancePartialPaymentChargeRate;
    private BigDecimal refinancePartialPaymentEffectiveAmount;
    /**
     * These sit alongside refinanceCombinedTotalPayment and refinanceCombinedTotalInterest as
     * separate fields; this class neither copies values between the pairs nor compares them.
     */
    private BigDecimal combinedTotalPayment;
    private BigDecimal combinedTotalInterest;
    private BigDecimal refinanceInterestSaved;
    
    /**
     * The flag fields are private and start with "is", so Jackson does not bind them directly. It
     * names each property from its accessor pair: isExtraPaymentCalculation() and
     * setExtraPaymentCalculation give the JSON property extraPaymentCalculation. Under NON_DEFAULT
     * a false flag is never written.
     */
    private boolean isExtraPaymentCalculation;
    private boolean isPartialPayments;
    private boolean isInitialCalculation;
    
    // refinance mortgage loan
    private boolean isRefinanceMortgage;
    
    // reduced emi
    private boolean isReducedEmi;
    
    // refinance mortgage loan with a new term
    private boolean isRefinanceNewTerm;
    
    // fixed & variable rate mortgage
    private boolean isFixedVariableCalculation;
    
	/**
	 * Integer keys become JSON field-name strings on output and are parsed back into Integers on
	 * input. The values are Double, not BigDecimal like the scalar money fields.
	 */
	private Map<Integer, Double> partialPaymentsMap;
	
	/**
	 * The JSON entry order follows the iteration order of whatever Map the caller supplied, since
	 * the setter stores that map as given.
	 */
	private Map<Integer, LoanAmortizationDetailsBean> scheduleMap;

	/**
	 * Returns the stored reference, which may be null. BigDecimal is immutable, so a caller cannot
	 * change the bean's value through it.
	 */
	public BigDecimal getPrincipalAmount() {
		return principalAmount;
	}

	public void setPrincipalAmount(BigDecimal principalAmount) {
		this.principalAmount = principalAmount;
	}

	public BigDecimal getEmi() {
		return emi;
	}

	/**
	 * Accepts null, which clears the amount and removes emi from the JSON.
	 */
	public void setEmi(BigDecimal emi) {
		this.emi = emi;
	}

	public BigDecimal getMonthlyPayment() {
		return monthlyPayment;
	}

	public void setMonthlyPayment(BigDecimal monthlyPayment) {
		this.monthlyPayment = monthlyPayment;
	}

	public BigDecimal getYearlyPayment() {
		return yearlyPayment;
	}

	public void setYearlyPayment(BigDecimal yearlyPayment) {
		this.yearlyPayment = yearlyPayment;
	}

	public double getInterestRate() {
		return interestRate;
	}

	/**
	 * No range check is made: negative, zero, NaN and infinite values are all stored as given.
	 */
	public void setInterestRate(double interestRate) {
		this.interestRate = interestRate;
	}

	public int getTotalMonths() {
		return totalMonths;
	}

	/**
	 * Not recomputed from years and months, and neither of those is recomputed from this value.
	 */
	public void setTotalMonths(int totalMonths) {
		this.totalMonths = totalMonths;
	}

	public int getMonths() {
		return months;
	}

	public void setMonths(int months) {
		this.months = months;
	}

	public int getYears() {
		return years;
	}

	public void setYears(int years) {
		this.years = years;
	}

	public BigDecimal getTotalPayment() {
		return totalPayment;
	}

	public void setTotalPayment(BigDecimal totalPayment) {
		this.totalPayment = totalPayment;
	}

	public BigDecimal getTotalInterest() {
		return totalInterest;
	}

	public void setTotalInterest(BigDecimal totalInterest) {
		this.totalInterest = totalInterest;
	}

	public BigDecimal getMortgageConstant() {
		return mortgageConstant;
	}

	public void setMortgageConstant(BigDecimal mortgageConstant) {
		this.mortgageConstant = mortgageConstant;
	}

	public BigDecimal getExtraPaymentAmount() {
		return extraPaymentAmount;
	}

	public void setExtraPaymentAmount(BigDecimal extraPaymentAmount) {
		this.extraPaymentAmount = extraPaymentAmount;
	}

	public BigDecimal getTotalPaymentWithExtraPayment() {
		return totalPaymentWithExtraPayment;
	}

	public void setTotalPaymentWithExtraPayment(
			BigDecimal totalPaymentWithExtraPayment) {
		this.totalPaymentWithExtraPayment = totalPaymentWithExtraPayment;
	}

	public BigDecimal getTotalInterestWithExtraPayment() {
		return totalInterestWithExtraPayment;
	}

	public void setTotalInterestWithExtraPayment(
			BigDecimal totalInterestWithExtraPayment) {
		this.totalInterestWithExtraPayment = totalInterestWithExtraPayment;
	}

	public double getVariableRate() {
		return variableRate;
	}

	public void setVariableRate(double variableRate) {
		this.variableRate = variableRate;
	}

	public int getVariableRateTotalMonths() {
		return variableRateTotalMonths;
	}

	public void setVariableRateTotalMonths(int variableRateTotalMonths) {
		this.variableRateTotalMonths = variableRateTotalMonths;
	}

	public int getVariableRateYears() {
		return variableRateYears;
	}

	public void setVariableRateYears(int variableRateYears) {
		this.variableRateYears = variableRateYears;
	}

	public int getVariableRateMonths() {
		return variableRateMonths;
	}

	public void setVariableRateMonths(int variableRateMonths) {
		this.variableRateMonths = variableRateMonths;
	}

	public BigDecimal getInterestSaved() {
		return interestSaved;
	}

	public void setInterestSaved(BigDecimal interestSaved) {
		this.interestSaved = interestSaved;
	}

	public int getLastPaymentMonthCounter() {
		return lastPaymentMonthCounter;
	}

	public void setLastPaymentMonthCounter(int lastPaymentMonthCounter) {
		this.lastPaymentMonthCounter = lastPaymentMonthCounter;
	}

	public int getLoanTermReducedMonths() {
		return loanTermReducedMonths;
	}

	public void setLoanTermReducedMonths(int loanTermReducedMonths) {
		this.loanTermReducedMonths = loanTermReducedMonths;
	}

	public int getExtraPaymentStartMonth() {
		return extraPaymentStartMonth;
	}

	/**
	 * Any int is kept, including 0 or a value past extraPaymentEndMonth. A 0 also vanishes from
	 * the JSON.
	 */
	public void setExtraPaymentStartMonth(int extraPaymentStartMonth) {
		this.extraPaymentStartMonth = extraPaymentStartMonth;
	}

	public int getExtraPaymentEndMonth() {
		return extraPaymentEndMonth;
	}

	public void setExtraPaymentEndMonth(int extraPaymentEndMonth) {
		this.extraPaymentEndMonth = extraPaymentEndMonth;
	}

	public int getExtraPaymentFrequency() {
		return extraPaymentFrequency;
	}

	/**
	 * Nothing here rejects 0 or a negative value; 0 is stored like any other number and then
	 * omitted from the output.
	 */
	public void setExtraPaymentFrequency(int extraPaymentFrequency) {
		this.extraPaymentFrequency = extraPaymentFrequency;
	}

	public BigDecimal getReducedEmiAmount() {
		return reducedEmiAmount;
	}

	public void setReducedEmiAmount(BigDecimal reducedEmiAmount) {
		this.reducedEmiAmount = reducedEmiAmount;
	}

	public BigDecimal getTotalPaymentWithPartialPayment() {
		return totalPaymentWithPartialPayment;
	}

	public void setTotalPaymentWithPartialPayment(
			BigDecimal totalPaymentWithPartialPayment) {
		this.totalPaymentWithPartialPayment = totalPaymentWithPartialPayment;
	}

	public BigDecimal getTotalInterestWithPartialPayment() {
		return totalInterestWithPartialPayment;
	}

	public void setTotalInterestWithPartialPayment(
			BigDecimal totalInterestWithPartialPayment) {
		this.totalInterestWithPartialPayment = totalInterestWithPartialPayment;
	}

	public BigDecimal getTotalPaymentWithExtraAndPartialPayment() {
		return totalPaymentWithExtraAndPartialPayment;
	}

	public void setTotalPaymentWithExtraAndPartialPayment(
			BigDecimal totalPaymentWithExtraAndPartialPayment) {
		this.totalPaymentWithExtraAndPartialPayment = totalPaymentWithExtraAndPartialPayment;
	}

	public BigDecimal getTotalInterestWithExtraAndPartialPayment() {
		return totalInterestWithExtraAndPartialPayment;
	}

	public void setTotalInterestWithExtraAndPartialPayment(
			BigDecimal totalInterestWithExtraAndPartialPayment) {
		this.totalInterestWithExtraAndPartialPayment = totalInterestWithExtraAndPartialPayment;
	}

	public BigDecimal getLastMonthPaymentAmount() {
		return lastMonthPaymentAmount;
	}

	public void setLastMonthPaymentAmount(BigDecimal lastMonthPaymentAmount) {
		this.lastMonthPaymentAmount = lastMonthPaymentAmount;
	}

	public double getFixedRate() {
		return fixedRate;
	}

	public void setFixedRate(double fixedRate) {
		this.fixedRate = fixedRate;
	}

	public int getFixedRateTotalMonths() {
		return fixedRateTotalMonths;
	}

	public void setFixedRateTotalMonths(int fixedRateTotalMonths) {
		this.fixedRateTotalMonths = fixedRateTotalMonths;
	}

	public int getFixedRateYears() {
		return fixedRateYears;
	}

	public void setFixedRateYears(int fixedRateYears) {
		this.fixedRateYears = fixedRateYears;
	}

	public int getFixedRateMonths() {
		return fixedRateMonths;
	}

	public void setFixedRateMonths(int fixedRateMonths) {
		this.fixedRateMonths = fixedRateMonths;
	}

	public BigDecimal getFixedRateEmi() {
		return fixedRateEmi;
	}

	public void setFixedRateEmi(BigDecimal fixedRateEmi) {
		this.fixedRateEmi = fixedRateEmi;
	}

	public BigDecimal getFixedRateYearlyPayment() {
		return fixedRateYearlyPayment;
	}

	public void setFixedRateYearlyPayment(BigDecimal fixedRateYearlyPayment) {
		this.fixedRateYearlyPayment = fixedRateYearlyPayment;
	}

	public BigDecimal getFixedRateTotalInterest() {
		return fixedRateTotalInterest;
	}

	public void setFixedRateTotalInterest(BigDecimal fixedRateTotalInterest) {
		this.fixedRateTotalInterest = fixedRateTotalInterest;
	}

	public BigDecimal getFixedRatePrincipalPaid() {
		return fixedRatePrincipalPaid;
	}

	public void setFixedRatePrincipalPaid(BigDecimal fixedRatePrincipalPaid) {
		this.fixedRatePrincipalPaid = fixedRatePrincipalPaid;
	}

	public BigDecimal getVariableRateEmi() {
		return variableRateEmi;
	}

	public void setVariableRateEmi(BigDecimal variableRateEmi) {
		this.variableRateEmi = variableRateEmi;
	}

	public BigDecimal getVariableRateYearlyPayment() {
		return variableRateYearlyPayment;
	}

	public void setVariableRateYearlyPayment(BigDecimal variableRateYearlyPayment) {
		this.variableRateYearlyPayment = variableRateYearlyPayment;
	}

	public BigDecimal getVariableRateTotalInterest() {
		return variableRateTotalInterest;
	}

	public void setVariableRateTotalInterest(BigDecimal variableRateTotalInterest) {
		this.variableRateTotalInterest = variableRateTotalInterest;
	}

	public int getEmiPaidMonths() {
		return emiPaidMonths;
	}

	public void setEmiPaidMonths(int emiPaidMonths) {
		this.emiPaidMonths = emiPaidMonths;
	}

	public BigDecimal getPrincipalPaid() {
		return principalPaid;
	}

	/**
	 * principalPaid, interestPaid and the two remaining-to-pay fields are set separately. No rule
	 * such as "paid plus remaining equals principalAmount" is enforced here.
	 */
	public void setPrincipalPaid(BigDecimal principalPaid) {
		this.principalPaid = principalPaid;
	}

	public BigDecimal getInterestPaid() {
		return interestPaid;
	}

	public void setInterestPaid(BigDecimal interestPaid) {
		this.interestPaid = interestPaid;
	}

	public BigDecimal getRemainingInterestToPay() {
		return remainingInterestToPay;
	}

	public void setRemainingInterestToPay(BigDecimal remainingInterestToPay) {
		this.remainingInterestToPay = remainingInterestToPay;
	}

	public BigDecimal getRemainingPrincipalToPay() {
		return remainingPrincipalToPay;
	}

	public void setRemainingPrincipalToPay(BigDecimal remainingPrincipalToPay) {
		this.remainingPrincipalToPay = remainingPrincipalToPay;
	}

	public double getRefinanceInterestRate() {
		return refinanceInterestRate;
	}

	public void setRefinanceInterestRate(double refinanceInterestRate) {
		this.refinanceInterestRate = refinanceInterestRate;
	}

	public int getRefinanceTotalMonths() {
		return refinanceTotalMonths;
	}

	public void setRefinanceTotalMonths(int refinanceTotalMonths) {
		this.refinanceTotalMonths = refinanceTotalMonths;
	}

	public int getRefinanceYears() {
		return refinanceYears;
	}

	public void setRefinanceYears(int refinanceYears) {
		this.refinanceYears = refinanceYears;
	}

	public int getRefinanceMonths() {
		return refinanceMonths;
	}

	public void setRefinanceMonths(int refinanceMonths) {
		this.refinanceMonths = refinanceMonths;
	}

	public BigDecimal getRefinanceCombinedTotalPayment() {
		return refinanceCombinedTotalPayment;
	}

	public void setRefinanceCombinedTotalPayment(BigDecimal refinanceCombinedTotalPayment) {
		this.refinanceCombinedTotalPayment = refinanceCombinedTotalPayment;
	}

	public BigDecimal getRefinanceCombinedTotalInterest() {
		return refinanceCombinedTotalInterest;
	}

	public void setRefinanceCombinedTotalInterest(BigDecimal refinanceCombinedTotalInterest) {
		this.refinanceCombinedTotalInterest = refinanceCombinedTotalInterest;
	}

	public BigDecimal getRefinanceNewEmi() {
		return refinanceNewEmi;
	}

	public void setRefinanceNewEmi(BigDecimal refinanceNewEmi) {
		this.refinanceNewEmi = refinanceNewEmi;
	}

	public BigDecimal getRefinanceNewYearlyPayment() {
		return refinanceNewYearlyPayment;
	}

	public void setRefinanceNewYearlyPayment(BigDecimal refinanceNewYearlyPayment) {
		this.refinanceNewYearlyPayment = refinanceNewYearlyPayment;
	}

	public BigDecimal getRefinanceNewTotalInterest() {
		return refinanceNewTotalInterest;
	}

	public void setRefinanceNewTotalInterest(BigDecimal refinanceNewTotalInterest) {
		this.refinanceNewTotalInterest = refinanceNewTotalInterest;
	}

	public BigDecimal getRefinanceNewTotalPayment() {
		return refinanceNewTotalPayment;
	}

	public void setRefinanceNewTotalPayment(BigDecimal refinanceNewTotalPayment) {
		this.refinanceNewTotalPayment = refinanceNewTotalPayment;
	}

	public BigDecimal getRefinancePartialPaymentAmount() {
		return refinancePartialPaymentAmount;
	}

	public void setRefinancePartialPaymentAmount(BigDecimal refinancePartialPaymentAmount) {
		this.refinancePartialPaymentAmount = refinancePartialPaymentAmount;
	}

	public BigDecimal getRefinancePartialPaymentChargeRate() {
		return refinancePartialPaymentChargeRate;
	}

	public void setRefinancePartialPaymentChargeRate(BigDecimal refinancePartialPaymentChargeRate) {
		this.refinancePartialPaymentChargeRate = refinancePartialPaymentChargeRate;
	}

	public BigDecimal getRefinancePartialPaymentEffectiveAmount() {
		return refinancePartialPaymentEffectiveAmount;
	}

	/**
	 * Not derived from refinancePartialPaymentAmount and refinancePartialPaymentChargeRate in this
	 * class; it holds whatever the caller stores.
	 */
	public void setRefinancePartialPaymentEffectiveAmount(BigDecimal refinancePartialPaymentEffectiveAmount) {
		this.refinancePartialPaymentEffectiveAmount = refinancePartialPaymentEffectiveAmount;
	}

	public BigDecimal getCombinedTotalPayment() {
		return combinedTotalPayment;
	}

	public void setCombinedTotalPayment(BigDecimal combinedTotalPayment) {
		this.combinedTotalPayment = combinedTotalPayment;
	}

	public BigDecimal getCombinedTotalInterest() {
		return combinedTotalInterest;
	}

	public void setCombinedTotalInterest(BigDecimal combinedTotalInterest) {
		this.combinedTotalInterest = combinedTotalInterest;
	}

	public BigDecimal getRefinanceInterestSaved() {
		return refinanceInterestSaved;
	}

	public void setRefinanceInterestSaved(BigDecimal refinanceInterestSaved) {
		this.refinanceInterestSaved = refinanceInterestSaved;
	}

	public boolean isExtraPaymentCalculation() {
		return isExtraPaymentCalculation;
	}

	/**
	 * This setter's name has to keep matching the property derived from
	 * isExtraPaymentCalculation(). Otherwise Jackson reads the flag under one name and writes it
	 * under another.
	 */
	public void setExtraPaymentCalculation(boolean isExtraPaymentCalculation) {
		this.isExtraPaymentCalculation = isExtraPaymentCalculation;
	}

	public boolean isPartialPayments() {
		return isPartialPayments;
	}

	public void setPartialPayments(boolean isPartialPayments) {
		this.isPartialPayments = isPartialPayments;
	}

	public boolean isInitialCalculation() {
		return isInitialCalculation;
	}

	public void setInitialCalculation(boolean isInitialCalculation) {
		this.isInitialCalculation = isInitialCalculation;
	}

	public boolean isRefinanceMortgage() {
		return isRefinanceMortgage;
	}

	public void setRefinanceMortgage(boolean isRefinanceMortgage) {
		this.isRefinanceMortgage = isRefinanceMortgage;
	}

	public boolean isReducedEmi() {
		return isReducedEmi;
	}

	public void setReducedEmi(boolean isReducedEmi) {
		this.isReducedEmi = isReducedEmi;
	}

	public boolean isRefinanceNewTerm() {
		return isRefinanceNewTerm;
	}

	public void setRefinanceNewTerm(boolean isRefinanceNewTerm) {
		this.isRefinanceNewTerm = isRefinanceNewTerm;
	}

	public boolean isFixedVariableCalculation() {
		return isFixedVariableCalculation;
	}

	public void setFixedVariableCalculation(boolean isFixedVariableCalculation) {
		this.isFixedVariableCalculation = isFixedVariableCalculation;
	}

	public Map<Integer, Double> getPartialPaymentsMap() {
		return partialPaymentsMap;
	}

	/**
	 * Stores the caller's map itself, not a copy. Later changes to that map show up in this bean
	 * and in its JSON, and a null map is omitted from the output.
	 */
	public void setPartialPaymentsMap(Map<Integer, Double> partialPaymentsMap) {
		this.partialPaymentsMap = partialPaymentsMap;
	}

	public Map<Integer, LoanAmortizationDetailsBean> getScheduleMap() {
		return scheduleMap;
	}

	/**
	 * Shares the caller's map in the same way as setPartialPaymentsMap. A caller that keeps
	 * mutating the schedule after setting it changes what this bean later serializes.
	 */
	public void setScheduleMap(
			Map<Integer, LoanAmortizationDetailsBean> scheduleMap) {
		this.scheduleMap = scheduleMap;
	}
}
