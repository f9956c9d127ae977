/*
 * Opens the card repayment calculator from Home row 10. It checks a 5000 balance at 18% APR paid
 * at 200 a month: the payoff time, the screen totals, the schedule and chart screens, the email
 * with its CSV schedule, and reset. calculated() is the shared setup, and each test builds its own
 * Home screen first.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditCardRepaymentCalculatorActivityTest {

    private CreditCardRepaymentCalculatorActivity calculated() {
        // At 1.5% a month, 200 a month pays off 5000 in 32 payments (2 years 8 months), 31 of 200
        // plus a last of 113.96, which makes 6,313.96.
        CreditCardRepaymentCalculatorActivity a = openFromHome(10, CreditCardRepaymentCalculatorActivity.class);
        type(a, R.id.creditCardBalanceEdit, "5000");
        type(a, R.id.aprRateEdit, "18");
        type(a, R.id.monthlyRepaymentAmountEdit, "200");
        press(a, R.id.calculateButton);
        return a;
    }

    @Test
    public void calculateShowsPayoffTimeAndTotals() {
        CreditCardRepaymentCalculatorActivity a = calculated();
        assertEquals("2 Years and 8 Months", text(a, R.id.resultHeadingValueText));
        assertEquals("6,313.96", text(a, R.id.totalPmt));
        assertEquals("1,313.96", text(a, R.id.totalInt));
    }

    @Test
    public void emptyFormShowsErrorDialog() {
        CreditCardRepaymentCalculatorActivity a = openFromHome(10, CreditCardRepaymentCalculatorActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void scheduleOpensWithTheResults() {
        LoanAmortizationDetailsActivity s = pressAndOpen(calculated(), R.id.scheduleButton, LoanAmortizationDetailsActivity.class);
        assertEquals("6,313.96", text(s, R.id.totalPmt));
    }

    @Test
    public void chartOpensWithTheResults() {
        LoanPieChartActivity c = pressAndOpen(calculated(), R.id.chartButton, LoanPieChartActivity.class);
        assertEquals("1,313.96", text(c, R.id.totalInt));
    }

    @Test
    public void emailSendsResultsWithCsvSchedule() throws Exception {
        CreditCardRepaymentCalculatorActivity a = calculated();
        Intent email = emailed(a);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Total Time to pay off: 2 Years and 8 Months"));
        assertTrue(body, body.contains("Total Payment: 6,313.96"));
        Uri csv = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI under the provider's mortgage_schedules root, naming the
        // file read below.
        assertEquals("content://com.lanlato.mortgagecalculator.activity.provider/mortgage_schedules/credit_card_amortization.csv",
                csv.toString());
        // The CSV is written under the app's files dir in mortgageCalculator, which is where the
        // content URI leads.
        List<String> rows = Files.readAllLines(new File(a.getFilesDir(), "mortgageCalculator/credit_card_amortization.csv").toPath());
        assertEquals("Month,Payment,Interest,Principal,Balance", rows.get(0));
        // One header line plus one line for each of the 32 months gives 33 lines.
        assertEquals(33, rows.size());
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        CreditCardRepaymentCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        // Passes only if all three inputs were cleared.
        assertEquals("", text(a, R.id.creditCardBalanceEdit) + text(a, R.id.aprRateEdit) + text(a, R.id.monthlyRepaymentAmountEdit));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.resultButtonView));
    }
}
