/*
 * Drives one calculator screen from input to result. onCreate binds the views, starts the banner
 * ad and makes the radio group swap between the two input groups. calculateRepayment clears the
 * previous result, parses and validates the fields, asks CreditCardCalculationHelper for a
 * LoanCalculationBean and writes its figures and payoff time to the result views. The bean and the
 * parsed inputs stay in fields, so sendEmail, goSchedulePage and displayChart report on the last
 * successful calculation, and reset clears them. Each calculation that reaches the helper also
 * increments a completed-calculation counter through DatabaseOperation.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.lanlato.mortgagecalculator.helper.CreditCardCalculationHelper;
import com.lanlato.mortgagecalculator.utils.FormatUtils;
import com.lanlato.mortgagecalculator.utils.NumberTextWatcher;
import com.lanlato.mortgagecalculator.utils.ValidationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen for the credit card minimum-payment calculation. It reads the balance, APR, percentage of
 * balance and a minimum monthly amount (or, in the monthly repayment mode, a fixed monthly amount),
 * passes them to CreditCardCalculationHelper, and shows the payments and the payoff time in years
 * and months.
 */
public class CreditCardMinimumPaymentCalculatorActivity extends AppCompatActivity {

    /**
     * Format strings for the payoff time. calculateRepayment makes "Years" and "Months" singular
     * afterwards by plain text replacement, so these exact words must stay in the format text.
     */
    private static final String CREDIT_CARD_REPAYMENT_YEARS_MONTHS = "%d Years and %d Months";
    private static final String CREDIT_CARD_REPAYMENT_MONTHS = "%d Months";

    private static final String EMPTY = "";
    private static final String TAG = "LoanEmiCalculator";


    private RadioGroup repaymentTypeRadioGroup;
    private View monthlyRepaymentView;
    private View balancePercentageAndMinimumPaymentView;

    private EditText creditBalanceAmountEdit;
    private EditText cardBalancePercentagePaymentEdit;
    private EditText minimumMonthlyAmountEdit;
    private EditText monthlyRepaymentAmountEdit;
    private EditText aprRateEdit;
    private Button calculateButton;
    private Button resetButton;
    /**
     * Result of the last calculation. It is null before any calculation, after reset, and from the
     * start of each new calculation until the helper returns. It is passed as an extra to the
     * schedule and chart screens.
     */
    private LoanCalculationBean amortBean;
    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView creditCardRepaymentMonthsText;
    private View calculationView;
    private View resultButtonView;
    /**
     * Parsed inputs of the last calculation; loanAmount and rate are also written into the email
     * body.
     */
    private double loanAmount;
    private double rate;
    private int years;
    private int months;

