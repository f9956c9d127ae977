/*
 * Robolectric test of NumberTextWatcher on an EditText. The watcher regroups digits with commas as
 * the text changes, and FormatUtils.parseDouble reads the grouped text back as the plain number.
 */
package com.lanlato.mortgagecalculator.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberTextWatcherTest {

    @Test
    public void groupsThousandsThatReadBackAsTheNumber() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new NumberTextWatcher(edit));

        edit.setText("2450005");
        assertEquals("2,450,005", edit.getText().toString());
        // The point and digit are added one at a time, as when typing. A trailing "." must survive
        // the reformat, or the next digit could not follow it.
        edit.append(".");
        edit.append("5");
        assertEquals("2,450,005.5", edit.getText().toString());
        assertEquals(2450005.5, FormatUtils.parseDouble(edit.getText().toString()), 0);

        // "50000.0" keeps its one decimal place, already grouped input parses back to 245000, and
        // empty text stays empty.
        edit.setText("50000.0");
        assertEquals("50,000.0", edit.getText().toString());
        edit.setText("245,000.00");
        assertEquals(245000, FormatUtils.parseDouble(edit.getText().toString()), 0);
        edit.setText("");
        assertEquals("", edit.getText().toString());
    }
}
