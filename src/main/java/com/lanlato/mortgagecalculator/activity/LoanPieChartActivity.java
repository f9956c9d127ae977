/*
 * Shows a mortgage calculation as text figures and as up to three pie charts that split principal
 * from interest. onCreate reads a LoanCalculationBean or a LoanComparisonBean from the launching
 * intent and fills the text views. For each chart it first calls a populate method that fills a
 * pair of float arrays, then the matching initialize method that builds the chart from them, so
 * each populate call must come before its initialize call. The main chart is built on every pass
 * through onCreate; the extra-payment chart only when extra or partial payments are flagged; the
 * second chart for a compared second loan or for a refinance. The ad view is loaded in onCreate
 * and paused, resumed and destroyed along with the activity.
 */
package com.lanlato.mortgagecalculator.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanlato.mortgagecalculator.R;
import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.bean.LoanComparisonBean;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.lanlato.mortgagecalculator.helper.CachingHelper;
import com.lanlato.mortgagecalculator.utils.FormatUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Each chart has its own set of fields: a PieChart, a percentage array, an amount array, and a
 * formatted total used as its centre text.
 */
public class LoanPieChartActivity extends AppCompatActivity {

    private static final String TAG = "LoanPieChartActivity";
    private TextView mortgageAmountText;
    private TextView monthlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView totalInterestSavedText;
    private TextView reducedLoanTermText;
    private View extraPaymentCalculationAndChartView;
    private TextView totalInterestWithExtraPaymentsText;
    private TextView totalPaymentWithExtraPaymentsText;
    private TextView withExtraPaymentsHeadingText;
    private TableRow interestSavedTableRow;
    private TableRow loanTermReducedTableRow;
    /**
     * userCurrency is read from CachingHelper in onCreate and copied unchanged into
     * userCurrencySymbol, so the centre texts show that cached value exactly as stored.
     */
    private String userCurrencySymbol;
    private String userCurrency;
    private View secondMortgageCalculationAndChartView;
    private TextView mortgageAmountText2;
    private TextView monthlyPaymentText2;
    private TextView totalPaymentText2;
    private TextView totalInterestText2;
    private TextView secondMortgageHeaderText;
    private PieChart pieChart;
    private PieChart pieChartForExtraPayment;
    private PieChart pieChartForSecondMortgage;

    //The below fields contains the data used by the pie charts
    private static final String TOTAL_AMOUNT_FORMAT = "Total Amount\n%s %s";
    private static final String PIE_CHART_ENTRY_Y_VALUE_FORMAT = "y: ";
    /**
     * Slice labels, with index 0 for principal and 1 for interest. Every y array below uses the
     * same order, which the selection listeners rely on when they index both the labels and the
     * amounts with the slice number.
     */
    private String[] xLabelData = {"Principal", "Interest"};
    /**
     * Slice sizes as percentages of the relevant total, each with two decimals, for example 66.67
     * and 33.33.
     */
    private float[] yValueData;
    private float[] yValueDataForExtraPayments;
    private float[] yValueDataForSecondMortgage;
    /**
     * Raw amounts for the same two slices. They appear in the toast when a slice is selected but
     * are not drawn.
     */
    private float[] yValues;
    private float[] yValuesForExtraPayments;
    private float[] yValuesForSecondMortgage;
    /**
     * Centre texts built from TOTAL_AMOUNT_FORMAT in onCreate. Each must be set before its
     * initialize method runs, because that method passes it to generateCenterSpannableText.
     */
    private String totalAmountFormatted;
    private String totalAmountWithExtraPaymentsFormatted;
    private String totalAmountWithSecondMortgageFormatted;

