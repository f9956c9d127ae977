package com.lanlato.mortgagecalculator.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GSTCalculationHelper {

	/**
	 * Multiplies the amount by 1 + pct/100, both as typed, and rounds to 2 decimals, half-up: 100 at
	 * 18% gives 118.00, and 0.10 at 15% gives 0.12.
	 */
	public static BigDecimal calculateGrossPriceWithGST(double netAmount, double gstPercentage) {
		return BigDecimal.valueOf(netAmount).multiply(BigDecimal.valueOf(gstPercentage).divide(new BigDecimal(100)).add(BigDecimal.ONE)).setScale(2,
				RoundingMode.HALF_UP);
	}

	/**
	 * Reverses the GST step, dividing to 6 decimals and then rounding to 2: 118 at 18% gives
	 * 100.00. A pct of -100 divides by zero.
	 */
	public static BigDecimal calculateNetPriceWithoutGST(double grossAmount, double gstPercentage) {
		return BigDecimal.valueOf(grossAmount).divide(BigDecimal.valueOf(gstPercentage).divide(new BigDecimal(100)).add(BigDecimal.ONE), 6,
				RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
	}

}
