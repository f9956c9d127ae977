/*
 * Pairs two LoanCalculationBean results so both travel as one JSON object with properties
 * loanCalculation1 and loanCalculation2. Neither is required, and under NON_DEFAULT a null one is
 * simply left out of the output.
 */
package com.lanlato.mortgagecalculator.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class LoanComparisonBean implements Serializable {
	
	private LoanCalculationBean loanCalculation1;
	private LoanCalculationBean loanCalculation2;
	
	public LoanCalculationBean getLoanCalculation1() {
		return loanCalculation1;
	}
	public void setLoanCalculation1(LoanCalculationBean loanCalculation1) {
		this.loanCalculation1 = loanCalculation1;
	}
	public LoanCalculationBean getLoanCalculation2() {
		return loanCalculation2;
	}
	public void setLoanCalculation2(LoanCalculationBean loanCalculation2) {
		this.loanCalculation2 = loanCalculation2;
	}
}
