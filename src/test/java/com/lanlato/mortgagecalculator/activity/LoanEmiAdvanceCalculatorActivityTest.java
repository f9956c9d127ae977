/*
 * Checks the advanced EMI screen, where an extra payment lowers the monthly instalment. A shared
 * helper enters 50,000 at 5.8% over 12 years with an extra 1,000 from month 25, picks the EMI
 * option and calculates. The tests then follow the result into the schedule, chart, e-mail, saved
 * list and reset.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanEmiAdvanceCalculatorActivityTest {

    private LoanEmiAdvanceCalculatorActivity calculated() {
        LoanEmiAdvanceCalculatorActivity a = openFromHome(1, LoanEmiAdvanceCalculatorActivity.class);
        type(a, R.id.loanAmountEdit, "50000");
        type(a, R.id.intRate, "5.8");
        type(a, R.id.loanYears, "12");
        type(a, R.id.extraPayment, "1000");
        type(a, R.id.extraPaymentStartMonth, "25");
        // With the EMI option chosen, the extra payment shows up as a reduced instalment (471.70),
        // while the schedule below keeps all 144 months.
        press(a, R.id.emiRadioButton);
        press(a, R.id.calculateEmiButton);
        return a;
    }

    @Test
    public void calculate() {
        LoanEmiAdvanceCalculatorActivity a = calculated();
        assertEquals("69,200.93", text(a, R.id.totalPaymentWithExtraPayments));
        // Interest saved is the plain total minus the total with the extra payment: 69,518.28 −
        // 69,200.93 = 317.35.
        assertEquals("317.35", text(a, R.id.totalInterestSaved));
        assertEquals("471.70", text(a, R.id.reducedEmiText));
    }

    @Test
    public void emptyForm() {
        LoanEmiAdvanceCalculatorActivity a = openFromHome(1, LoanEmiAdvanceCalculatorActivity.class);
        press(a, R.id.calculateEmiButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void loanAmountDialog() {
        LoanEmiAdvanceCalculatorActivity a = openFromHome(1, LoanEmiAdvanceCalculatorActivity.class);
        // The expected 245,000 equals 300,000 − 60,000 + 2,000 + 1,000 + 500 + 1,500, written back
        // into the loan amount field with thousands separators and two decimals.
        calculateLoanAmount(a, R.id.calculateLoanAmountButton, "300000", "60000", "2000", "1000", "500", "1500");
        assertEquals("245,000.00", text(a, R.id.loanAmountEdit));
    }

    @Test
    public void schedule() {
        LoanAmortizationDetailsActivity s = pressAndOpen(calculated(), R.id.scheduleButton, LoanAmortizationDetailsActivity.class);
        assertEquals("69,200.93", text(s, R.id.totalPmt));
        assertEquals("317.35", text(s, R.id.totalInterestSaved));
        // The term is unchanged, so the schedule keeps one entry for each of the 144 months, plus
        // one more.
        assertEquals(1 + 144, ((ListView) s.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void chart() {
        LoanPieChartActivity c = pressAndOpen(calculated(), R.id.chartButton, LoanPieChartActivity.class);
        // The chart carries both totals: 69,518.28 without the extra payment and 69,200.93 with
        // it.
        assertEquals("69,518.28", text(c, R.id.totalPmt));
        assertEquals("69,200.93", text(c, R.id.totalPaymentWithExtraPayments));
    }

    @Test
    public void email() throws Exception {
        Intent mail = emailed(calculated());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Reduced EMI: 471.70"));
        assertEquals(CSV + ".csv", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveDuplicateReopenDelete() {
        assertEquals("Calculation saved Successfully", saved(calculated(), "home"));
        assertEquals("Error: Mortgage Reference already exist.", saved(calculated(), "home"));
        LoanEmiAdvanceCalculatorActivity s = reopenSaved(LoanEmiAdvanceCalculatorActivity.class);
        assertEquals("471.70", text(s, R.id.reducedEmiText));
        // Reopening restores the chosen EMI option along with the results, and calculation is
        // disabled.
        assertTrue(((RadioButton) s.findViewById(R.id.emiRadioButton)).isChecked());
        assertFalse(s.findViewById(R.id.calculateEmiButton).isEnabled());
        press(s, R.id.deleteButton);
        assertEquals("Calculation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedList().getAdapter().getCount());
    }

    @Test
    public void reset() {
        LoanEmiAdvanceCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        // Reset clears both the loan fields and the extra-payment fields, and it hides both result
        // panels.
        assertEquals("", text(a, R.id.loanAmountEdit));
        assertEquals("", text(a, R.id.extraPayment));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.extraPaymentCalculationView));
    }
}
