/*
 * Computes the maturity value of a simple-interest fixed deposit from an amount, a yearly rate and
 * a term given in years and months. calculateSimpleInterest parses and checks the inputs into
 * fields, asks InterestCalculationHelper for the interest, adds it to the principal and shows both
 * figures. sendEmail formats those same fields into an email, so it reports whatever the last
 * calculation left there. reset clears the inputs and hides the results. Every calculation run
 * except one stopped by the input check increments a completed-calculations counter in the
 * database.
 */
package com.lanlato.mortgagecalculator.activity;

import android.content.ActivityNotFoundException;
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
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

public class SimpleFixedDepositCalculatorActivity extends AppCompatActivity {
    private static final String TAG = SimpleFixedDepositCalculatorActivity.class.getSimpleName();
    private Button calculateButton;
    private Button resetButton;

    private EditText principalAmountEdit;

    private TextView investmentAmountText;
    private TextView interestRateText;

    private TextView maturityAmountText;
    private TextView totalInterestText;

    private TextView resultHeadingValueText;

    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;

    private EditText rateEdit;

    private View resultButtonView;

    private View calculationView;

    // compute values
    private BigDecimal totalAmount;
    /**
     * Results of the last calculation; both are null until a calculation first succeeds.
     */
    private BigDecimal totalInterest;

    /**
     * Inputs as last parsed; calculateSimpleInterest sets them back to zero before it reads the
     * fields again.
     */
    private double principalAmount;
    private double rate;

    /**
     * The whole term in months, built from years and months as years * 12 + months.
     */
    private int totalMonths;
    private int years;
    private int months;

    /**
     * Used both to clear the input fields and as the single recipient and CC entry in sendEmail.
     */
    private static final String EMPTY = "";

