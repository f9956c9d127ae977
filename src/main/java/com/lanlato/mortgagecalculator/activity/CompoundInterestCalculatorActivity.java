/*
 * Runs a compound-interest calculator screen: the user enters a principal, a yearly rate and a
 * term in years and months, and picks a compounding frequency from a spinner. The spinner listener
 * stores the periods per year and a label in fields. calculateCompoundInterest reads the inputs,
 * validates them and asks InterestCalculationHelper for the interest, then fills the result views.
 * sendEmail reuses the fields that calculation left behind to build a shareable summary. A banner
 * ad is loaded in onCreate and paused, resumed and destroyed along with the activity's lifecycle
 * callbacks.
 */
package com.lanlato.mortgagecalculator.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import org.apache.commons.lang3.StringUtils;

public class CompoundInterestCalculatorActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener  {
    private Spinner frequencySpinner;
    private View calculationView;
    private View resultButtonView;
    private Button calculateButton;
    private Button resetButton;
    private EditText principalAmountEdit;
    private EditText rateEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;

    private TextView principalAmountText;
    private TextView interestRateText;
    private TextView totalPaymentText;
    private TextView compoundFrequencyText;
    private TextView totalInterestText;
    private TextView resultHeadingValueText;

    private double principalAmount;
    private double rate;
    private int years;
    private int months;
    /**
     * Term in months used for the calculation; for example 2 years and 3 months gives 27.
     */
    private int totalMonths;
    /**
     * Compounding periods per year (12, 4, 2 or 1), set by the spinner listener and passed
     * unchanged to the interest helper.
     */
    private int interestFrequency;

    /**
     * Kept after a successful calculation so sendEmail can report the same figures that are on
     * screen.
     */
    private BigDecimal totalInterest;
    private BigDecimal compoundAmount;
    /**
     * Label for the chosen frequency, shown in the results and copied into the email body.
     */
    private String compoundingFrequencyAsString;

    private AdView mAdView;