    /**
     * Drives the first chart. When a comparison bean is passed, this is replaced by the
     * comparison's first loan and calculationBean2 holds the second.
     */
    private LoanCalculationBean calculationBean;
    private LoanCalculationBean calculationBean2;
    private LoanComparisonBean comparisonBean;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_pie_chart_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Mortgage Charts");
        }

        //handle the ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        Intent intent = getIntent();
        // Either extra may be absent, but the code below dereferences calculationBean, so it must
        // end up non-null, either from this extra or from the comparison bean.
        this.calculationBean = (LoanCalculationBean) intent.getSerializableExtra("LoanCalculationBeanKey");
        this.comparisonBean = (LoanComparisonBean) intent.getSerializableExtra("LoanComparisonBeanKey");
        userCurrency = CachingHelper.getUserCurrency();
        userCurrencySymbol = userCurrency;

        pieChart = findViewById(R.id.piechart);
        pieChartForExtraPayment = findViewById(R.id.pie_chart_with_extra_and_pre_payment);
        pieChartForSecondMortgage = findViewById(R.id.pie_chart_second_mortgage);

        mortgageAmountText = findViewById(R.id.loanAmountText);
        monthlyPaymentText = findViewById(R.id.monthlyPmt);
        totalPaymentText = findViewById(R.id.totalPmt);
        totalInterestText = findViewById(R.id.totalInt);
        totalInterestSavedText = findViewById(R.id.totalInterestSaved);
        totalInterestWithExtraPaymentsText = findViewById(R.id.totalInterestWithExtraPayments);
        totalPaymentWithExtraPaymentsText = findViewById(R.id.totalPaymentWithExtraPayments);

        mortgageAmountText2 = findViewById(R.id.secondCalculationLoanAmountText);
        monthlyPaymentText2 = findViewById(R.id.secondCalculationMonthlyPmt);
        totalPaymentText2 = findViewById(R.id.secondCalculationTotalPmt);
        totalInterestText2 = findViewById(R.id.secondCalculationTotalInt);
        reducedLoanTermText = findViewById(R.id.newLoanTermReduced);
        withExtraPaymentsHeadingText = findViewById(R.id.withExtraPaymentsHeadingText);
        interestSavedTableRow = findViewById(R.id.interestSavedTableRow);
        loanTermReducedTableRow = findViewById(R.id.loanTermReducedTableRow);
        extraPaymentCalculationAndChartView = findViewById(R.id.extraPaymentCalculationAndChartView);
        secondMortgageCalculationAndChartView = findViewById(R.id.secondMortgageCalculationAndChartView);
        secondMortgageHeaderText = findViewById(R.id.secondMortgageHeaderText);


        // A comparison takes precedence, so any single calculation passed alongside it is
        // discarded.
        if (comparisonBean != null) {
            calculationBean = comparisonBean.getLoanCalculation1();
            calculationBean2 = comparisonBean.getLoanCalculation2();
        }

        // Amounts are converted to double only for display through FormatUtils. The chart maths
        // below stays in BigDecimal until the final float conversion.
        mortgageAmountText.setText(FormatUtils.formatDouble(calculationBean.getPrincipalAmount().doubleValue()));
        monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        BigDecimal useTotalPayment;
        BigDecimal useTotalInterest;
        // Fixed/variable calculations keep their full-term figures in the combined fields, so
        // those are used for both the text and the chart split.
        if (calculationBean.isFixedVariableCalculation()) {
            useTotalPayment = calculationBean.getCombinedTotalPayment();
            useTotalInterest = calculationBean.getCombinedTotalInterest();
        } else {
            useTotalPayment = calculationBean.getTotalPayment();
            useTotalInterest = calculationBean.getTotalInterest();
        }

        totalPaymentText.setText(FormatUtils.formatDouble(useTotalPayment.doubleValue()));
        totalInterestText.setText(FormatUtils.formatDouble(useTotalInterest.doubleValue()));

        // With a cached currency value of USD this yields "Total Amount", a newline, then "USD "
        // followed by the formatted payment. The fixed prefix length matters to
        // generateCenterSpannableText.
        totalAmountFormatted = String.format(TOTAL_AMOUNT_FORMAT, userCurrencySymbol, FormatUtils.formatDouble(useTotalPayment.doubleValue()));

        // The percentages must exist before initializePieChart reads yValueData and yValues.
        populateChartYData(calculationBean.getPrincipalAmount(), useTotalPayment, useTotalInterest);
        initializePieChart();
        // Hidden by default. Only the second-loan and refinance branches below make it visible
        // again.
        secondMortgageCalculationAndChartView.setVisibility(View.GONE);

        // Either flag shows the extra-payment section. The nested checks give priority to the
        // combined case, then to partial only, and the final else covers extra only.
        // populateChartYDataForExtraAndPrePayments repeats the same choice, so the chart and the
        // text agree.
        if (calculationBean.isExtraPaymentCalculation() || calculationBean.isPartialPayments()) {
            extraPaymentCalculationAndChartView.setVisibility(View.VISIBLE);
            if (calculationBean.isExtraPaymentCalculation() && calculationBean.isPartialPayments()) {
                withExtraPaymentsHeadingText.setText(getString(R.string.withExtraAndPartialHeader));
                String usePayment = FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraAndPartialPayment().doubleValue());
                totalPaymentWithExtraPaymentsText.setText(usePayment);
                totalInterestWithExtraPaymentsText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterestWithExtraAndPartialPayment().doubleValue()));
                totalAmountWithExtraPaymentsFormatted = String.format(TOTAL_AMOUNT_FORMAT, userCurrencySymbol, usePayment);
            } else if (calculationBean.isPartialPayments()) {
                withExtraPaymentsHeadingText.setText(getString(R.string.withPartialPaymentsHeader));
                String usePayment = FormatUtils.formatDouble(calculationBean.getTotalPaymentWithPartialPayment().doubleValue());
                totalPaymentWithExtraPaymentsText.setText(usePayment);
                totalInterestWithExtraPaymentsText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterestWithPartialPayment().doubleValue()));
                totalAmountWithExtraPaymentsFormatted = String.format(TOTAL_AMOUNT_FORMAT, userCurrencySymbol, usePayment);
            } else {
                withExtraPaymentsHeadingText.setText(getString(R.string.withExtraPaymentsHeader));
                String usePayment = FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraPayment().doubleValue());
                totalPaymentWithExtraPaymentsText.setText(usePayment);
                totalInterestWithExtraPaymentsText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterestWithExtraPayment().doubleValue()));
                totalAmountWithExtraPaymentsFormatted = String.format(TOTAL_AMOUNT_FORMAT, userCurrencySymbol, usePayment);
            }

            // Plain string concatenation, so a value of 5 reads "5 Months".
            reducedLoanTermText.setText(calculationBean.getLoanTermReducedMonths() + " Months");

            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
            populateChartYDataForExtraAndPrePayments(calculationBean);
            initializePieChartForExtraPayment();
        } else {
            extraPaymentCalculationAndChartView.setVisibility(View.GONE);
        }
        // Set only when a comparison bean was passed. The text here shows the plain total payment
        // and interest, while populateChartYDataForSecondMortgage switches to extra-payment totals
        // if the second loan has that flag.
        if (calculationBean2 != null) {
            secondMortgageCalculationAndChartView.setVisibility(View.VISIBLE);
            mortgageAmountText2.setText(FormatUtils.formatDouble(calculationBean2.getPrincipalAmount().doubleValue()));
            monthlyPaymentText2.setText(FormatUtils.formatDouble(calculationBean2.getEmi().doubleValue()));
            totalPaymentText2.setText(FormatUtils.formatDouble(calculationBean2.getTotalPayment().doubleValue()));
            totalInterestText2.setText(FormatUtils.formatDouble(calculationBean2.getTotalInterest().doubleValue()));

            totalAmountWithSecondMortgageFormatted = String.format(TOTAL_AMOUNT_FORMAT, userCurrencySymbol, FormatUtils.formatDouble(calculationBean2.getTotalPayment().doubleValue()));
            secondMortgageHeaderText.setText(getString(R.string.mortgage2));
            populateChartYDataForSecondMortgage(calculationBean2);
            initializePieChartForSecondMortgage();
        }

        // Runs after the second-loan block and writes the same views and chart, so when both apply
        // the refinance figures are the ones left on screen. The principal shown is the first
        // loan's own.
        if (calculationBean.isRefinanceMortgage()) {
            secondMortgageCalculationAndChartView.setVisibility(View.VISIBLE);
            mortgageAmountText2.setText(FormatUtils.formatDouble(calculationBean.getPrincipalAmount().doubleValue()));
            monthlyPaymentText2.setText(FormatUtils.formatDouble(calculationBean.getRefinanceNewEmi().doubleValue()));
            totalPaymentText2.setText(FormatUtils.formatDouble(calculationBean.getRefinanceCombinedTotalPayment().doubleValue()));
            totalInterestText2.setText(FormatUtils.formatDouble(calculationBean.getRefinanceCombinedTotalInterest().doubleValue()));

            totalAmountWithSecondMortgageFormatted = String.format(TOTAL_AMOUNT_FORMAT, userCurrencySymbol, FormatUtils.formatDouble(calculationBean.getRefinanceCombinedTotalPayment().doubleValue()));
            secondMortgageHeaderText.setText(getString(R.string.withRefinanceLabel));
            populateChartYDataForSecondMortgage(calculationBean);
            initializePieChartForSecondMortgage();
        }

    }


    /**
     * Builds the main chart from yValueData and yValues, so populateChartYData must have run
     * first. There is one entry per label, giving two slices, principal then interest, and the two
     * colours are applied to them in that order.
     */
    private void initializePieChart() {

        ArrayList<PieEntry> entries = new ArrayList<>();

        for (int i = 0; i < xLabelData.length; i++) {
            entries.add(new PieEntry(yValueData[i], xLabelData[i]));
        }

        // creating colors
        List<Integer> colors = new ArrayList<>();

        colors.add(ContextCompat.getColor(this, R.color.dark_pink_color));
        colors.add(ContextCompat.getColor(this, R.color.light_blue_color));

        // The data set label is empty, so the legend shows only the entry labels Principal and
        // Interest.
        PieDataSet pieDataSet = new PieDataSet(entries, "");

        PieData pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);

        // Colours are set after setData, but the chart holds this same data set object, so they
        // still take effect when it draws.
        pieDataSet.setColors(colors);

        Legend legend = pieChart.getLegend();
        legend.setTextSize(16);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setDrawInside(false);
        legend.setTextColor(Color.BLACK);
        legend.setEnabled(true);

        pieChart.setCenterText(generateCenterSpannableText(totalAmountFormatted));
        pieChart.getDescription().setEnabled(false);
        // A 3000 ms vertical animation that plays when the chart is set up.
        pieChart.animateY(3000);
        pieChart.setEntryLabelColor(Color.BLACK);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // For a pie chart the highlight x is the slice index, 0 or 1, and it is used for
                // both the label and the raw amount. entry.getY() is the percentage, so tapping
                // the interest slice of a 66.67/33.33 split shows "Interest : 33.33% value :"
                // followed by the interest amount.
                int x = (int) highlight.getX();
                Toast.makeText(LoanPieChartActivity.this, xLabelData[x] + " : " + entry.getY() + "% "
                        + "value :" + yValues[x], Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Same layout as the main chart, but fed from the extra-payment arrays and given its own
     * colours. It must run after populateChartYDataForExtraAndPrePayments and after
     * totalAmountWithExtraPaymentsFormatted is set.
     */
    private void initializePieChartForExtraPayment() {

        ArrayList<PieEntry> entries = new ArrayList<>();

        for (int i = 0; i < xLabelData.length; i++) {
            entries.add(new PieEntry(yValueDataForExtraPayments[i], xLabelData[i]));
        }

        // creating colors
        List<Integer> colors = new ArrayList<>();

        colors.add(ContextCompat.getColor(this, R.color.orange_color));
        colors.add(ContextCompat.getColor(this, R.color.brown_color));

        PieDataSet pieDataSet = new PieDataSet(entries, "");

        PieData pieData = new PieData(pieDataSet);
        pieChartForExtraPayment.setData(pieData);

        pieDataSet.setColors(colors);

        Legend legend = pieChartForExtraPayment.getLegend();
        legend.setTextSize(16);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setDrawInside(false);
        legend.setTextColor(Color.BLACK);
        legend.setEnabled(true);

        pieChartForExtraPayment.setCenterText(generateCenterSpannableText(totalAmountWithExtraPaymentsFormatted));
        pieChartForExtraPayment.getDescription().setEnabled(false);
        pieChartForExtraPayment.animateY(3000);
        pieChartForExtraPayment.setEntryLabelColor(Color.BLACK);

        pieChartForExtraPayment.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // The toast reads yValuesForExtraPayments, so the interest amount it shows is the
                // reduced interest, not the plain one.
                int x = (int) highlight.getX();
                Toast.makeText(LoanPieChartActivity.this, xLabelData[x] + " : " + entry.getY() + "% "
                        + "value :" + yValuesForExtraPayments[x], Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Same layout again, reading yValueDataForSecondMortgage and
     * totalAmountWithSecondMortgageFormatted. onCreate may call it twice, once for the second loan
     * and once for refinance, and the second call replaces the chart's data.
     */
    private void initializePieChartForSecondMortgage() {

        ArrayList<PieEntry> entries = new ArrayList<>();

        for (int i = 0; i < xLabelData.length; i++) {
            entries.add(new PieEntry(yValueDataForSecondMortgage[i], xLabelData[i]));
        }

        // creating colors
        List<Integer> colors = new ArrayList<>();

        colors.add(ContextCompat.getColor(this, R.color.dark_yellow));
        colors.add(ContextCompat.getColor(this, R.color.red_color));

        PieDataSet pieDataSet = new PieDataSet(entries, "");

        PieData pieData = new PieData(pieDataSet);
        pieChartForSecondMortgage.setData(pieData);

        pieDataSet.setColors(colors);

        Legend legend = pieChartForSecondMortgage.getLegend();
        legend.setTextSize(16);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setDrawInside(false);
        legend.setTextColor(Color.BLACK);
        legend.setEnabled(true);

        pieChartForSecondMortgage.setCenterText(generateCenterSpannableText(totalAmountWithSecondMortgageFormatted));
        pieChartForSecondMortgage.getDescription().setEnabled(false);
        pieChartForSecondMortgage.animateY(3000);
        pieChartForSecondMortgage.setEntryLabelColor(Color.BLACK);

        pieChartForSecondMortgage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // Amounts come from yValuesForSecondMortgage, which holds whichever loan was
                // populated last.
                int x = (int) highlight.getX();
                Toast.makeText(LoanPieChartActivity.this, xLabelData[x] + " : " + entry.getY() + "% "
                        + "value :" + yValuesForSecondMortgage[x], Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected() {

            }
        });

    }


    /**
     * Splits the total into two slices. Each share is divided to four decimal places with half-up
     * rounding, then scaled by 100, giving percentages with two decimals. For example, principal
     * 200000 and interest 100000 over a total of 300000 give 0.6667 and 0.3333, so 66.67 and
     * 33.33. A zero total makes BigDecimal.divide throw ArithmeticException. The slices add up to
     * 100 only when principal plus interest equals the total.
     */
    private void populateChartYData(BigDecimal principal, BigDecimal total, BigDecimal interest) {

        BigDecimal principalPercentage = principal.divide(total, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100));
        BigDecimal interestPercentage = interest.divide(total, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100));

        this.yValueData = new float[2];
        yValueData[0] = principalPercentage.floatValue();
        yValueData[1] = interestPercentage.floatValue();

        // New arrays are created on every call, so earlier values are replaced rather than merged.
        this.yValues = new float[2];
        yValues[0] = principal.floatValue();
        yValues[1] = interest.floatValue();

    }

    /**
     * Same calculation, but it always takes the bean's plain total payment and total interest, not
     * the combined fixed/variable figures that onCreate chooses.
     */
    private void populateChartYData(LoanCalculationBean calc) {

        BigDecimal total = calc.getTotalPayment();

        BigDecimal principalPercentage = calc.getPrincipalAmount().divide(total, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100));
        BigDecimal interestPercentage = calc.getTotalInterest().divide(total, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100));

        this.yValueData = new float[2];
        yValueData[0] = principalPercentage.floatValue();
        yValueData[1] = interestPercentage.floatValue();

        this.yValues = new float[2];
        yValues[0] = calc.getPrincipalAmount().floatValue();
        yValues[1] = calc.getTotalInterest().floatValue();

    }

    /**
     * Picks the same total and interest pair as the text shown in onCreate, with the same check
     * order. This keeps the chart and the figures beside it in agreement. The amounts go to
     * yValuesForExtraPayments, and yValues is not changed.
     */
    private void populateChartYDataForExtraAndPrePayments(LoanCalculationBean calculationBean) {

        BigDecimal useTotal;
        BigDecimal useTotalInt;

        if (calculationBean.isPartialPayments() && calculationBean.isExtraPaymentCalculation()) {
            useTotal = calculationBean.getTotalPaymentWithExtraAndPartialPayment();
            useTotalInt = calculationBean.getTotalInterestWithExtraAndPartialPayment();
        } else if (calculationBean.isPartialPayments()) {
            useTotal = calculationBean.getTotalPaymentWithPartialPayment();
            useTotalInt = calculationBean.getTotalInterestWithPartialPayment();
        } else {
            useTotal = calculationBean.getTotalPaymentWithExtraPayment();
            useTotalInt = calculationBean.getTotalInterestWithExtraPayment();
        }

        // The principal stays at the full loan amount while the total shrinks, so the principal
        // share grows. For example, principal 200000 over a reduced total of 260000 gives 0.7692,
        // so 76.92, and interest 60000 gives 23.08.
        BigDecimal principalPercentage = calculationBean.getPrincipalAmount().divide(useTotal, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100));
        BigDecimal interestPercentage = useTotalInt.divide(useTotal, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100));

        this.yValueDataForExtraPayments = new float[2];
        yValueDataForExtraPayments[0] = principalPercentage.floatValue();
        yValueDataForExtraPayments[1] = interestPercentage.floatValue();

        this.yValuesForExtraPayments = new float[2];
        yValuesForExtraPayments[0] = calculationBean.getPrincipalAmount().floatValue();
        yValuesForExtraPayments[1] = useTotalInt.floatValue();

    }

    /**
     * Refinance uses the combined refinance totals. Any other loan uses the extra-payment total
     * and interest when that flag is set, or otherwise its plain ones.
     */
    private void populateChartYDataForSecondMortgage(LoanCalculationBean calculationBean) {

        BigDecimal useTotal;

        // Checked first, so for a refinance bean the extra-payment flag is not consulted here.
        if (calculationBean.isRefinanceMortgage()) {
            BigDecimal total = calculationBean.getRefinanceCombinedTotalPayment();

            BigDecimal principalPercentage = calculationBean.getPrincipalAmount().divide(total, 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100));
            BigDecimal interestPercentage = calculationBean.getRefinanceCombinedTotalInterest().divide(total, 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100));

            this.yValueDataForSecondMortgage = new float[2];
            yValueDataForSecondMortgage[0] = principalPercentage.floatValue();
            yValueDataForSecondMortgage[1] = interestPercentage.floatValue();

            this.yValuesForSecondMortgage = new float[2];
            yValuesForSecondMortgage[0] = calculationBean.getPrincipalAmount().floatValue();
            yValuesForSecondMortgage[1] = calculationBean.getRefinanceCombinedTotalInterest().floatValue();
        } else {
            BigDecimal useTotalInt;
            // Unlike the extra-payment chart, partial payments are not considered in this branch.
            if (calculationBean.isExtraPaymentCalculation()) {
                useTotal = calculationBean.getTotalPaymentWithExtraPayment();
                useTotalInt = calculationBean.getTotalInterestWithExtraPayment();
            } else {
                useTotal = calculationBean.getTotalPayment();
                useTotalInt = calculationBean.getTotalInterest();
            }

            BigDecimal principalPercentage = calculationBean.getPrincipalAmount().divide(useTotal, 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100));
            BigDecimal interestPercentage = useTotalInt.divide(useTotal, 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100));

            this.yValueDataForSecondMortgage = new float[2];
            yValueDataForSecondMortgage[0] = principalPercentage.floatValue();
            yValueDataForSecondMortgage[1] = interestPercentage.floatValue();

            this.yValuesForSecondMortgage = new float[2];
            yValuesForSecondMortgage[0] = calculationBean.getPrincipalAmount().floatValue();
            yValuesForSecondMortgage[1] = useTotalInt.floatValue();
        }

    }


    /**
     * Index 12 is the newline that ends "Total Amount", so both spans start at that newline and
     * run to the end of the currency and amount. Callers must pass text of at least 12 characters,
     * because the spans start at this fixed offset.
     */
    private SpannableString generateCenterSpannableText(String centerText) {
        SpannableString s = new SpannableString(centerText);
        // enlarge and bold everything after the "Total Amount\n" prefix
        s.setSpan(new RelativeSizeSpan(1.4f), 12, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.BOLD), 12, s.length(), 0);
        return s;
    }


    /**
     * Maps a currency code, matched case-insensitively, to its symbol. Any other value, including
     * null, gives a dollar sign, since equalsIgnoreCase returns false for null.
     */
    private String getUserCurrencySymbol() {
        String symbol = "$";
        if ("GBP".equalsIgnoreCase(userCurrency)) {
            symbol = "\u00A3";
        } else if ("EUR".equalsIgnoreCase(userCurrency)) {
            symbol = "\u20AC";
        } else if ("INR".equalsIgnoreCase(userCurrency)) {
            symbol = "\u20B9";
        } else {
            symbol = "$";
        }
        return symbol;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public boolean onSupportNavigateUp() {
        goUp();
        return true;
    }

    public void goUp() {
        onBackPressed();
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The ad is paused before the activity itself pauses; onResume restores it in the reverse
        // order.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The ad resumes only after the activity has resumed.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // The ad view is released before the activity's own teardown.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
