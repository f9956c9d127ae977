/*
 * Opens the GST calculator from Home row 16 and checks the tax added to a 5000 price at 5%, the
 * empty-form error, the emailed text and reset, each from a new screen.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSTCalculatorActivityTest {

    private static GSTCalculatorActivity calculated() {
        GSTCalculatorActivity a = openFromHome(16, GSTCalculatorActivity.class);
        type(a, R.id.productPriceEdit, "5000");
        type(a, R.id.gstRateEdit, "5");
        press(a, R.id.calculateButton);
        return a;
    }

    @Test
    public void calculateAddsGst() {
        GSTCalculatorActivity a = calculated();
        // 5% of 5000 is 250.00, and adding it gives the gross 5,250.00, which also fills the
        // result heading.
        assertEquals("5,250.00", text(a, R.id.resultHeadingValueText));
        assertEquals("250.00", text(a, R.id.vatAmountText));
        assertEquals("5,250.00", text(a, R.id.grossPriceText));
    }

    @Test
    public void emptyFormShowsErrorDialog() {
        GSTCalculatorActivity a = openFromHome(16, GSTCalculatorActivity.class);
        press(a, R.id.calculateButton);
        assertEquals("Please input all values.", error());
    }

    @Test
    public void emailSendsResults() throws Exception {
        String body = emailed(calculated()).getStringExtra(Intent.EXTRA_TEXT);
        // The tax amount and the gross price are split by a blank line in the body.
        assertTrue(body, body.contains("Amount: 250.00\n\n Product Price (Gross): 5,250.00"));
    }

    @Test
    public void resetClearsFormAndHidesResults() {
        GSTCalculatorActivity a = calculated();
        press(a, R.id.resetButton);
        // Empty only if both inputs were cleared.
        assertEquals("", text(a, R.id.productPriceEdit) + text(a, R.id.gstRateEdit));
        assertEquals(View.GONE, shown(a, R.id.calculationView));
        assertEquals(View.GONE, shown(a, R.id.resultButtonView));
    }
}
