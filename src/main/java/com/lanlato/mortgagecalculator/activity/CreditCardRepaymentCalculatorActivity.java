/*
 * Computes how long a fixed monthly payment takes to clear a credit card balance, and shows the
 * result. calculateRepayment parses the balance, APR and monthly amount and calls
 * CreditCardCalculationHelper with a zero percentage. It then shows the bean's figures and the
 * payoff time built by getFormattedTime. The bean, the parsed inputs and the formatted time stay
 * in fields for goSchedulePage, displayChart and sendEmail, which also writes the schedule to a
 * CSV file and attaches it. reset clears the inputs and the bean.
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
import androidx.core.content.FileProvider;

import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.lanlato.mortgagecalculator.helper.CreditCardCalculationHelper;
import com.lanlato.mortgagecalculator.helper.CsvFileGeneratorHelper;
import com.lanlato.mortgagecalculator.utils.FormatUtils;
import com.lanlato.mortgagecalculator.utils.NumberTextWatcher;
import com.lanlato.mortgagecalculator.utils.ValidationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * This screen has a single input mode and no minimum-amount rule. It needs only a nonzero balance,
 * a nonzero repayment and an APR that is not negative.
 */
public class CreditCardRepaymentCalculatorActivity extends AppCompatActivity {

    private static final String EMPTY = "";
    private static final String TAG = "CreditCardRepaymentCalculatorActivity";


    private EditText creditBalanceAmountEdit;
    private EditText monthlyRepaymentAmountEdit;
    private EditText aprRateEdit;
    private Button calculateButton;
    private Button resetButton;
    /**
     * Last result. It is null before the first calculation and after reset, and is shared with the
     * email, schedule and chart handlers.
     */
    private LoanCalculationBean calculationBean;
    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView resultHeadingValueText;
    private View calculationView;
    private View resultButtonView;
    private double loanAmount;
    private double rate;
    private double monthlyRepaymentAmount;
    private AdView mAdView;
    /**
     * Payoff text from the last successful calculation, kept so sendEmail can include it without
     * reading the screen.
     */
    private String repaymentTotalTimeFormatted;

