/*
 * Shows a fixed five-slice pie chart with a legend, a styled centre caption and a tap handler.
 * onCreate pairs each value in yValueData with the label at the same index in xLabelData to build
 * the entries, wraps them in one data set coloured from five colour resources, and hands that to
 * the chart. It then styles the legend, sets the centre text, starts the animation and registers a
 * listener. The listener reads the tapped slice's index back into xLabelData, so the chart entries
 * and that array must stay in the same order.
 */
package com.lanlato.mortgagecalculator.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Example application that shows how to implement different PieChart options like customizations,
 * styling, click handling etc.
 */
public class PieChartActivity extends AppCompatActivity {
    private static final String TAG = "PieChartActivity";

    private static final String PIE_CHART_ENTRY_Y_VALUE_FORMAT = "y: ";
    private PieChart pieChart;

    /**
     * Parallel arrays: the slice at index i gets yValueData[i] as its value and xLabelData[i] as
     * its label, so both must keep the same length and order.
     */
    private float[] yValueData = {15, 10, 25, 20, 30};
    private String[] xLabelData = {"Honda", "Maruti", "Toyota", "BMW", "Audi"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pie_chart_activity);

        pieChart = findViewById(R.id.piechart);

        List<Integer> colors = new ArrayList<>();

        colors.add(ContextCompat.getColor(this, R.color.light_orange));
        colors.add(ContextCompat.getColor(this, R.color.light_Green));
        colors.add(ContextCompat.getColor(this, R.color.light_blue_color));
        colors.add(ContextCompat.getColor(this, R.color.brown_color));
        colors.add(ContextCompat.getColor(this, R.color.yellow_color));

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // The loop is bounded by xLabelData alone, so a shorter yValueData would throw
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < xLabelData.length; i++) {
            entries.add(new PieEntry(yValueData[i], xLabelData[i]));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        PieData data = new PieData(dataSet);

        pieChart.setData(data);

        // The five colours line up one-to-one with the five entries, in the order they were added
        // above.
        dataSet.setColors(colors);
        Legend legend = pieChart.getLegend();

        legend.setTextSize(14f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setDrawInside(false);
        legend.setTextColor(Color.BLACK);
        legend.setEnabled(true);

        pieChart.setCenterText(generateCenterSpannableText());

        pieChart.getDescription().setEnabled(false);

        // Slices grow along the Y axis over 5000 milliseconds.
        pieChart.animateY(5000);
        pieChart.setEntryLabelColor(Color.BLACK);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // For a pie chart the highlight's X is the entry index, so it maps straight back
                // into xLabelData; tapping the third slice gives 2.
                int xValue = (int) highlight.getX();
                Toast.makeText(PieChartActivity.this, "Position: " + xValue + " and CategoryName: " + xLabelData[xValue] + " Value: " + entry.getY(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("TOTAL SPENT\n$ 4000");
        // Index 11 is the length of the first word pair, so both spans start at the newline and
        // only the second line is drawn twice as large and bold.
        s.setSpan(new RelativeSizeSpan(2f), 11, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.BOLD), 11, s.length(), 0);

        return s;
    }
}
