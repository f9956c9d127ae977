/*
 * Computes a recurring deposit from a monthly amount, a yearly rate and a term in years plus
 * months, and shows the results. calculateSimpleInterest reads and validates the fields, gets the
 * interest from InterestCalculationHelper, and derives total principal and maturity amount as
 * two-decimal BigDecimals. It stores inputs and results in fields, and sendEmail later reads those
 * fields. Each calculation that passes validation then bumps a counter in the database. The
 * activity also loads a banner ad and pauses, resumes and destroys it with the activity lifecycle.
 */
package com.lanlato.mortgagecalculator.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.lanlato.mortgagecalculator.helper.InterestCalculationHelper;
import com.lanlato.mortgagecalculator.utils.FormatUtils;
import com.lanlato.mortgagecalculator.utils.NumberTextWatcher;
import com.lanlato.mortgagecalculator.utils.ValidationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

public class RecurringDepositCalculatorActivity extends AppCompatActivity {

    private static final String TAG = "RecurringDepositCalculatorActivity";
    private static final String EMPTY = "";
    private Button calculateButton;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;
    private EditText rateEdit;
    private EditText monthlyInvestAmountEdit;
    /**
     * Inputs from the last calculation attempt, zeroed at the start of each one; sendEmail reports
     * these values.
     */
    private double monthlyInvestAmount;
    private double rate;
    private int months;
    private int years;
    private int totalMonths;
    private TextView monthlyInvestmentAmountText;
    private TextView investmentAmountText;
    private TextView interestRateText;
    private TextView maturityAmountText;
    private TextView totalInterestText;
    private TextView resultHeadingValueText;
    /**
     * Results of the last successful calculation, each rounded to two decimals; they stay null
     * until a calculation gets past validation.
     */
    private BigDecimal compoundAmount;
    private BigDecimal totalInterest;
    private BigDecimal totalPrincipalAmount;
    private View calculationView;
    private Button resetButton;
    private AdView mAdView;
    private View resultButtonView;
    private Spinner frequencySpinner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recurring_deposit_interest_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Recurring Fixed Deposit Calculator");
        }
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        monthlyInvestAmountEdit = findViewById(R.id.monthlyInvestAmountEdit);
        rateEdit = findViewById(R.id.interestRateEdit);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);
        monthlyInvestmentAmountText = findViewById(R.id.monthlyInvestmentAmountText);
        investmentAmountText = findViewById(R.id.investmentAmountText);
        interestRateText = findViewById(R.id.interestRateText);
        maturityAmountText = findViewById(R.id.maturityAmountText);
        totalInterestText = findViewById(R.id.totalInterestText);
        resultHeadingValueText = findViewById(R.id.resultHeadingValueText);
        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);
        calculateButton = findViewById(R.id.calculateButton);
        resetButton = findViewById(R.id.resetButton);
        frequencySpinner = findViewById(R.id.frequencySpinner);

        monthlyInvestAmountEdit.addTextChangedListener(new NumberTextWatcher(monthlyInvestAmountEdit));

        monthlyInvestAmountEdit.requestFocus();
        // The results block and its buttons stay hidden until a calculation succeeds.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);

        // The frequency is fixed at position 1 and the spinner is disabled, so the user cannot
        // change it; reset restores the same position.
        frequencySpinner.setSelection(1);
        frequencySpinner.setEnabled(false);
    }

    public void reset(View view) {
        monthlyInvestAmountEdit.setText(EMPTY);
        rateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        frequencySpinner.setSelection(1);
        monthlyInvestAmountEdit.requestFocus();
    }

    public void sendEmail(View view) {
        // Each array holds one empty address, which leaves the To and CC fields for the user to
        // fill in.
        String[] recipients = {EMPTY};
        String[] recipientsCC = {EMPTY};
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Reads the result BigDecimals, so this needs a prior successful calculation; the result
        // button view holding this action only becomes visible after one.
        StringBuilder builder = new StringBuilder(" Monthly Investment: " + monthlyInvestAmount)
                .append("\n Interest Rate: " + rate + " % yearly")
                .append("\n Term Years: " + years + " Months: " + months)
                .append("\n\n Results")
                .append("\n Total Investment: " + FormatUtils.formatDouble(totalPrincipalAmount.doubleValue()))
                .append("\n Total Interest: " + FormatUtils.formatDouble(totalInterest.doubleValue()))
                .append("\n Maturity Amount: " + FormatUtils.formatDouble(compoundAmount.doubleValue()))
                .append("\n\nCalculations provided by Sample Studio")
                .append("\n\nhttps://play.google.com/store/apps/details?id=com.example.depositcalculator&hl=en_us");
        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_CC, recipientsCC);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Recurring Fixed Deposit Calculations");
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());


        // Without a matching app, the ActivityNotFoundException is caught and a toast is shown
        // instead of crashing.
        try {
            // the user can choose the email client
            this.startActivityForResult(Intent.createChooser(intent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(RecurringDepositCalculatorActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void calculateSimpleInterest(View view) {
        // Clearing the inputs first stops a blank field from keeping the previous run's value.
        monthlyInvestAmount = 0.0;
        rate = 0.0;
        years = 0;
        months = 0;
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        try {

            if (StringUtils.isNotBlank(monthlyInvestAmountEdit.getText())) {
                // The amount goes through FormatUtils.parseDouble, while the rate uses
                // Double.parseDouble; malformed rate text throws and is caught below.
                monthlyInvestAmount = FormatUtils.parseDouble(monthlyInvestAmountEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(rateEdit.getText())) {
                rate = Double.parseDouble(rateEdit.getText().toString());
            }
            // isNumeric accepts only digits, so text like "-1" or "2.5" is skipped and the years
            // stay 0 rather than throwing.
            if (StringUtils.isNotBlank(loanYearsEdit.getText()) && StringUtils.isNumeric(loanYearsEdit.getText())) {
                years = Integer.parseInt(loanYearsEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(loanMonthsEdit.getText()) && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                months = Integer.parseInt(loanMonthsEdit.getText().toString());
            }

            // Example: 2 years and 6 months give 2 * 12 + 6 = 30 months.
            totalMonths = years * 12 + months;

            // A zero amount, a zero total term or a negative rate stops the calculation. A zero
            // rate is allowed. This early return skips the counter update at the end.
            if (monthlyInvestAmount == 0 || totalMonths == 0 || rate < 0) {
                ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
                return;
            }
            // The buttons are disabled only while the calculation runs and are re-enabled after
            // the try block.
            calculateButton.setEnabled(false);
            resetButton.setEnabled(false);
            closeKeyboard();
            totalInterest = InterestCalculationHelper.calculateRecurringDepositInterest(monthlyInvestAmount, rate, totalMonths);

            // Principal is the monthly amount times the month count, for example 100 * 120 =
            // 12000.00. new BigDecimal(double) takes the exact binary value, and the two-decimal
            // HALF_UP scale rounds off that noise.
            totalPrincipalAmount = new BigDecimal(monthlyInvestAmount).multiply(new BigDecimal(totalMonths)).setScale(2, RoundingMode.HALF_UP);

            compoundAmount = (totalPrincipalAmount).add(totalInterest).setScale(2, RoundingMode.HALF_UP);


            resultHeadingValueText.setText(FormatUtils.formatDouble(compoundAmount.doubleValue()));
            monthlyInvestmentAmountText.setText(FormatUtils.formatDouble(monthlyInvestAmount));
            investmentAmountText.setText(FormatUtils.formatDouble(totalPrincipalAmount.doubleValue()));
            interestRateText.setText(FormatUtils.formatDouble(rate));
            maturityAmountText.setText(FormatUtils.formatDouble(compoundAmount.doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(totalInterest.doubleValue()));

            calculationView.setVisibility(View.VISIBLE);
            resultButtonView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure, such as a malformed rate, lands here; the views stay hidden because the
            // visibility calls come after the calculation.
            Toast.makeText(this, "Error in calculating, please try again", Toast.LENGTH_SHORT).show();
        }
        // Runs after both success and a caught exception, so the counter also counts attempts that
        // failed during calculation.
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);
        updateCalculateDoneCounterIntoDB();
    }

    private void updateCalculateDoneCounterIntoDB() {
        // Opens a fresh connection for each increment and closes it straight after, so no database
        // handle is held between calculations.
        DatabaseOperation operation = new DatabaseOperation(this);
        operation.open();
        operation.incrementCalculationCompletedCounter();
        operation.close();
    }

    private void populateTestData() {
        monthlyInvestAmountEdit.setText("100");
        loanMonthsEdit.setText("120");
        rateEdit.setText("8.00");
    }

    private void closeKeyboard() {
        try {
            // getCurrentFocus() can be null; any exception from this is swallowed because hiding
            // the keyboard is not needed for the result.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause(), while resume runs after super.onResume().
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
