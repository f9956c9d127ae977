/*
 * Runs a simple-interest calculator screen. calculateSimpleInterest reads the principal, a yearly
 * rate and a term in years plus months, and validates them. It then asks InterestCalculationHelper
 * for the interest, shows the interest and the total, and bumps a completion counter in the local
 * database. The parsed inputs and both results stay in fields, so sendEmail can later build a text
 * summary from the last calculation. Result panels start hidden and appear only after a successful
 * calculation, while reset clears the inputs and hides them again; the banner ad is loaded in
 * onCreate and paused, resumed and destroyed with the activity lifecycle.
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

import org.apache.commons.lang3.StringUtils;

public class SimpleInterestCalculatorActivity extends AppCompatActivity {

    private static final String EMPTY = "";

    private EditText principalAmountEdit;
    private EditText rateEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;

    private TextView principalAmountText;
    private TextView interestRateText;
    private TextView totalPaymentText;
    private TextView totalInterestText;

    private TextView resultHeadingValueText;

    /**
     * Set together by calculateSimpleInterest, where compoundAmount is principal plus
     * totalInterest; sendEmail reads both again.
     */
    private BigDecimal compoundAmount;
    private BigDecimal totalInterest;

    private double principalAmount;
    private double rate;
    private int months;
    private int years;
    /**
     * Term length in months, computed as years * 12 + months; zero fails validation.
     */
    private int totalMonths;

    private View calculationView;
    private View resultButtonView;
    private Button calculateButton;
    private Button resetButton;

    private static final String TAG = SimpleInterestCalculatorActivity.class.getSimpleName();
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_interest_activity);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Simple Interest Calculator");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        principalAmountEdit = findViewById(R.id.principalAmountEdit);
        rateEdit = findViewById(R.id.interestRateEdit);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);

        principalAmountText = findViewById(R.id.principalAmountText);
        interestRateText = findViewById(R.id.interestRateText);
        totalPaymentText = findViewById(R.id.compoundAmountText);
        totalInterestText = findViewById(R.id.totalInterestText);
        resultHeadingValueText = findViewById(R.id.resultHeadingValueText);

        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);

        calculateButton = findViewById(R.id.calculateButton);
        resetButton = findViewById(R.id.resetButton);

        // Only the principal field gets a NumberTextWatcher; the rate and term fields are read as
        // plain text.
        principalAmountEdit.addTextChangedListener(new NumberTextWatcher(principalAmountEdit));
        principalAmountEdit.requestFocus();

        // Both result areas stay hidden until a calculation passes validation and completes.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
    }

    /**
     * Clears the four inputs and hides the results; the fields holding the last results are left
     * as they are.
     */
    public void reset(View view) {
        principalAmountEdit.setText(EMPTY);
        rateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        principalAmountEdit.requestFocus();
    }

    /**
     * Builds a plain-text summary from the values stored by the last calculateSimpleInterest run
     * and offers it through a chooser to apps that handle ACTION_SEND. compoundAmount and
     * totalInterest must already be set, since both are dereferenced here.
     */
    public void sendEmail(View view) {
        String[] emailAddresses = {EMPTY};
        String[] carbonCopy = {EMPTY};

        // Implicit intent
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // Principal and rate are printed as raw doubles (for example 5000.0 and 5.0), while the
        // two results go through FormatUtils.formatDouble.
        StringBuilder sb = new StringBuilder(" Principal Amount: " + principalAmount)
                .append("\n Interest Rate: " + rate + "% yearly")
                .append("\n Term Years: " + years + " Months: " + months)
                .append("\n\n Results")
                .append("\n Total Amount: " + FormatUtils.formatDouble(compoundAmount.doubleValue()))
                .append("\n Total Interest: " + FormatUtils.formatDouble(totalInterest.doubleValue()))
                .append("\n\nCalculations provided by Brightfield")
                .append("\n\nhttps://apps.example/details?id=com.example.loancalculator");

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        emailIntent.putExtra(Intent.EXTRA_CC, carbonCopy);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Simple Interest Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        // An ActivityNotFoundException becomes a short toast instead of an uncaught exception.
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Zeroes the inputs first, so a blank field counts as zero rather than keeping the previous
     * run's value, and hides the old results before recomputing.
     */
    public void calculateSimpleInterest(View view) {
        principalAmount = 0.0;
        rate = 0.0;
        years = 0;
        months = 0;

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        try {
            if (StringUtils.isNotBlank(principalAmountEdit.getText())) {
                principalAmount = FormatUtils.parseDouble(principalAmountEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(rateEdit.getText())) {
                rate = Double.parseDouble(rateEdit.getText().toString());
            }

            // StringUtils.isNumeric accepts only digits, so "-1" or "1.5" is ignored and the year
            // count stays 0. A digit string too long for an int still throws and ends in the toast
            // below.
            if (StringUtils.isNotBlank(loanYearsEdit.getText()) && StringUtils.isNumeric(loanYearsEdit.getText())) {
                years = Integer.parseInt(loanYearsEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(loanMonthsEdit.getText()) && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                months = Integer.parseInt(loanMonthsEdit.getText().toString());
            }

            // Example: 12 years and 3 months give 12 * 12 + 3 = 147 months.
            totalMonths = (years * 12) + months;

            // A zero principal, a zero term or a negative rate stops here, while a rate of 0
            // passes. The return comes before the buttons are disabled and before the counter
            // update, so neither happens on this path.
            if (principalAmount == 0 || totalMonths == 0 || rate < 0) {
                ValidationHelper.createAndShowErrorDialog("Please input all values.", SimpleInterestCalculatorActivity.this);
                principalAmountEdit.requestFocus();
                return;
            }

            // Disabled during the calculation and re-enabled after the try block on both the
            // success path and the exception path.
            calculateButton.setEnabled(false);
            resetButton.setEnabled(false);

            closeKeyboard();

            totalInterest = InterestCalculationHelper.calculateSimpleInterest(principalAmount, rate, totalMonths);

            // new BigDecimal(double) takes the exact binary value of the principal; for 5000.0
            // that is exactly 5000.
            compoundAmount = new BigDecimal(principalAmount).add(totalInterest);

            resultHeadingValueText.setText(FormatUtils.formatDouble(totalInterest.doubleValue()));

            principalAmountText.setText(FormatUtils.formatDouble(principalAmount));
            interestRateText.setText(FormatUtils.formatDouble(rate));

            totalPaymentText.setText(FormatUtils.formatDouble(compoundAmount.doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(totalInterest.doubleValue()));

            calculationView.setVisibility(View.VISIBLE);
            resultButtonView.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            // Any parse or calculation error lands here, such as "abc" in the rate field; the
            // result areas stay hidden because the method hid them at its start.
            Toast.makeText(this, "Error in calculating, please try again", Toast.LENGTH_SHORT).show();
        }

        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);

        // Reached after a completed calculation and also after a caught exception, but not after
        // the validation return.
        updateCalculateDoneCounterIntoDB();
    }

    /**
     * Opens a DatabaseOperation, increments its calculation counter and closes it again on each
     * call.
     */
    private void updateCalculateDoneCounterIntoDB() {
        final DatabaseOperation dbo = new DatabaseOperation(this);
        dbo.open();
        dbo.incrementCalculationCompletedCounter();
        dbo.close();
    }

    private void populateTestData() {
        principalAmountEdit.setText("5000");
        loanYearsEdit.setText("12");
        rateEdit.setText("5.0");
    }

    /**
     * getCurrentFocus can return null when no view has focus; the resulting exception is swallowed
     * and the keyboard is left as it was.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onPause() {
        // Ad calls follow the activity lifecycle: pause before the superclass pauses, resume after
        // it resumes, and destroy before the activity is torn down.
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

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
