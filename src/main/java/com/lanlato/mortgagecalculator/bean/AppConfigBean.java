/*
 * Serializable holder of two integer settings, read and written through plain getters and setters.
 * Nothing here checks their values, and both are 0 until set.
 */
package com.lanlato.mortgagecalculator.bean;

import java.io.Serializable;

public class AppConfigBean implements Serializable {
	
	private int maxSavedLoanCalculations;
	private int calculationCountInterstitial;

	public int getMaxSavedLoanCalculations() {
		return maxSavedLoanCalculations;
	}

	public void setMaxSavedLoanCalculations(int maxSavedLoanCalculations) {
		this.maxSavedLoanCalculations = maxSavedLoanCalculations;
	}

	public int getCalculationCountInterstitial() {
		return calculationCountInterstitial;
	}

	public void setCalculationCountInterstitial(int calculationCountInterstitial) {
		this.calculationCountInterstitial = calculationCountInterstitial;
	}
}