    // Google Ads
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fixed_deposit_interest_activity);

        // AB Title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Simple Fixed Deposit Calculator");
        }
        // Google Ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        principalAmountEdit = findViewById(R.id.principalAmountEdit);
        rateEdit = findViewById(R.id.rateEdit);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);

        investmentAmountText = findViewById(R.id.investmentAmountText);
        interestRateText = findViewById(R.id.interestRateText);
        maturityAmountText = findViewById(R.id.maturityAmountText);
        totalInterestText = findViewById(R.id.totalInterestText);

        resultHeadingValueText = findViewById(R.id.resultHeadingValueText);

        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);

        calculateButton = findViewById(R.id.calculateButton);
        resetButton = findViewById(R.id.resetButton);

        principalAmountEdit.addTextChangedListener(new NumberTextWatcher(principalAmountEdit));


        // Set focus on amount
        principalAmountEdit.requestFocus();

        // invisible
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
    }

    /**
     * Re-enables both buttons and hides the results along with clearing the inputs.
     */
    public void reset(View v) {
        principalAmountEdit.setText(EMPTY);
        rateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);


        // invisible
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        // Set focus on amount
        principalAmountEdit.requestFocus();

        // True
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);
    }

    public void sendEmail(View v) {
        String subject = "Simple Fixed Deposit Calculations";

        // Each array holds one empty string, so the user fills in the recipient in the mail app.
        String[] to = {EMPTY};
        String[] cc = {EMPTY};

        Intent email = new Intent(Intent.ACTION_SEND);

        StringBuilder sb = new StringBuilder();

        // The principal and rate are appended as raw doubles (for example 5000.0), while the two
        // results go through FormatUtils.formatDouble.
        sb.append(" Investment Amount: " + principalAmount);
        sb.append("\n Interest Rate: " + rate + " % yearly");
        sb.append("\n Term Years: " + years + " Months: " + months);
        sb.append("\n\n Results");

        // Total interest
        sb.append("\n Total Interest: " + FormatUtils.formatDouble(totalInterest.doubleValue()));

        sb.append("\n Maturity Amount: " + FormatUtils.formatDouble(totalAmount.doubleValue()));

        sb.append("\n\n");
        sb.append("Calculations provided by Example Studio");

        sb.append("\n\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");

        // need this to prompts email client only
        email.setData(Uri.parse("mailto:"));
        email.setType("text/email");

        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_CC, cc);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, sb.toString());
        try {
            // The chooser lists the apps that can handle the intent. If none can, the exception
            // becomes a toast.
            startActivityForResult(Intent.createChooser(email, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SimpleFixedDepositCalculatorActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }


    public void calculateSimpleInterest(View v) {
        // The inputs are zeroed first, so a blank field counts as 0 rather than keeping a value
        // from an earlier run.
        principalAmount = 0;
        rate = 0;
        years = 0;
        months = 0;

        // invisible
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        try {

            if (StringUtils.isNotBlank(principalAmountEdit.getText())) {
                // The amount is parsed with FormatUtils.parseDouble, while the rate below uses
                // Double.parseDouble; a parse failure in either jumps to the catch block.
                principalAmount = FormatUtils.parseDouble(principalAmountEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(rateEdit.getText())) {
                rate = Double.parseDouble(rateEdit.getText().toString());
            }

            // StringUtils.isNumeric accepts digits only, so input such as "-1" or "1.5" leaves
            // years at 0 instead of throwing.
            if (StringUtils.isNotBlank(loanYearsEdit.getText()) && StringUtils.isNumeric(loanYearsEdit.getText())) {
                years = Integer.parseInt(loanYearsEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(loanMonthsEdit.getText()) && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                months = Integer.parseInt(loanMonthsEdit.getText().toString());
            }

            // For example, 2 years and 6 months give 30 months.
            totalMonths = years * 12 + months;

            // A zero amount or a zero-month term is rejected, and so is a negative rate; a rate of
            // exactly 0 passes. This early return skips the counter update at the end.
            if (principalAmount == 0 || totalMonths == 0 || rate < 0) {
                ValidationHelper.createAndShowErrorDialog("Please input all values.", SimpleFixedDepositCalculatorActivity.this);
                principalAmountEdit.requestFocus();
                return;
            }

            // Disable the calculate button
            calculateButton.setEnabled(false);
            // Both buttons stay disabled while the result is worked out; they are enabled again
            // below on both the success path and the exception path.
            resetButton.setEnabled(false);


            closeKeyboard();

            // The helper takes the term in months. new BigDecimal(double) uses the exact binary
            // value of the principal, and the sum is rounded to two places half-up: a principal of
            // 5000 plus interest of 2500.005 gives 7500.01.
            totalInterest = InterestCalculationHelper.calculateSimpleFixedDepositInterest(principalAmount, rate, totalMonths);

            // Total amount = principalAmount + interest
            totalAmount = new BigDecimal(principalAmount).add(totalInterest).setScale(2, RoundingMode.HALF_UP);


            resultHeadingValueText.setText(FormatUtils.formatDouble(totalAmount.doubleValue()));
            investmentAmountText.setText(FormatUtils.formatDouble(principalAmount));
            interestRateText.setText(FormatUtils.formatDouble(rate));
            maturityAmountText.setText(FormatUtils.formatDouble(totalAmount.doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(totalInterest.doubleValue()));

            // visible
            calculationView.setVisibility(View.VISIBLE);
            resultButtonView.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            // After the toast, execution carries on to re-enable the buttons and update the
            // counter.
            Toast.makeText(SimpleFixedDepositCalculatorActivity.this, "Error in calculating, please try again",
                    Toast.LENGTH_SHORT).show();
        }

        // True
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);

        // Reached after success and after any exception caught above, but not after the
        // input-check return.
        updateCalculateDoneCounterIntoDB();
    }

    /**
     * Opens the database for this single increment and closes it right after.
     */
    private void updateCalculateDoneCounterIntoDB() {
        // Update the counter in Database
        DatabaseOperation databaseOperation = new DatabaseOperation(this);
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    private void populateTestData() {
        // Fills the inputs with an amount of 5000, a 10-year term and a 5.0 rate; the months field
        // is left as it was.
        principalAmountEdit.setText("5000");
        loanYearsEdit.setText("10");
        rateEdit.setText("5.0");
    }

    private void closeKeyboard() {
        try {
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus. The exception that follows is
            // caught and ignored, so the calculation goes on.
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // The ad is paused before super.onPause(), and onDestroy likewise destroys it before
            // super.onDestroy().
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
        if (mAdView != null) {
            mAdView.resume();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
