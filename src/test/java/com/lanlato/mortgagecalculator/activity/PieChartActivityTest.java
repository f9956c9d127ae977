/*
 * Opens the pie chart demo screen and checks the chart's center text and its five labelled slices.
 */
package com.lanlato.mortgagecalculator.activity;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PieChartActivityTest {

    @Test
    public void opensWithTheDemoChart() {
        PieChartActivity screen = Robolectric.buildActivity(PieChartActivity.class).setup().get();
        PieChart chart = screen.findViewById(R.id.piechart);
        assertEquals("TOTAL SPENT\n$ 4000", chart.getCenterText().toString());
        PieDataSet slices = chart.getData().getDataSet();
        // Values and colors must have equal length, five each. The last slice is "Audi" with value
        // 30.
        assertEquals(5, slices.getValues().size());
        assertEquals(5, slices.getColors().size());
        assertEquals("Audi", slices.getValues().get(4).getLabel());
        assertEquals(30f, slices.getValues().get(4).getY(), 0);
    }
}
