package com.lanlato.mortgagecalculator.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VATCalculationHelper {

    // net price is price before vat is added
    public static BigDecimal calculateGrossPriceWithVAT(double netPrice, double vatRate) {
        BigDecimal amount = new BigDecimal(netPrice);
        // Example: net 100 at 20% is 100 × 1.2 = 120.00.
        BigDecimal rate = new BigDecimal((vatRate / 100.0) + 1.0);
        BigDecimal grossPrice = amount.multiply(rate);
        grossPrice = grossPrice.setScale(2, RoundingMode.HALF_UP); // set the number of decimal places.
        return grossPrice;
    }

    // gross price here is price after vat is added
    public static BigDecimal calculateNetPriceWithoutVAT(double grossPrice, double vatRate) {
        BigDecimal bdGrossPrice = new BigDecimal(grossPrice);
        BigDecimal rate = new BigDecimal((vatRate / 100.0) + 1.0);
        // Six places first, because an unbounded divide throws on non-terminating quotients such
        // as 100 / 1.2.
        BigDecimal value = bdGrossPrice.divide(rate, 6, RoundingMode.HALF_UP); // keep decimal places equal to 6, rounding mode to round off
        value = value.setScale(2, RoundingMode.HALF_UP); // set the number of decimal places.
        return value;
    }



}
