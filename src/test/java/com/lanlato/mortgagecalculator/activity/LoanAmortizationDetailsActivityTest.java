package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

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
        // The first result button is Schedule.
        ((ViewGroup) a.findViewById(R.id.resultButtonView)).getChildAt(0).performClick();
        LoanAmortizationDetailsActivity s = open(started(a), LoanAmortizationDetailsActivity.class);
        assertEquals(text(a, R.id.totalPayment), text(s, R.id.totalPmt));
        assertEquals(text(a, R.id.totalInterest), text(s, R.id.totalInt));
    }
}
