/*
 * Holds one saved calculation as flat fields: a type code, a reference name, a creation date, the
 * headline loan terms and a string field named loanJsonData, which this class stores without
 * parsing. Unlike the other beans, it is neither Serializable nor annotated with a NON_DEFAULT
 * rule of its own.
 */
package com.lanlato.mortgagecalculator.bean;

import java.math.BigDecimal;

public class LoanPersistenceBean {
	
	private String calculationTypeCode;
	private String referenceName;
	/**
	 * The date is a plain String, so no format is parsed or checked here.
	 */
	private String createdDate;
	private BigDecimal principalAmount;
	private double interestRate;
	private int totalMonths;
	private String loanJsonData;
	
	public String getCalculationTypeCode() {
		return calculationTypeCode;
	}
	public void setCalculationTypeCode(String calculationTypeCode) {
		this.calculationTypeCode = calculationTypeCode;
	}
	public String getReferenceName() {
		return referenceName;
	}
	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public BigDecimal getPrincipalAmount() {
		return principalAmount;
	}
	public void setPrincipalAmount(BigDecimal principalAmount) {
		this.principalAmount = principalAmount;
	}
	public double getInterestRate() {
		return interestRate;
	}
	public void setInterestRate(double interestRate) {
		this.interestRate = interestRate;
	}
	public int getTotalMonths() {
		return totalMonths;
	}
	public void setTotalMonths(int totalMonths) {
		this.totalMonths = totalMonths;
	}
	public String getLoanJsonData() {
		return loanJsonData;
	}
	public void setLoanJsonData(String loanJsonData) {
		this.loanJsonData = loanJsonData;
	}
}