    /**
     * getFormattedTime makes the words singular by replacing "Years" and "Months", so the format
     * text must keep those exact words.
     */
    private static final String CREDIT_CARD_REPAYMENT_YEARS_MONTHS = "%d Years and %d Months";
    private static final String CREDIT_CARD_REPAYMENT_MONTHS = "%d Months";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credit_card_repayment_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Credit Card Repayment Calculator");
        }

        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = AdRequestHelper.buildAdRequest();

        mAdView.loadAd(adRequest);

        creditBalanceAmountEdit = findViewById(R.id.creditCardBalanceEdit);
        monthlyRepaymentAmountEdit = findViewById(R.id.monthlyRepaymentAmountEdit);
        aprRateEdit = findViewById(R.id.aprRateEdit);
        monthlyPaymentText = findViewById(R.id.monthlyPmt);
        yearlyPaymentText = findViewById(R.id.yearlyPmt);
        totalPaymentText = findViewById(R.id.totalPmt);
        totalInterestText = findViewById(R.id.totalInt);
        resultHeadingValueText = findViewById(R.id.resultHeadingValueText);
        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);
        calculateButton = findViewById(R.id.calculateButton);
        resetButton = findViewById(R.id.resetButton);

        creditBalanceAmountEdit.addTextChangedListener(new NumberTextWatcher(creditBalanceAmountEdit));
        monthlyRepaymentAmountEdit.addTextChangedListener(new NumberTextWatcher(monthlyRepaymentAmountEdit));

        creditBalanceAmountEdit.requestFocus();

        // Results and their buttons start hidden and appear only after a successful calculation.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);

    }

    /**
     * Clears the inputs, hides the results and drops calculationBean. repaymentTotalTimeFormatted
     * and the parsed numbers keep their old values, but only handlers whose buttons are now hidden
     * read them.
     */
    public void reset(View view) {
        creditBalanceAmountEdit.setText(EMPTY);
        aprRateEdit.setText(EMPTY);
        monthlyRepaymentAmountEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        creditBalanceAmountEdit.requestFocus();
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);
        calculationBean = null;
    }

    /**
     * Builds the email from the stored inputs and result. It runs from a result button, so
     * calculationBean holds the last successful result.
     */
    public void sendEmail(View view) {
        final String[] emailIds = {EMPTY};

        String[] cced_Email_Ids = {EMPTY};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        String amortizationFileName = "credit_card_amortization.csv";

        // The CSV is written to a mortgageCalculator folder inside the app's internal files
        // directory, under the same file name on every send.
        File saved_file = CsvFileGeneratorHelper.generateCsvFile(getApplicationContext().getFilesDir().getPath()
                + "/mortgageCalculator", amortizationFileName, calculationBean);

        StringBuilder emailBody =
                new StringBuilder(" Credit Card Balance: "+ loanAmount)
                        .append("\n APR Rate (%): "+ rate)
                        .append("\n Repayment Monthly: "+ monthlyRepaymentAmount)
                        .append("\n\n Results")
                        .append("\n\n Total Time to pay off: "+ repaymentTotalTimeFormatted)
                        .append("\n\n Monthly Payment: "+ FormatUtils.formatDouble(calculationBean.getEmi()))
                        .append("\n Yearly Payment: "+ FormatUtils.formatDouble(calculationBean.getYearlyPayment()))
                        .append("\n Total Payment: "+ FormatUtils.formatDouble(calculationBean.getTotalPayment()))
                        .append("\n Total Interest: "+ FormatUtils.formatDouble(calculationBean.getTotalInterest()))
                        .append("\n\nCalculations provided by Brightfield Labs")
                        .append("\n\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");


        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailIds);
        emailIntent.putExtra(Intent.EXTRA_CC, cced_Email_Ids);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Credit Card Repayment Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());
        // The file is attached only if it exists and is readable; otherwise the email carries text
        // alone. The authority string must match the FileProvider declared for the app, and the
        // content URI lets the mail app read a file held in private storage.
        if(saved_file.exists() && saved_file.canRead()) {
            Uri uri = FileProvider.getUriForFile(this, "com.lanlato.mortgagecalculator.activity.provider", saved_file);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"),0);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(CreditCardRepaymentCalculatorActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inputs are zeroed first, so a blank field cannot reuse a value from an earlier run.
     */
    public void calculateRepayment(View view) {
        loanAmount = 0;
        rate = 0;

        monthlyRepaymentAmount = 0;
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        // Parsing, calculation and display all run inside one try. A malformed APR such as "." or
        // a failure in the helper shows a toast, and execution then continues to re-enable the
        // buttons.
        try {
            if (StringUtils.isNotBlank(creditBalanceAmountEdit.getText())) {
                loanAmount = FormatUtils.parseDouble(creditBalanceAmountEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(aprRateEdit.getText())) {
                rate = Double.parseDouble(aprRateEdit.getText().toString());
            }


            if (StringUtils.isNotBlank(monthlyRepaymentAmountEdit.getText())) {
                monthlyRepaymentAmount = FormatUtils.parseDouble(monthlyRepaymentAmountEdit.getText().toString());
            }

            // A blank or zero balance, a blank or zero repayment, or a negative APR is rejected; a
            // blank APR stays 0 and passes. The early return skips the button re-enable and the
            // counter update below, and the buttons are still enabled at this point.
            if (loanAmount == 0 || monthlyRepaymentAmount == 0 || rate < 0) {
                ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
                creditBalanceAmountEdit.requestFocus();
                return;
            }

            calculateButton.setEnabled(false);
            resetButton.setEnabled(false);

            closeKeyboard();

            // Passes 0 as the balance percentage, the same call the minimum-payment screen makes
            // in its monthly repayment mode.
            calculationBean = CreditCardCalculationHelper.calculateMonthlyRepayments(loanAmount, rate,
                    0, monthlyRepaymentAmount);

            if (calculationBean == null) {
                Toast.makeText(CreditCardRepaymentCalculatorActivity.this,
                        "Problem occurred while calculating EMI", Toast.LENGTH_SHORT).show();

            } else {
                monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getMonthlyPayment()));
                yearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getYearlyPayment()));
                totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPayment()));
                totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterest()));

                int repaymentTotalMonths = calculationBean.getTotalMonths();

                // Stored in a field rather than a local variable because sendEmail reuses it.
                repaymentTotalTimeFormatted = getFormattedTime(repaymentTotalMonths);

                resultHeadingValueText.setText(String.format(repaymentTotalTimeFormatted));
                calculationView.setVisibility(View.VISIBLE);
                resultButtonView.setVisibility(View.VISIBLE);

            }
        } catch (Exception ex) {
            Toast.makeText(CreditCardRepaymentCalculatorActivity.this,
                    "Error in calculating, please try again", Toast.LENGTH_SHORT).show();
        }
        // Reached after a success, a null bean or a caught exception. On each of these paths the
        // buttons disabled above are re-enabled, and the counter rises for every attempt that
        // passed validation.
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);
        updateCalculateDoneCounterIntoDB();
    }


    public void goSchedulePage(View view) {
        Intent intent = new Intent(this, LoanAmortizationDetailsActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    public void displayChart(View view) {
        Intent intent = new Intent(this, LoanPieChartActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    /**
     * Splits a month count into years and leftover months: 30 gives "2 Years and 6 Months", 13
     * gives "1 Year and 1 Month" and 11 gives "11 Months". The year word and the month word are
     * made singular separately, by text replacement.
     */
    private String getFormattedTime(int repaymentTotalMonths) {
        int year;
        int months;
        String repaymentTotalTimeFormatted;
        if(repaymentTotalMonths >= 12) {
            year = repaymentTotalMonths / 12;
            months = repaymentTotalMonths % 12;
            repaymentTotalTimeFormatted  = String.format(CREDIT_CARD_REPAYMENT_YEARS_MONTHS, year, months);
        } else {
            year = 0;
            months = repaymentTotalMonths;
            repaymentTotalTimeFormatted = String.format(CREDIT_CARD_REPAYMENT_MONTHS, months);
        }

        if(months == 1) {
            repaymentTotalTimeFormatted = repaymentTotalTimeFormatted.replace("Months", "Month");
        }

        if(year == 1) {
            repaymentTotalTimeFormatted = repaymentTotalTimeFormatted.replace("Years", "Year");
        }

        return repaymentTotalTimeFormatted;
    }

    /**
     * Opens a fresh DatabaseOperation for each increment and closes it straight after, so no
     * connection is held between calculations.
     */
    private void updateCalculateDoneCounterIntoDB() {
        DatabaseOperation databaseOperation = new DatabaseOperation(this);
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    private void populateTestData() {
        creditBalanceAmountEdit.setText("5000");
        aprRateEdit.setText("5.0");
        monthlyRepaymentAmountEdit.setText("1000");
    }

    /**
     * Hides the soft keyboard before the results appear. getCurrentFocus returns null when no view
     * has focus, and any exception from that case is swallowed so the calculation still proceeds.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // hide the keyboard
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception ex) {

        }
    }


    /**
     * The banner ad is paused before the activity pauses, resumed after it resumes and destroyed
     * before the activity is destroyed.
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


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
