/*
 * Robolectric tests of the VAT screen, opened through openFromHome. It starts in add mode. Picking
 * the group's second radio button switches it to removing VAT. The tests cover both calculations,
 * the error for an empty form, the emailed text, and reset returning the screen to add mode.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VATCalculatorActivityTest {

    /**
     * Always uses a 20% rate. In add mode a price of 100 gives 20 VAT and a gross price of 120.
     */
    private static VATCalculatorActivity calculated(String price) {
        VATCalculatorActivity a = openFromHome(15, VATCalculatorActivity.class);
        type(a, R.id.productPriceEdit, price);
        type(a, R.id.vatRateEdit, "20");
        press(a, R.id.calculateEmiButton);
        return a;
    }

    /** Picks "Remove VAT", the group's second button. */
    private static void chooseRemove(VATCalculatorActivity a) {
        ((RadioGroup) a.findViewById(R.id.vatTypeRadioGroup)).getChildAt(1).performClick();
    }

    @Test
    public void calculateAddsAndRemovesVat() {
        VATCalculatorActivity a = calculated("100");
        assertEquals("120.00", text(a, R.id.resultHeadingValueText));
        assertEquals("20.00", text(a, R.id.vatAmountText));

        // In remove mode 120 is treated as gross: 120 / 1.2 = 100 net. The net price row is
        // visible in this mode.
        chooseRemove(a);
        type(a, R.id.productPriceEdit, "120");
        press(a, R.id.calculateEmiButton);
        assertEquals("100.00", text(a, R.id.resultHeadingValueText));
        assertEquals("100.00", text(a, R.id.netPriceText));
        assertEquals(View.VISIBLE, shown(a, R.id.netPriceTableRowView));
    }

    @Test
    public void emptyFormShowsErrorDialog() {
        VATCalculatorActivity a = openFromHome(15, VATCalculatorActivity.class);
        press(a, R.id.calculateEmiButton);
        // An empty form must give the error dialog rather than results.
        assertEquals("Please input all values.", error());
    }

    @Test
    public void emailSendsResults() throws Exception {
        String body = emailed(calculated("100")).getStringExtra(Intent.EXTRA_TEXT);
        // In add mode the email lists the VAT amount, then a blank line and a space, then the
        // gross price.
        assertTrue(body, body.contains("VAT Amount: 20.00\n\n Product Price (Gross): 120.00"));
    }

    @Test
    public void resetClearsFormHidesResultsAndRestoresAddMode() {
        VATCalculatorActivity a = calculated("100");
        chooseRemove(a);
        press(a, R.id.resetButton);
        assertEquals("", text(a, R.id.productPriceEdit) + text(a, R.id.vatRateEdit));
        // Reset must put the radio back to add mode and the price label back to the net-price
        // text, even after remove mode was chosen.
        assertEquals(R.id.addVatRadio, ((RadioGroup) a.findViewById(R.id.vatTypeRadioGroup)).getCheckedRadioButtonId());
        assertEquals(a.getString(R.string.productNetPrice), text(a, R.id.productPriceLabelText));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.resultButtonView));
    }
}
