package com.lanlato.mortgagecalculator.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Groups the thousands of an amount while it is typed, for example 245000.5 → 245,000.5. A decimal
 * part being typed is kept as it is, and empty text stays empty.
 */
public class NumberTextWatcher implements TextWatcher {

    private final EditText editText;

    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().replace(",", "");
        int decimalPoint = text.indexOf('.');
        String wholePart = decimalPoint < 0 ? text : text.substring(0, decimalPoint);
        if (wholePart.isEmpty()) {
            return;
        }
        String formatted;
        try {
            formatted = new DecimalFormat("#,##0").format(new BigDecimal(wholePart))
                    + (decimalPoint < 0 ? "" : text.substring(decimalPoint));
        } catch (NumberFormatException e) {
            return;
        }
        if (!formatted.equals(s.toString())) {
            // Removed while the text is replaced, so its own change does not call it again.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }
}
