package com.lanlato.mortgagecalculator.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VATCalculationHelper {

    // net price is price before vat is added
    public static BigDecimal calculateGrossPriceWithVAT(double netPrice, double vatRate) {
        // valueOf keeps the typed decimal, so 1.005 stays 1.005 and not 1.00499999....
        BigDecimal amount = BigDecimal.valueOf(netPrice);
        // Example: net 100 at 20% is 100 × 1.2 = 120.00.
        BigDecimal rate = BigDecimal.valueOf(vatRate).divide(new BigDecimal(100)).add(BigDecimal.ONE);
        BigDecimal grossPrice = amount.multiply(rate);
        grossPrice = grossPrice.setScale(2, RoundingMode.HALF_UP); // set the number of decimal places.
        return grossPrice;
    }

    // gross price here is price after vat is added
    public static BigDecimal calculateNetPriceWithoutVAT(double grossPrice, double vatRate) {
        BigDecimal bdGrossPrice = BigDecimal.valueOf(grossPrice);
        BigDecimal rate = BigDecimal.valueOf(vatRate).divide(new BigDecimal(100)).add(BigDecimal.ONE);
        // Six places first, because an unbounded divide throws on non-terminating quotients such
        // as 100 / 1.2.
        BigDecimal value = bdGrossPrice.divide(rate, 6, RoundingMode.HALF_UP); // keep decimal places equal to 6, rounding mode to round off
        value = value.setScale(2, RoundingMode.HALF_UP); // set the number of decimal places.
        return value;
    }



}