    private static final String TAG = "CompoundInterestCalculatorActivity";
    private static final String EMPTY = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compound_interest_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Compound Interest Calculator");
        }

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        principalAmountEdit = findViewById(R.id.principalAmountEdit);
        rateEdit = findViewById(R.id.rateEdit);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);

        principalAmountText = findViewById(R.id.principalAmountText);
        interestRateText = findViewById(R.id.interestRateText);
        totalPaymentText = findViewById(R.id.compoundAmountText);
        totalInterestText = findViewById(R.id.totalInterestText);
        compoundFrequencyText = findViewById(R.id.compoundFrequencyText);

        resultHeadingValueText = findViewById(R.id.resultHeadingValueText);

        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);

        calculateButton = findViewById(R.id.calculateButton);
        resetButton = findViewById(R.id.resetButton);

        frequencySpinner = findViewById(R.id.frequencySpinner);
        frequencySpinner.setOnItemSelectedListener(this);

        // Only the principal field gets NumberTextWatcher, so it is parsed with
        // FormatUtils.parseDouble rather than Double.valueOf like the rate field.
        principalAmountEdit.addTextChangedListener(new NumberTextWatcher(principalAmountEdit));

        principalAmountEdit.requestFocus();

        // Results and their buttons stay hidden until a calculation succeeds.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);
    }

    /**
     * Clears every input and hides the results, but the stored result fields keep their old
     * values.
     */
    public void reset(final View view) {
        principalAmountEdit.setText(EMPTY);
        rateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        // Position 0 makes the listener switch back to monthly compounding.
        frequencySpinner.setSelection(0);
        principalAmountEdit.requestFocus();
    }

    /**
     * Builds the email from the fields stored by the last calculation, so the figures match the
     * last results shown, not whatever is currently typed in the inputs.
     */
    public void sendEmail(final View view) {
        String[] TO = {EMPTY};
        String[] CC = {EMPTY};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        StringBuilder emailBody = new StringBuilder(" Investment Amount: " + principalAmount)
                .append("\n Interest Rate: " + rate + " % yearly")
                .append("\n Term Years: " + years + " Months: " + months)
                .append("\n Compounding Frequency: " + compoundingFrequencyAsString)

                .append("\n\n Results")
                .append("\n Total Amount: " + FormatUtils.formatDouble(compoundAmount.doubleValue()))
                .append("\n Total Interest: " + FormatUtils.formatDouble(totalInterest.doubleValue()))
                .append("\n\nCalculations provided by Examplesoft")
                .append("\n\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");


        // setType afterwards replaces the mailto data, so the chooser is driven by the MIME type.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Compound Interest Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());

        try {
            // The chooser is wrapped in a try, so a device with no matching app shows a toast
            // instead of an uncaught ActivityNotFoundException.
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clicking calculate runs this: it parses the inputs, validates them, computes the interest
     * and then shows the results, handling any failure with a toast.
     */
    public void calculateCompoundInterest(final View view){

        // Resetting first means a blank field counts as zero instead of keeping the value from the
        // previous run.
        principalAmount = 0d;
        rate = 0d;
        years = 0;
        months = 0;

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        try {
            if(StringUtils.isNotBlank(principalAmountEdit.getText())) {
                principalAmount = FormatUtils.parseDouble(principalAmountEdit.getText().toString());
            }
            if(StringUtils.isNotBlank(rateEdit.getText())) {
                rate = Double.valueOf(rateEdit.getText().toString());
            }

            // isNumeric accepts only digits, so input like "-1" or "2.5" leaves years at zero
            // instead of throwing.
            if(StringUtils.isNotBlank(loanYearsEdit.getText()) && StringUtils.isNumeric(loanYearsEdit.getText())) {
                years = Integer.valueOf(loanYearsEdit.getText().toString());
            }

            if(StringUtils.isNotBlank(loanMonthsEdit.getText()) && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                months = Integer.valueOf(loanMonthsEdit.getText().toString());
            }

            totalMonths = (years * 12) + months;

            // A rate of 0 passes, but a zero principal or a zero total term is rejected; returning
            // here skips the button re-enable and the counter update.
            if(principalAmount == 0 || totalMonths == 0 || rate < 0) {
                ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
                return;
            }

            // Disabling both buttons during the work blocks a second click that would start
            // another calculation.
            calculateButton.setEnabled(false);
            resetButton.setEnabled(false);

            closeKeyboard();

            // The helper receives the term in months and the periods per year, and returns only
            // the interest part.
            totalInterest = InterestCalculationHelper.calculateCompoundInterest(principalAmount, rate, totalMonths, interestFrequency);
            // The total amount is the principal plus that interest; new BigDecimal(double) takes
            // the exact binary value of the principal.
            compoundAmount = (new BigDecimal(principalAmount)).add(totalInterest);

            resultHeadingValueText.setText(FormatUtils.formatDouble(totalInterest.doubleValue()));
            principalAmountText.setText(FormatUtils.formatDouble(principalAmount));
            interestRateText.setText(FormatUtils.formatDouble(rate));
            totalPaymentText.setText(FormatUtils.formatDouble(compoundAmount.doubleValue()));
            compoundFrequencyText.setText(compoundingFrequencyAsString);
            totalInterestText.setText(FormatUtils.formatDouble(totalInterest.doubleValue()));

            calculationView.setVisibility(View.VISIBLE);
            resultButtonView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Toast.makeText(this, "Error in calculating, please try again", Toast.LENGTH_SHORT).show();
        }

        // Runs after both success and a caught exception, so the buttons never stay disabled once
        // the calculation has run.
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);

        // The counter goes up on a successful calculation and also after a caught error, but not
        // when validation fails.
        updateCalculateDoneCounterIntoDB();
    }

    /**
     * Opens a database connection, increments the completed-calculation counter and closes it
     * again on every call, so no connection is held between calculations.
     */
    private void updateCalculateDoneCounterIntoDB() {
        DatabaseOperation databaseOperation = new DatabaseOperation(this);
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    private void populateTestData() {
        principalAmountEdit.setText("5000");
        loanYearsEdit.setText("10");
        rateEdit.setText("5.0");
    }

    /**
     * Any exception, such as when getCurrentFocus returns null because nothing has focus, is
     * ignored, so failing to hide the keyboard never stops the calculation.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e) {
            // ignore
        }
    }


    /**
     * Maps spinner positions to periods per year and a label; a position above 3 leaves both
     * fields unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0) {
            interestFrequency = 12;
            compoundingFrequencyAsString = "Monthly";
        }else if(position == 1) {
            interestFrequency = 4;
            compoundingFrequencyAsString = "Quarterly";
        }else if(position == 2) {
            interestFrequency = 2;
            compoundingFrequencyAsString = "Half Yearly";
        }else if(position == 3) {
            interestFrequency = 1;
            compoundingFrequencyAsString = "Yearly";
        }
    }

    /**
     * Falls back to monthly compounding but leaves the label as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        interestFrequency = 12;
    }

    /**
     * The ad is paused before super.onPause and resumed after super.onResume, so it only runs
     * while the activity is in the foreground.
     */
    @Override
    public void onPause() {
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
     * The ad is destroyed before super.onDestroy to release its resources while the activity is
     * still intact.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
