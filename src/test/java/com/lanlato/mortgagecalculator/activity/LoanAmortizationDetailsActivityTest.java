/*
 * Opens the fixed-then-variable calculator with 12 years, the first 2 of them at 2.9% and the rest
 * at 5.8%, and calculates. It then checks that the schedule screen repeats the form's total
 * payment and total interest. So the schedule has to reflect both rate periods, not one rate over
 * the whole term.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoanAmortizationDetailsActivityTest {

    @Test
    public void fixedVariableScheduleShowsTheCombinedInterest() {
        LoanEmiFixedVariableRateActivity a = openFromHome(8, LoanEmiFixedVariableRateActivity.class);
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.loanYears, "12");
        type(a, R.id.fixedIntRate, "2.9");
        type(a, R.id.fixedLoanYears, "2");
        type(a, R.id.variableRate, "5.8");
        press(a, R.id.calculateEmiButton);
        LoanAmortizationDetailsActivity s = pressAndOpen(a, R.id.scheduleButton, LoanAmortizationDetailsActivity.class);
        assertEquals(text(a, R.id.totalPayment), text(s, R.id.totalPmt));
        assertEquals(text(a, R.id.totalInterest), text(s, R.id.totalInt));
    }
}