    private double minimumBalancePercentage;
    private double minimumMonthlyAmount;
    private double monthlyRepaymentAmount;
    private int totalMonths;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credit_card_minimum_payment_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Credit Card Minimum Payment Calculator");
        }

        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = AdRequestHelper.buildAdRequest();

        mAdView.loadAd(adRequest);

        creditBalanceAmountEdit = findViewById(R.id.creditCardBalanceEdit);
        cardBalancePercentagePaymentEdit = findViewById(R.id.cardBalancePercentagePaymentEdit);
        minimumMonthlyAmountEdit = findViewById(R.id.minimumMonthlyAmountEdit);
        monthlyRepaymentAmountEdit = findViewById(R.id.monthlyRepaymentAmountEdit);
        aprRateEdit = findViewById(R.id.aprRateEdit);
        monthlyPaymentText = findViewById(R.id.monthlyPmt);
        yearlyPaymentText = findViewById(R.id.yearlyPmt);
        totalPaymentText = findViewById(R.id.totalPmt);
        totalInterestText = findViewById(R.id.totalInt);
        creditCardRepaymentMonthsText = findViewById(R.id.creditCardRepaymentMonthsText);
        repaymentTypeRadioGroup = findViewById(R.id.repaymentTypeRadioGroup);

        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);
        monthlyRepaymentView = findViewById(R.id.monthlyRepaymentView);
        balancePercentageAndMinimumPaymentView = findViewById(R.id.balancePercentageAndMinimumPaymentView);

        calculateButton = findViewById(R.id.calculateButton);
        resetButton = findViewById(R.id.resetButton);

        // Only the three amount fields get a NumberTextWatcher, and only they are parsed through
        // FormatUtils.parseDouble. APR and percentage are parsed as plain doubles.
        creditBalanceAmountEdit.addTextChangedListener(new NumberTextWatcher(creditBalanceAmountEdit));
        minimumMonthlyAmountEdit.addTextChangedListener(new NumberTextWatcher(minimumMonthlyAmountEdit));
        monthlyRepaymentAmountEdit.addTextChangedListener(new NumberTextWatcher(monthlyRepaymentAmountEdit));

        creditBalanceAmountEdit.requestFocus();

        // Only one input group is visible at a time. Any other checked id, such as the -1 a
        // RadioGroup reports when it is cleared, leaves the visibility unchanged.
        repaymentTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.balanceAndMinimumMonthlyRadioButton) {
                    balancePercentageAndMinimumPaymentView.setVisibility(View.VISIBLE);
                    monthlyRepaymentView.setVisibility(View.GONE);
                } else if(checkedId == R.id.monthlyRepaymentAmount) {
                    balancePercentageAndMinimumPaymentView.setVisibility(View.GONE);
                    monthlyRepaymentView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Results and their buttons stay hidden until a calculation succeeds. The monthly
        // repayment group starts hidden, so the balance-percentage inputs show first.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        monthlyRepaymentView.setVisibility(View.GONE);
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);

    }

    /**
     * Clears every input, hides the results and drops amortBean, so the result buttons that would
     * read it are hidden until the next successful calculation.
     */
    public void reset(View view) {
        creditBalanceAmountEdit.setText(EMPTY);
        aprRateEdit.setText(EMPTY);
        minimumMonthlyAmountEdit.setText(EMPTY);
        cardBalancePercentagePaymentEdit.setText(EMPTY);
        monthlyRepaymentAmountEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        creditBalanceAmountEdit.requestFocus();
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);
        amortBean = null;
    }

    /**
     * Shares the last result by email. It is reached through the result buttons, which are visible
     * only after a successful calculation, so amortBean is set when it runs.
     */
    public void sendEmail(View view) {
        final String[] emailIds = {EMPTY};

        String[] cced_Email_Ids = {EMPTY};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The payoff time is copied from the on-screen text. The emailed monthly figure comes from
        // getEmi, while the screen shows getMonthlyPayment.
        StringBuilder emailBody =
                    new StringBuilder(" Credit Card Balance: "+ loanAmount)
                        .append("\n APR Rate (%): "+ rate)
                        .append("\n\n Results")
                        .append("\n\n Total Time to pay off: "+ creditCardRepaymentMonthsText.getText())
                        .append("\n\n Monthly Payment: "+ FormatUtils.formatDouble(amortBean.getEmi()))
                        .append("\n Yearly Payment: "+ FormatUtils.formatDouble(amortBean.getYearlyPayment()))
                        .append("\n Total Payment: "+ FormatUtils.formatDouble(amortBean.getTotalPayment()))
                        .append("\n Total Interest: "+ FormatUtils.formatDouble(amortBean.getTotalInterest()))
                        .append("\n\nCalculations provided by Brightfield Labs")
                        .append("\n\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");


        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailIds);
        emailIntent.putExtra(Intent.EXTRA_CC, cced_Email_Ids);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Credit Card Minimum Payment Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());

        // createChooser shows the app picker. If no app can handle ACTION_SEND, an
        // ActivityNotFoundException is thrown, and it is reported with a toast instead of ending
        // the activity.
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"),0);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(CreditCardMinimumPaymentCalculatorActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes amortBean under "LoanCalculationBeanKey", the same key displayChart uses. putExtra
     * accepts the bean, so LoanCalculationBean is Serializable or Parcelable.
     */
    public void goSchedulePage(View view) {
        Intent intent = new Intent(this, LoanAmortizationDetailsActivity.class);
        intent.putExtra("LoanCalculationBeanKey", amortBean);
        startActivity(intent);
    }

    public void calculateRepayment(View view) {
        // Every parsed value and the previous result are reset first, so a field that is now blank
        // cannot reuse a value from an earlier run.
        loanAmount = 0;
        rate = 0;
        years = 0; months = 0;
        minimumBalancePercentage = 0;
        minimumMonthlyAmount = 0;
        monthlyRepaymentAmount = 0;
        amortBean = null;
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        // A blank balance leaves loanAmount at 0, which the validation below rejects.
        if(StringUtils.isNotBlank(creditBalanceAmountEdit.getText())) {
            loanAmount = FormatUtils.parseDouble(creditBalanceAmountEdit.getText().toString());
        }

        // A malformed APR or percentage, such as a lone ".", is rejected like a missing value.
        try {
            if(StringUtils.isNotBlank(aprRateEdit.getText())) {
                rate =  Double.parseDouble(aprRateEdit.getText().toString());
            }
            if(StringUtils.isNotBlank(cardBalancePercentagePaymentEdit.getText())) {
                minimumBalancePercentage =  Double.parseDouble(cardBalancePercentagePaymentEdit.getText().toString());
            }
        } catch (NumberFormatException ex) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
            aprRateEdit.requestFocus();
            return;
        }


        // Parsed in both modes, but only validated and used in the balance-percentage mode.
        if(StringUtils.isNotBlank(minimumMonthlyAmountEdit.getText())) {
            minimumMonthlyAmount = FormatUtils.parseDouble(minimumMonthlyAmountEdit.getText().toString());
        }

        // The monthly repayment mode pays the same amount every month, in place of the balance
        // percentage and the minimum payment.
        boolean monthlyRepaymentMode = repaymentTypeRadioGroup.getCheckedRadioButtonId() == R.id.monthlyRepaymentAmount;
        // Outside the monthly mode this stays 0 even if the hidden field still holds text, so a
        // hidden value never reaches the helper.
        if(monthlyRepaymentMode && StringUtils.isNotBlank(monthlyRepaymentAmountEdit.getText())) {
            monthlyRepaymentAmount = FormatUtils.parseDouble(monthlyRepaymentAmountEdit.getText().toString());
        }


       // A blank or zero balance, or in the monthly repayment mode a blank or zero repayment, is
       // rejected. A blank APR stays 0 and passes, so zero interest is allowed, but a negative APR
       // is rejected.
       if(loanAmount == 0 || rate < 0 || (monthlyRepaymentMode && monthlyRepaymentAmount == 0)) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
            creditBalanceAmountEdit.requestFocus();
            return;
        }

        // A blank minimum amount counts as 0 and fails here, so this field is required in
        // practice in the balance-percentage mode.
        if(!monthlyRepaymentMode && minimumMonthlyAmount <  5) {
            // A value of exactly 5 passes and 4.99 fails. The balance and APR check runs first, so
            // a blank balance shows the general message rather than this one.
            ValidationHelper.createAndShowErrorDialog("Minimum amount should be 5 as minimum.", this);
            minimumMonthlyAmountEdit.requestFocus();
            return;
        }



        // Both buttons are disabled for the helper call and re-enabled at the end of the method,
        // whether or not a result comes back.
        calculateButton.setEnabled(false);
        resetButton.setEnabled(false);

        closeKeyboard();

        // The percentage is entered as a whole number and divided by 100, so an entry of 2 becomes
        // 0.02; in this mode the fifth argument is 0. The monthly mode uses the four-argument
        // overload with a percentage of 0.
        amortBean = monthlyRepaymentMode
                ? CreditCardCalculationHelper.calculateMonthlyRepayments(loanAmount, rate, 0, monthlyRepaymentAmount)
                : CreditCardCalculationHelper.calculateMonthlyRepayments(loanAmount, rate,
                        minimumBalancePercentage / 100, minimumMonthlyAmount, monthlyRepaymentAmount);

        // A null bean means the helper produced no result. The result views were already hidden
        // above, so only the toast appears.
        if(amortBean == null) {
            Toast.makeText(CreditCardMinimumPaymentCalculatorActivity.this,
                    "Problem occurred while calculating EMI", Toast.LENGTH_SHORT).show();

        } else {
            monthlyPaymentText.setText(FormatUtils.formatDouble(amortBean.getMonthlyPayment()));
            yearlyPaymentText.setText(FormatUtils.formatDouble(amortBean.getYearlyPayment()));
            totalPaymentText.setText(FormatUtils.formatDouble(amortBean.getTotalPayment()));
            totalInterestText.setText(FormatUtils.formatDouble(amortBean.getTotalInterest()));

            // Splits the month count into whole years and leftover months, so 27 becomes 2 years
            // and 3 months. Below 12 the year stays 0 and only months are shown.
            int repaymentTotalMonths = amortBean.getTotalMonths();

            int year = 0;

            if(repaymentTotalMonths >= 12) {
                year = repaymentTotalMonths / 12;
                repaymentTotalMonths = repaymentTotalMonths % 12;
            }

            String repaymentTotalTimeFormatted;

            if(year == 0) {
                repaymentTotalTimeFormatted = String.format(CREDIT_CARD_REPAYMENT_MONTHS, repaymentTotalMonths);
            } else {
                repaymentTotalTimeFormatted  = String.format(CREDIT_CARD_REPAYMENT_YEARS_MONTHS, year, repaymentTotalMonths);
            }

            // The singular forms are chosen separately, by the leftover months and by the year
            // count. So 13 months gives "1 Year and 1 Month", 12 gives "1 Year and 0 Months" and 1
            // gives "1 Month".
            if(repaymentTotalMonths == 1) {
                repaymentTotalTimeFormatted = repaymentTotalTimeFormatted.replace("Months", "Month");
            }

            if(year == 1) {
                repaymentTotalTimeFormatted = repaymentTotalTimeFormatted.replace("Years", "Year");
            }

            // The text is already formatted and contains no format specifiers, so passing it
            // through String.format again leaves it unchanged.
            creditCardRepaymentMonthsText.setText(String.format(repaymentTotalTimeFormatted));
            calculationView.setVisibility(View.VISIBLE);
            resultButtonView.setVisibility(View.VISIBLE);
            
        }
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);
        // Runs whenever the helper was called, including when it returned null, but not after a
        // validation failure returns early.
        updateCalculateDoneCounterIntoDB();
    }

    public void displayChart(View view) {
        Intent intent = new Intent(this, LoanPieChartActivity.class);
        intent.putExtra("LoanCalculationBeanKey", amortBean);
        startActivity(intent);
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
        minimumMonthlyAmountEdit.setText("5");
        cardBalancePercentagePaymentEdit.setText("2");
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
     * before the activity is destroyed, so its work follows the screen's lifecycle.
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
