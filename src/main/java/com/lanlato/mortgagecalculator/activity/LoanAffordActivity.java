/*
 * Screen that works backwards from a monthly payment, interest rate and term to the loan amount
 * that payment can carry, then shows, shares and stores the result. onCreate runs in one of two
 * modes: with a LoanCalculationBean in the intent it fills inputs and results from it, shows the
 * delete area and disables the editing buttons; without one it hides the results and waits for
 * input. calculateLoanAmount parses the inputs into the emi, rate, years, months and totalMonths
 * fields and builds calculationBean, which the email, chart, schedule and save actions then read.
 * Database work opens the connection, makes one call and closes it again.
 */
package com.lanlato.mortgagecalculator.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.bean.LoanPersistenceBean;
import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.lanlato.mortgagecalculator.helper.CachingHelper;
import com.lanlato.mortgagecalculator.helper.CsvFileGeneratorHelper;
import com.lanlato.mortgagecalculator.helper.LoanCalculationHelper;
import com.lanlato.mortgagecalculator.utils.FormatUtils;
import com.lanlato.mortgagecalculator.utils.NumberTextWatcher;
import com.lanlato.mortgagecalculator.utils.ValidationHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class LoanAffordActivity extends AppCompatActivity {

    private static final String TAG = "LoanAffordActivity";

    /**
     * Used to clear the input fields and to fill the email recipient arrays.
     */
    private static final String EMPTY = "";

    private EditText monthlyAmountEdit;
    private EditText intRateEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;
    private EditText loanPersistenceReferenceEdit;

    private TextView monthlyAmountText;
    private TextView loanAmountText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView mortgageConstantText;
    private TextView affordLoanLabelText;

    private Button calculateButton, resetButton, saveCalculationButton, showHideLoanPersistenceButton;

    private View calculationView, resultButtonView, persistenceView, deleteView;

    /**
     * Limit from CachingHelper on stored calculations; it is compared with savedLoanCount before
     * the save panel may open.
     */
    private int maxSavedLoanCount;
    private String userCurrency;
    /**
     * Reference of the saved calculation passed in by the caller; deleteLoanCalculation uses it as
     * the key of the row to remove.
     */
    private String loanReference;
    /**
     * Count of stored calculations, read once at creation and then raised locally after each save
     * call that returns without an exception, so the limit check needs no further database reads.
     */
    private long savedLoanCount;

    private DatabaseOperation databaseOperation;

    /**
     * Result of the last calculation, or the bean passed in for viewing; null until one exists and
     * set back to null by reset.
     */
    private LoanCalculationBean calculationBean;

    /**
     * Values parsed by calculateLoanAmount or copied from a passed bean by setLoanParameters; rate
     * and totalMonths are later written into the saved record.
     */
    private double loanAmount, rate, emi;
    private int years, months, totalMonths;

    private AdView mAdView;

    /**
     * Creates the Loan Mortgage Affordability Calculator Activity and Initializes all variables
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.loan_afford_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Mortgage Affordability");
        }

        // Obtain the AdView from the layout
        mAdView = findViewById(R.id.adView);

        // Load the AdView with an ad request
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        databaseOperation = new DatabaseOperation(this);

        // The saved count is read through databaseOperation, so the helper must be created on the
        // line above first.
        savedLoanCount = getTotalSavedLoanCalculations();
        maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

        // getExtras is used without a null check, so the starting intent must carry extras; either
        // string key may be absent, which leaves its field null.
        Bundle extras = getIntent().getExtras();
        userCurrency = extras.getString("User_Currency");
        loanReference = extras.getString("User_Loan_Reference");
        calculationBean = (LoanCalculationBean) getIntent().getSerializableExtra("LoanCalculationBeanKey");

        monthlyAmountEdit = findViewById(R.id.monthlyAmount);
        intRateEdit = findViewById(R.id.intRate);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);
        loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

        // Only the amount field gets a NumberTextWatcher, and only its text is later read through
        // FormatUtils.parseDouble.
        monthlyAmountEdit.addTextChangedListener(new NumberTextWatcher(monthlyAmountEdit));

        monthlyAmountText = findViewById(R.id.monthlyPmt);
        loanAmountText = findViewById(R.id.loanAmount);
        yearlyPaymentText = findViewById(R.id.yearlyPmt);
        totalPaymentText = findViewById(R.id.totalPmt);
        totalInterestText = findViewById(R.id.totalInt);
        mortgageConstantText = findViewById(R.id.mortgageConstant);
        affordLoanLabelText = findViewById(R.id.affordLoanLabelId);

        calculateButton = findViewById(R.id.calculateButton);
        resetButton = findViewById(R.id.resetButton);
        saveCalculationButton = findViewById(R.id.saveCalculationButton);
        showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);

        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);
        persistenceView = findViewById(R.id.persistenceView);
        deleteView = findViewById(R.id.deleteView);

        //Keyboard Event Listeners
        loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Next on the reference field saves directly, just like the save button;
                // returning false lets the keyboard still apply its default handling of the
                // action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveLoanCalculation(null);
                }
                return false;
            }
        });

        // A saved calculation was passed in, open it in view mode
        if (calculationBean != null) {
            // Order matters: setLoanParameters fills the numeric fields that setUIValues copies
            // into the inputs, and setResultValues also makes the result panels visible.
            setLoanParameters();
            setUIValues();
            setResultValues();
            deleteView.setVisibility(View.VISIBLE);

            // disable buttons if mortgage is opened in view mode
            calculateButton.setEnabled(false);
            resetButton.setEnabled(false);
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
        } else {    // default (no calculation yet)
            calculationView.setVisibility(View.GONE);
            resultButtonView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            monthlyAmountEdit.requestFocus();
        }

        // The persistence view stays hidden until requested
        persistenceView.setVisibility(View.GONE);
    }

    /**
     * will change the UI to default view, and sets the variables to null
     */
    public void reset(View v) {
        // Clears the inputs and hides the results; the numeric fields keep their last values until
        // the next calculation overwrites them.
        monthlyAmountEdit.setText(EMPTY);
        intRateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        monthlyAmountEdit.setFocusable(true);
        calculationBean = null;
    }

    /**
     * Method will send the email along with the calculation results using
     * available email clients installed on user device
     */
    public void sendEmail(View v) {
        // A single empty entry in each list leaves the recipients for the user to fill in inside
        // the mail app.
        String[] TO = {EMPTY};
        String[] CC = {EMPTY};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Writes the schedule held in calculationBean as a CSV file under the app's private files
        // directory; it is attached below only if it exists and can be read.
        File file = CsvFileGeneratorHelper.generateCsvFile(getApplicationContext().getFilesDir().getPath() + "/mortgageCalculator",
                "mortgage_amortization.csv", calculationBean);

        //Body
        StringBuilder builder = new StringBuilder(" Monthly Amount (EMI): " + monthlyAmountEdit.getText())
                .append("\n Interest Rate: " + rate + " per year")
                .append("\n Years: " + years + " and Months: " + months)
                .append("\n\n Results")
                .append("\n\n Mortgage Amount: " + FormatUtils.formatDouble(calculationBean.getPrincipalAmount().doubleValue()))
                .append("\n Monthly Payment: " + FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()))
                .append("\n Yearly Payment: " + FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()))
                .append("\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()))
                .append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()))
                .append("\n Mortgage Constant: " + FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()))
                .append("\n\n Affordable Mortgage Amount: " + FormatUtils.formatDouble(calculationBean.getPrincipalAmount().doubleValue()))
                .append("\n\nCalculations provided by Example Labs")
                .append("\n\nhttps://apps.example/mortgage-calculator");
        //Intent details
        emailIntent.setData(Uri.parse("mailto:"));
        // setType clears the mailto data set just before, so the chooser lists apps that handle
        // this MIME type, not only mail-link handlers.
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mortgage Affordability Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        if (file.exists() && file.canRead()) {
            // The authority must match a FileProvider declared for the app, otherwise
            // getUriForFile throws.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.lanlato.mortgagecalculator.activity.provider", file));
        }

        try {
            // The intent is wrapped in a chooser; if no app can take it, the exception becomes a
            // short message instead of a crash.
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to calculate the principle using EMI (monthly amount)
     */
    public void calculateLoanAmount(View v) {
        // Reset before parsing so that a blank field counts as 0 and fails the check below, rather
        // than reusing the previous value.
        emi = 0;
        rate = 0;
        years = 0;
        months = 0;

        // init UI
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        // Years and months must be plain digits (isNumeric rejects signs and decimal points) or
        // they stay 0; a malformed amount or rate throws, and the method ends with a message.
        try {
            if (StringUtils.isNotBlank(monthlyAmountEdit.getText()))
                emi = FormatUtils.parseDouble(monthlyAmountEdit.getText().toString());

            if (StringUtils.isNotBlank(intRateEdit.getText()))
                rate = Double.parseDouble(intRateEdit.getText().toString());

            if (StringUtils.isNotBlank(loanYearsEdit.getText()) && StringUtils.isNumeric(loanYearsEdit.getText()))
                years = Integer.parseInt(loanYearsEdit.getText().toString());

            if (StringUtils.isNotBlank(loanMonthsEdit.getText()) && StringUtils.isNumeric(loanMonthsEdit.getText()))
                months = Integer.parseInt(loanMonthsEdit.getText().toString());

        } catch (Exception e) {
            Toast.makeText(this, "Error in parsing input data, please check", Toast.LENGTH_SHORT).show();
            return;
        }

        //hide the virtual keyboard (if open)
        closeKeyboard();

        // This totalMonths will only used in this activity
        totalMonths = years * 12 + months;

        // A zero amount, a zero term or a rate that is not above 0 stops here; for example, a rate
        // of 0 is rejected even when the other two are filled.
        if (emi == 0 || totalMonths == 0 || rate <= 0) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
            return;
        }

        // call calculate method of helper
        calculationBean = LoanCalculationHelper.calculatePrincipal(emi, rate, totalMonths);
        setResultValues();

        // Re-enabled for each new result, since a successful save or view mode turns these buttons
        // off.
        showHideLoanPersistenceButton.setEnabled(true);
        saveCalculationButton.setEnabled(true);

        //Increment the calculate done counter
        updateCalculateDoneCounterIntoDB();
    }

    /**
     * Method to open the LoanAmortizationDetailsActivity for calculated Loan Amount
     */
    public void goSchedulePage(View v) {
        // Passes the current bean under the same key this screen reads, so the schedule screen
        // shows the last result.
        Intent intent = new Intent(this, LoanAmortizationDetailsActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    /**
     * Method to open the LoanPieChartActivity for calculated Loan Amount
     */
    public void displayChart(View v) {
        // Same hand-off as goSchedulePage, but to the chart screen.
        Intent intent = new Intent(this, LoanPieChartActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    /**
     * Show/Hide the Persistence view for Loan Calculation
     */
    public void showHideLoanPersistenceView(View v) {

        // Checked before every toggle, so once the count reaches the limit the panel cannot open;
        // for example, with a limit of 10, a count of 10 blocks it.
        if (savedLoanCount >= maxSavedLoanCount) {
            Toast.makeText(this, String.format("You have reached the max limit (%d) of saving mortgage calculations. Please delete some saved entries first",
                    maxSavedLoanCount), Toast.LENGTH_SHORT).show();
            return;
        }

        if (persistenceView.getVisibility() == View.GONE) {
            persistenceView.setVisibility(View.VISIBLE);
            loanPersistenceReferenceEdit.requestFocus();
        } else {
            persistenceView.setVisibility(View.GONE);
        }
    }

    /**
     * Method to save Loan Calculation in DB of Device
     */
    public void saveLoanCalculation(View v) {

        try {
            // The bean is serialised to JSON before any input is checked, so a serialisation error
            // reaches the generic handler first.
            String loanJsonData = new ObjectMapper().writeValueAsString(calculationBean);

            String referenceName = loanPersistenceReferenceEdit.getText().toString();

            if (StringUtils.isBlank(referenceName)) {
                ValidationHelper.createAndShowErrorDialog("Reference Can't be empty", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            } else if (referenceName.length() > 50) {
                ValidationHelper.createAndShowErrorDialog("Reference exceeds the maximum allowed length", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            closeKeyboard();

            LoanPersistenceBean loanPersistenceBean = new LoanPersistenceBean();
            // totalMonths and rate come from the fields set by the last calculation, not from the
            // current text of the inputs.
            loanPersistenceBean.setTotalMonths(totalMonths);
            loanPersistenceBean.setPrincipalAmount(calculationBean.getPrincipalAmount());
            loanPersistenceBean.setInterestRate(rate);
            loanPersistenceBean.setReferenceName(referenceName);
            // Type code that marks the saved row as an affordability calculation.
            loanPersistenceBean.setCalculationTypeCode("Loan_Afford");

            loanPersistenceBean.setLoanJsonData(loanJsonData);

            // open DB connection and save to DB
            databaseOperation.open();
            // Only a positive row id produces the success message, but the buttons are disabled
            // and the count raised after any save call that does not throw.
            long rowId = databaseOperation.saveLoanCalculation(loanPersistenceBean);
            databaseOperation.close();

            if (rowId > 0)
                Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();

            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
            persistenceView.setVisibility(View.GONE);
            savedLoanCount++;
        } catch (SQLiteConstraintException e) {
            // A duplicate reference is recognised by the SQLite message prefix naming the
            // Reference_Name column of the Loan table; other constraint errors show the raw
            // message.
            if (e.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name"))
                Toast.makeText(this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "Error in Saving Mortgage, error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Error in Saving Mortgage, error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delete the Loan Calculation that is being viewed
     */
    public void deleteLoanCalculation(View v) {
        // Deletes by the loanReference received in the intent; on success the screen closes
        // through onBackPressed.
        boolean success;
        databaseOperation.open();
        success = databaseOperation.deleteLoanCalculation(loanReference);
        databaseOperation.close();

        if (success) {
            Toast.makeText(this, "Calculation deleted", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else
            Toast.makeText(this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the six result fields and the headline from calculationBean and shows both result
     * panels, so calculationBean must be non-null when this is called.
     */
    private void setResultValues() {
        monthlyAmountText.setText(FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        loanAmountText.setText(FormatUtils.formatDouble(calculationBean.getPrincipalAmount().doubleValue()));
        yearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
        totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
        totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
        mortgageConstantText.setText(FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));

        affordLoanLabelText.setText("Affordable Mortgage: " + FormatUtils.formatDouble(calculationBean.getPrincipalAmount().doubleValue()));

        calculationView.setVisibility(View.VISIBLE);
        resultButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the passed bean's values into the numeric fields; loanAmount is assigned only here.
     */
    private void setLoanParameters() {
        loanAmount = calculationBean.getPrincipalAmount().doubleValue();
        rate = calculationBean.getInterestRate();
        years = calculationBean.getYears();
        months = calculationBean.getMonths();
        totalMonths = calculationBean.getTotalMonths();
        emi = calculationBean.getEmi().doubleValue();
    }

    /**
     * Sets the data exists in {@link LoanCalculationBean loanCalculationBean}
     * to the UI component (EditText). Called when a calculation bean is passed
     * to this activity.
     */
    private void setUIValues() {
        // String.valueOf prints doubles with a decimal part, so a rate of 5 appears as 5.0.
        monthlyAmountEdit.setText(String.valueOf(emi));
        intRateEdit.setText(String.valueOf(rate));
        loanYearsEdit.setText(String.valueOf(years));
        loanMonthsEdit.setText(String.valueOf(months));
    }

    private long getTotalSavedLoanCalculations() {
        databaseOperation.open();
        // The local variable shadows the field; onCreate stores the returned value.
        long savedLoanCount = databaseOperation.getTotalSavedLoansCount();
        databaseOperation.close();

        return savedLoanCount;
    }

    /**
     * Will be called each time when the user tries to do Monthly Mortgage Calculations
     */
    private void updateCalculateDoneCounterIntoDB() {
        //Increment the counter
        databaseOperation.open();
        // Runs only after the inputs pass validation, so rejected input does not raise the
        // counter.
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    /**
     * Fills sample inputs: 500 a month for 12 years at a rate of 5.8.
     */
    private void populateTestData() {
        monthlyAmountEdit.setText("500");
        loanYearsEdit.setText("12");
        intRateEdit.setText("5.8");
    }

    /**
     * Ensures that soft input keyboard gets closed automatically.
     * called before calculation occurs or before a calculation is saved.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when no view has focus; the exception that follows is
            // swallowed, so closing the keyboard never interrupts a calculation or a save.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass call and resumed after it, so it runs only while
        // the screen is in front.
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
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the ad view before the superclass tears the activity down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
