/*
 * Drives the advanced mortgage screen. It reads the loan amount, yearly rate, term and optional
 * extra-payment settings from the form, checks them in calculateEMI, passes them to
 * LoanCalculationHelper and shows the LoanCalculationBean that comes back. The bean and the parsed
 * input fields are shared state that emailing, the schedule page, the chart and saving all read,
 * so those actions rely on a finished calculation or on a saved bean received through the intent.
 * When onCreate receives a bean, setLoanParameters, setUIValues and setResultValues replay it in
 * that order, with most buttons disabled and the delete row shown. DatabaseOperation is opened and
 * closed around each single call for counting, saving, deleting and the usage counter.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.ActionBar;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity class for Loan Calculations.
 */
public class LoanEmiAdvanceCalculatorActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "LoanEmiCalculatorAdv";
    private static final String EMPTY = "";
    //input elements
    private EditText loanAmountEdit;
    private EditText intRateEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;

    private EditText extraPaymentEdit;
    private EditText extraPaymentStartMonthEdit;
    private EditText extraPaymentEndMonthEdit;

    /**
     * Reference name typed in the save panel; pressing Done or Next on the keyboard in this field
     * triggers saveLoanCalculation.
     */
    private EditText loanPersistenceReferenceEdit;

    //resulting elements
    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;


    private TextView totalPaymentWithExtraPaymentsText;
    private TextView totalInterestSavedText;
    private TextView reducedLoanTermText;
    private TextView reducedEmiText;

    private TextView mortgageConstantText;

    private TextView extraPaymentStartingMonthText;

    //Layout components
    private View calculationView;
    private View extraPaymentCalculationView;
    private View resultButtonView;
    private View extraPaymentView;
    private View extraPaymentImpactView;
    private View extraPaymentEndMonthView;
    private View extraPaymentFrequencySpinnerRowView;

    /**
     * Row holding the delete action, shown only when a saved calculation is opened.
     */
    private View deleteView;
    //toggle buttons
    private ToggleButton loanTermOnOffToggleButton;

    private RadioGroup impactRadioGroup;
    private RadioGroup extraPaymentFrequencyTypeRadioGroup;

    //buttons
    private Button loanAdvBasicButton;
    private Button calculateEmiButton;
    private Button calculateLoanAmountButton;
    private Button resetButton;
    private Button saveCalculationButton;
    private Button showHideLoanPersistenceButton;
    /**
     * Row holding the reduced EMI result, shown only when the reduce-EMI impact was chosen.
     */
    private View emiReducedResultRowView;
    private View persistenceView;

    private Spinner frequencySpinner;

    /**
     * Result of the latest calculation, or the saved calculation passed in through the intent. It
     * is null before any calculation, after reset and while calculateEMI is validating, so the
     * methods that read it expect a result to be on screen.
     */
    private LoanCalculationBean calculationBean;

    /**
     * Parsed copies of the form, written by calculateEMI or, for a saved calculation, by
     * setLoanParameters. sendEmail and saveLoanCalculation read these rather than the edit texts.
     */
    private double loanAmount;
    private double rate;
    private int years;
    private int months;
    /**
     * Whole term in months, years * 12 + months; for example 12 years and 3 months give 147.
     */
    private int totalMonths;
    private double extraPayment;
    private int extraPaymentStartMonth;
    private int extraPaymentEndMonth;
    /**
     * Months between extra payments: 1, 3, 6 or 12. onItemSelected sets it from the spinner
     * position, or calculateEMI forces it to 1 for the one-off and monthly radios.
     */
    private int extraPaymentFrequency;
    /**
     * True when extra payments should lower the monthly payment instead of shortening the term;
     * taken from impactRadioGroup in calculateEMI.
     */
    private boolean reduceEmi;

    /**
     * Reference name of the saved calculation being shown, taken from the intent;
     * deleteLoanCalculation deletes by this name.
     */
    private String loanReference;
    private String userCurrency;

    // Persistence related
    private DatabaseOperation databaseOperation;
    /**
     * Read from the database once in onCreate and raised locally after each save, so
     * showHideLoanPersistenceView can enforce maxSavedLoanCount without querying again.
     */
    private long savedLoanCount;
    /**
     * Limit taken from CachingHelper once in onCreate.
     */
    private int maxSavedLoanCount;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_emi_advance_activity);

        // getSupportActionBar returns null when the theme provides no action bar, so the title is
        // set only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Mortgage Calculator (Advanced)");
        }

        //Add Google Add
        mAdView = findViewById(R.id.adView);
        // The ad loads in the background, and the rest of onCreate does not wait for it.
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // The database helper must exist before getTotalSavedLoanCalculations runs on the next
        // line.
        databaseOperation = new DatabaseOperation(this);
        this.savedLoanCount = getTotalSavedLoanCalculations();
        this.maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

        // The launching screen passes the currency, which this screen only forwards to the chart,
        // and the reference name of a saved entry.
        Bundle bundle = getIntent().getExtras();
        userCurrency = bundle.getString("User_Currency");
        loanReference = bundle.getString("User_Loan_Reference");

        // A non-null bean means a saved calculation is being opened; null means a fresh form.
        calculationBean = (LoanCalculationBean) getIntent().getSerializableExtra("LoanCalculationBeanKey");

        //initialize calculation input elements
        loanAmountEdit = findViewById(R.id.loanAmountEdit);
        extraPaymentEdit = findViewById(R.id.extraPayment);
        extraPaymentStartMonthEdit = findViewById(R.id.extraPaymentStartMonth);
        extraPaymentEndMonthEdit = findViewById(R.id.extraPaymentEndMonth);

        loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);
        // Watchers are attached only to the loan amount, extra payment and end month fields.
        // calculateEMI reads the two amounts through FormatUtils.parseDouble but the rate through
        // Double.parseDouble.
        loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));
        extraPaymentEdit.addTextChangedListener(new NumberTextWatcher(extraPaymentEdit));
        extraPaymentEndMonthEdit.addTextChangedListener(new NumberTextWatcher(extraPaymentEndMonthEdit));
        intRateEdit = findViewById(R.id.intRate);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);

        monthlyPaymentText = findViewById(R.id.monthlyPmt);
        yearlyPaymentText = findViewById(R.id.yearlyPmt);
        totalPaymentText = findViewById(R.id.totalPmt);
        totalInterestText = findViewById(R.id.totalInt);

        extraPaymentStartingMonthText = findViewById(R.id.extraPaymentStartingMonth);
        mortgageConstantText = findViewById(R.id.mortgageConstant);

        calculationView = findViewById(R.id.calculationView);
        extraPaymentCalculationView = findViewById(R.id.extraPaymentCalculationView);

        resultButtonView = findViewById(R.id.resultButtonView);

        extraPaymentImpactView = findViewById(R.id.extraPaymentImpactView);
        extraPaymentEndMonthView = findViewById(R.id.extraPaymentEndMonthView);

        impactRadioGroup = findViewById(R.id.impactRadioGroup);
        extraPaymentFrequencySpinnerRowView = findViewById(R.id.extraPaymentFrequencySpinnerRowView);
        extraPaymentView = findViewById(R.id.extraPaymentView);
        loanAdvBasicButton = findViewById(R.id.loanAdvanceBasic);

        calculateEmiButton = findViewById(R.id.calculateEmiButton);
        calculateLoanAmountButton = findViewById(R.id.calculateLoanAmountButton);

        resetButton = findViewById(R.id.resetButton);
        saveCalculationButton = findViewById(R.id.saveCalculationButton);
        showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);
        resultButtonView = findViewById(R.id.resultButtonView);

        persistenceView = findViewById(R.id.persistenceView);

        deleteView = findViewById(R.id.deleteView);
        totalPaymentWithExtraPaymentsText = findViewById(R.id.totalPaymentWithExtraPayments);
        reducedLoanTermText = findViewById(R.id.newLoanTermReduced);
        totalInterestSavedText = findViewById(R.id.totalInterestSaved);
        reducedEmiText = findViewById(R.id.reducedEmiText);
        emiReducedResultRowView = findViewById(R.id.advTableRow4);

        frequencySpinner = findViewById(R.id.frequencySpinner);
        // The activity itself handles spinner selections, and those selections set
        // extraPaymentFrequency.
        frequencySpinner.setOnItemSelectedListener(this);

        loanTermOnOffToggleButton = findViewById(R.id.loanTermOnOffToggle);

        extraPaymentFrequencyTypeRadioGroup = findViewById(R.id.extraPaymentFrequencyTypeRadioGroup);

        /**
         * Listener to handle radio button change event.
         * Makes the related view visible and invisible according to selected radio button.
         */
        extraPaymentFrequencyTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // One-off means a single payment month, so the end month and frequency rows are
                // hidden; calculateEMI later sets the end month equal to the start month.
                if (checkedId == R.id.oneOffRadio) {
                    extraPaymentStartingMonthText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.extraPaymentMonth));
                    extraPaymentEndMonthView.setVisibility(View.GONE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                    extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (checkedId == R.id.monthlyRadio) {
                    extraPaymentStartingMonthText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                    extraPaymentStartMonthEdit.requestFocus();
                } else {
                    // The remaining option shows the start month, the end month and the spinner
                    // frequency.
                    extraPaymentStartingMonthText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);
                }
            }
        });

        //listener to perform save calculation when user clicks "Done" or "Next" on keypad
        loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returning false leaves the action unconsumed, so the keyboard still runs its
                // default Done or Next handling after the save attempt. Passing null is fine
                // because saveLoanCalculation never reads its view argument.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveLoanCalculation(null);
                }
                return false;
            }
        });

        // Extra payment inputs start visible in the one-off layout, and the save panel stays
        // closed until the user opens it.
        setDefaultSettingsForExtraPayments();
        persistenceView.setVisibility(View.GONE);

        // Order matters here. setLoanParameters fills the start, end and total month fields that
        // setUIValues compares while rebuilding the form, and setResultValues then shows the
        // stored results. Calculate, reset and save are disabled, so a loaded result can only be
        // viewed, shared or deleted.
        if (calculationBean != null) {
            setLoanParameters();
            setUIValues();
            setResultValues();
            deleteView.setVisibility(View.VISIBLE);
            calculateEmiButton.setEnabled(false);
            loanAdvBasicButton.setEnabled(false);
            calculateLoanAmountButton.setEnabled(false);

            resetButton.setEnabled(false);
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);

        } else {
            // A fresh form has no results to show and nothing to delete.
            calculationView.setVisibility(View.GONE);
            resultButtonView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            calculateEmiButton.setEnabled(true);
            loanAdvBasicButton.setEnabled(true);
            resetButton.setEnabled(true);
            calculateLoanAmountButton.setEnabled(true);
            saveCalculationButton.setEnabled(true);
            showHideLoanPersistenceButton.setEnabled(true);
        }
    }

    /**
     * Reset the EditText fields and current values of members.
     *
     * @param view
     */
    public void reset(View view) {
        // Clears the inputs and returns the extra payment section to its one-off layout, with the
        // full-term toggle on and the spinner at its first position (frequency 1). Parsed fields
        // such as loanAmount keep their values until the next calculateEMI; only calculationBean
        // is cleared.
        loanAmountEdit.setText(EMPTY);
        intRateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);

        //all extra payment related
        extraPaymentEdit.setText(EMPTY);
        extraPaymentStartMonthEdit.setText(EMPTY);
        extraPaymentEndMonthEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);
        persistenceView.setVisibility(View.GONE);
        saveCalculationButton.setEnabled(true);
        showHideLoanPersistenceButton.setEnabled(true);

        // A checked toggle means extra payments run to the end of the term.
        loanTermOnOffToggleButton.setChecked(true);
        frequencySpinner.setSelection(0);

        // Checking the first radio fires the checked-change listener only if the selection
        // actually changes. The explicit label and visibility lines below apply the one-off layout
        // even when that radio was already checked.
        extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());
        extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
        extraPaymentEndMonthView.setVisibility(View.GONE);
        extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
        // Matches the toggle being switched on above, where no separate end month is needed.
        extraPaymentEndMonthEdit.setVisibility(View.GONE);

        extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        loanAmountEdit.requestFocus();

        //reset internal var
        calculationBean = null;

    }

    /**
     * Either displays advanced options for setting prices or hides the views.
     *
     * @param view
     */
    public void displayBasicAdvanceOption(View view) {
        // Shows or hides the extra payment inputs together with the impact choice and swaps the
        // button label. While they are hidden, calculateEMI ignores any extra payment values typed
        // earlier and uses zeros.
        if (extraPaymentView.getVisibility() == View.GONE) {
            extraPaymentView.setVisibility(View.VISIBLE);
            extraPaymentImpactView.setVisibility(View.VISIBLE);
            loanAdvBasicButton.setText(R.string.basic);
        } else if (extraPaymentView.getVisibility() == View.VISIBLE) {
            extraPaymentView.setVisibility(View.GONE);
            extraPaymentImpactView.setVisibility(View.GONE);
            loanAdvBasicButton.setText(R.string.advanced);
        }
    }

    public void showToggleButtonInfo(View view) {
        // With the toggle on, payments continue to the end of the term, so no end month is asked
        // for and calculateEMI uses totalMonths. With it off, the end month field is shown and
        // focused, and calculateEMI then requires a non-zero value.
        boolean on = ((ToggleButton) view).isChecked();
        if (on) {
            extraPaymentEndMonthEdit.setVisibility(View.GONE);
        } else {
            extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
            extraPaymentEndMonthEdit.requestFocus();
        }
    }


    /**
     * Used to send Email using System Intent.
     * Body includes LoanInputData and CalculationResults.
     * CSV file is attached as Stream.
     *
     * @param view
     */
    public void sendEmail(View view) {

        String emailAddressList[] = {EMPTY};
        String emailAddressListCc[] = {EMPTY};

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Turns the frequency in months back into a label; any other value, such as 0, leaves the
        // label empty.
        String frequency = EMPTY;
        if (extraPaymentFrequency == 1) {
            frequency = "Monthly";
        } else if (extraPaymentFrequency == 3) {
            frequency = "Quarterly";
        } else if (extraPaymentFrequency == 6) {
            frequency = "Half Yearly";
        } else if (extraPaymentFrequency == 12) {
            frequency = "Yearly";
        }

        String mortgageScheduleFileName = "mortgage_amortization.csv";
        // The CSV schedule is written under the app's private files directory and shared through
        // the FileProvider authority below, so the mail client gets a content URI rather than a
        // file path.
        String directoryName = getApplicationContext().getFilesDir().getPath() + "/mortgageCalculator";


        File csvTempFile = CsvFileGeneratorHelper.generateCsvFile(directoryName, mortgageScheduleFileName, calculationBean);

        // The body is built from the parsed fields, not the edit texts, so it shows the last
        // calculated or loaded values even if the form was edited afterwards.
        StringBuilder body = new StringBuilder(" Mortgage Amount: " + loanAmount);
        body.append("\n Interest Rate: " + rate + " % yearly");
        body.append("\n Mortgage Term Years: " + years + " Months: " + months);

        if (calculationBean.isExtraPaymentCalculation()) {
            body.append("\n Extra Payment: " + extraPayment);
            body.append("\n Extra Payment Frequency: " + frequency);
            body.append("\n Extra Payment Start month: " + extraPaymentStartMonth);
            // An end month of 0 with a positive extra payment is reported as the full term, for
            // example 147 for a 12-year 3-month loan.
            if (extraPaymentEndMonth == 0 && extraPayment > 0) {
                body.append("\n Extra Payment End month: " + totalMonths);
            } else {
                body.append("\n Extra Payment End month: " + extraPaymentEndMonth);
            }
            if (calculationBean.isReducedEmi()) {
                body.append("\n\n " + this.getString(R.string.requestedImpactEmi));
            } else {
                body.append("\n\n " + this.getString(R.string.requestedImpactTerm));
            }
        }
        body.append("\n\n Results");
        body.append("\n\n Monthly Payment: " + FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        body.append("\n Yearly Payment: " + FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
        body.append("\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
        body.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
        body.append("\n Mortgage Constant: " + FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));
        // Extra payment results are added only when the bean reports an extra payment calculation,
        // and the reduced EMI line is added only for the reduce-EMI impact.
        if (calculationBean.isExtraPaymentCalculation()) {
            body.append("\n\n With Extra Payments:");
            body.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraPayment()
                    .doubleValue()));
            // The number of months by which the term is shortened, as computed into the bean.
            body.append("\n Payoff Earlier By: " + calculationBean.getLoanTermReducedMonths() + " Months");
            body.append("\n Interest Saved: " + FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
            if (calculationBean.isReducedEmi()) {
                body.append("\n Reduced EMI: " + FormatUtils.formatDouble(calculationBean.getReducedEmiAmount().doubleValue()));
            }
        }

        body.append("\n\nCalculations provided by Example Apps");
        body.append("\n\nhttps://play.google.com/store/apps/details?id=com.example.mortgagecalculator&hl=en_us");

        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddressList);
        intent.putExtra(Intent.EXTRA_CC, emailAddressListCc);

        intent.putExtra(Intent.EXTRA_SUBJECT, "MORTGAGE EMI Calculations");
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The attachment is added only if the generator produced a readable file; otherwise the
        // mail carries just the text body.
        if (csvTempFile.exists() && csvTempFile.canRead()) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.lanlato.mortgagecalculator.activity.provider", csvTempFile));
        }
        try {
            // A chooser lists the apps that can send the message; if no app can take it,
            // ActivityNotFoundException becomes a short toast.
            startActivityForResult(Intent.createChooser(intent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Switches to new Page that shows Amortization Schedule.
     *
     * @param view
     */
    public void goSchedulePage(View view) {
        // The schedule screen receives the same bean under the key onCreate reads, so it shows the
        // result currently on screen.
        Intent intent = new Intent(this, LoanAmortizationDetailsActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }


    /**
     * Calculate EMI based on input values.
     *
     * @param view
     */
    public void calculateEMI(View view) {

        //reset values
        this.loanAmount = 0;
        // Every parsed value is zeroed and the old result hidden first. A parse or validation
        // failure below then leaves no stale numbers on screen and no bean for email, chart or
        // save.
        this.rate = 0;
        this.years = 0;
        this.months = 0;
        this.extraPayment = 0;
        this.extraPaymentStartMonth = 0;
        this.extraPaymentEndMonth = 0;

        this.calculationBean = null;

        this.extraPaymentCalculationView.setVisibility(View.GONE);
        this.calculationView.setVisibility(View.GONE);
        this.resultButtonView.setVisibility(View.GONE);
        this.persistenceView.setVisibility(View.GONE);

        try {
            // Blank fields stay 0. Years, months and both month fields are parsed only when
            // isNumeric holds, so text such as 1.5 or -2 is skipped and counts as 0 instead of
            // throwing. The amount and rate parsers can throw, and the catch turns that into a
            // toast.
            if (StringUtils.isNotBlank(this.loanAmountEdit.getText())) {
                this.loanAmount = FormatUtils.parseDouble(this.loanAmountEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.intRateEdit.getText())) {
                this.rate = Double.parseDouble(this.intRateEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.loanYearsEdit.getText()) && StringUtils.isNumeric(this.loanYearsEdit.getText())) {
                this.years = Integer.parseInt(this.loanYearsEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.loanMonthsEdit.getText()) && StringUtils.isNumeric(this.loanMonthsEdit.getText())) {
                this.months = Integer.parseInt(this.loanMonthsEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.extraPaymentEdit.getText())) {
                this.extraPayment = FormatUtils.parseDouble(this.extraPaymentEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.extraPaymentStartMonthEdit.getText())
                    && StringUtils.isNumeric(this.extraPaymentStartMonthEdit.getText())) {
                this.extraPaymentStartMonth = Integer.parseInt(this.extraPaymentStartMonthEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.extraPaymentEndMonthEdit.getText())
                    && StringUtils.isNumeric(this.extraPaymentEndMonthEdit.getText())) {
                this.extraPaymentEndMonth = Integer.parseInt(this.extraPaymentEndMonthEdit.getText().toString());
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error in parsing input data, please check", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, years 12 and months 3 give 147; with both blank this is 0, which the check
        // below rejects.
        totalMonths = (years * 12) + months;

        //checking for Extra payment values if extra Payment View is visible
        if (extraPaymentView == null || extraPaymentView.getVisibility() == View.VISIBLE) {
            // A positive extra payment needs a start month; with no extra payment the start month
            // may stay 0.
            if (this.extraPayment > 0 && extraPaymentStartMonth == 0) {
                ValidationHelper.createAndShowErrorDialog("Please input Extra Payment starting month value", this);
                extraPaymentStartMonthEdit.requestFocus();
                return;
            }
            // The one-off and monthly radios force a frequency of 1. For the third radio the value
            // is read again from the spinner through onItemSelected, e.g. 3 for quarterly.
            int frequencyBtnId = extraPaymentFrequencyTypeRadioGroup.getCheckedRadioButtonId();

            if (frequencyBtnId == R.id.oneOffRadio || frequencyBtnId == R.id.monthlyRadio) {
                extraPaymentFrequency = 1;
            } else {
                onItemSelected(frequencySpinner, frequencySpinner.getSelectedView(), frequencySpinner.getSelectedItemPosition(), frequencySpinner.getSelectedItemId());
            }
            // For one-off payments the end equals the start, so a payment in month 25 gives start
            // 25 and end 25. setUIValues later uses this equality to recognise the one-off case.
            if (frequencyBtnId == R.id.oneOffRadio) {
                extraPaymentEndMonth = extraPaymentStartMonth;
            } else {
                //calculate extra payment impact till the end
                if (loanTermOnOffToggleButton.isChecked()) {
                    // For example, a 147-month loan pays extra from the start month through month
                    // 147.
                    extraPaymentEndMonth = totalMonths;
                } else {
                    // With the toggle off, an end month left blank or non-numeric is still 0 here,
                    // so the user is sent back to that field.
                    if (extraPaymentEndMonth == 0) {
                        ValidationHelper.createAndShowErrorDialog("Please input Extra Payment End month value", this);
                        extraPaymentEndMonthEdit.requestFocus();
                        return;
                    }
                }
            }
        } else {
            //extra payments are ignored while the extra payment view is hidden
            this.extraPayment = 0;
            this.extraPaymentStartMonth = 0;
            this.extraPaymentEndMonth = 0;
        }
        // Any selection other than the term radio, including no selection, chooses the reduce-EMI
        // impact.
        int checkedRadioButtonId = impactRadioGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.termRadioButton) {
            reduceEmi = false;
        } else {
            reduceEmi = true;
        }
        // A rate of 0 passes; only a missing amount, a zero term or a negative rate is rejected.
        if (this.loanAmount == 0 || totalMonths == 0 || this.rate < 0) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
            return;
        }
        // 1200 months is the 100-year limit named in the message.
        if (totalMonths > 1200) {
            ValidationHelper.createAndShowErrorDialog("Term can not be greater than 100 years", this);
            loanYearsEdit.requestFocus();
            return;
        }
        // The start month must come before the last month, so on a 147-month loan a start of 147
        // or more is rejected. With no extra payment the start is 0 and passes for any positive
        // term.
        if (totalMonths <= extraPaymentStartMonth) {
            ValidationHelper.createAndShowErrorDialog("Extra Payment starting month can't be greater than mortgage term.", this);
            extraPaymentStartMonthEdit.requestFocus();
            return;
        }

        // These buttons are disabled around the synchronous calculation and enabled again after
        // the result is shown; saving is enabled again for the new result too.
        this.calculateEmiButton.setEnabled(false);
        this.loanAdvBasicButton.setEnabled(false);
        this.resetButton.setEnabled(false);

        closeKeyboard();

        // The helper gets the term in months, the extra payment window and frequency, and the
        // impact choice. The bean it returns is what setResultValues and every later action read.
        this.calculationBean = LoanCalculationHelper.calculateLoanWithExtraPaymentsWithReducedEmi(this.loanAmount, this.rate,
                totalMonths, this.extraPayment, this.extraPaymentStartMonth, this.extraPaymentEndMonth, this.extraPaymentFrequency, reduceEmi);

        setResultValues();

        this.calculateEmiButton.setEnabled(true);
        this.loanAdvBasicButton.setEnabled(true);
        this.showHideLoanPersistenceButton.setEnabled(true);
        this.resetButton.setEnabled(true);
        this.saveCalculationButton.setEnabled(true);

        // Each successful calculation raises the usage counter in the database; validation
        // failures return earlier and are not counted.
        updateCalculateDoneCounterIntoDB();
    }

    /**
     * Shows a dialog to help users with loan amount.
     *
     * @param view
     */
    public void showCalculateAmountDialog(View view) {
        // Builds a helper dialog that works out a loan amount from the property value, down
        // payment and fees, then writes it into the loan amount field.
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.loan_dialog);
        dialog.setTitle(getString(R.string.calculate_loan_amount_dialog_title));

        Button dialogCancelButton = dialog.findViewById(R.id.dialogCancelButton);
        Button dialogLoanAmtCalculateButton = dialog.findViewById(R.id.dialogLoanAmtCalculate);

        final TextView downPaymentAmountText = dialog.findViewById(R.id.downPaymentAmountText);
        final TextView lenderFeeText = dialog.findViewById(R.id.lenderFeeText);
        final TextView brokerageFeeText = dialog.findViewById(R.id.brokerageFeeText);
        final TextView homeInsuranceText = dialog.findViewById(R.id.homeInsuranceText);
        final TextView stampDutyText = dialog.findViewById(R.id.stampDutyText);

        final EditText propertyValueEditText = dialog.findViewById(R.id.propertyValueEditText);
        final EditText downPaymentAmountEditText = dialog.findViewById(R.id.downPaymentEditText);
        final TextView lenderFeeEditText = dialog.findViewById(R.id.lenderFeeEditText);
        final TextView brokerageFeeEditText = dialog.findViewById(R.id.brokerageFeeEditText);
        final TextView homeInsuranceEditText = dialog.findViewById(R.id.homeInsuranceEditText);
        final TextView stampDutyEditText = dialog.findViewById(R.id.stampDutyEditText);

        dialogCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final RadioGroup radioDownPaymentRadioGroup = dialog.findViewById(R.id.radioDownPayment);
        radioDownPaymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // In amount mode the fields hold currency amounts. Otherwise they are percentages
                // of the property value, and the labels gain a (%) suffix.
                if (checkedId == R.id.downPaymentAmountRadio) {
                    downPaymentAmountText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.downPayment));
                    lenderFeeText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.lenderFee));
                    brokerageFeeText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.brokerageFee));
                    homeInsuranceText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.homeInsurance));
                    stampDutyText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.stampDuty));
                } else {
                    //percent Radio button is selected
                    downPaymentAmountText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.downPayment) + " (%) ");
                    lenderFeeText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.lenderFee) + " (%) ");
                    brokerageFeeText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.brokerageFee) + " (%) ");
                    homeInsuranceText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.homeInsurance) + " (%) ");
                    stampDutyText.setText(LoanEmiAdvanceCalculatorActivity.this.getString(R.string.stampDuty) + " (%) ");
                }
            }
        });

        dialogLoanAmtCalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double propertyValue, downPaymentAmount, lenderFee, brokerageFee, homeInsurance, stampDuty;
                if (StringUtils.isNotBlank(propertyValueEditText.getText())) {
                    propertyValue = FormatUtils.parseDouble(propertyValueEditText.getText().toString());
                } else {
                    propertyValue = 0.0;
                }
                if (StringUtils.isNotBlank(downPaymentAmountEditText.getText())) {
                    downPaymentAmount = FormatUtils.parseDouble(downPaymentAmountEditText.getText().toString());
                } else {
                    downPaymentAmount = 0.0;
                }
                if (StringUtils.isNotBlank(lenderFeeEditText.getText())) {
                    lenderFee = FormatUtils.parseDouble(lenderFeeEditText.getText().toString());
                } else {
                    lenderFee = 0.0;
                }
                if (StringUtils.isNotBlank(brokerageFeeEditText.getText())) {
                    brokerageFee = FormatUtils.parseDouble(brokerageFeeEditText.getText().toString());
                } else {
                    brokerageFee = 0.0;
                }
                if (StringUtils.isNotBlank(homeInsuranceEditText.getText())) {
                    homeInsurance = FormatUtils.parseDouble(homeInsuranceEditText.getText().toString());
                } else {
                    homeInsurance = 0.0;
                }
                if (StringUtils.isNotBlank(stampDutyEditText.getText())) {
                    stampDuty = FormatUtils.parseDouble(stampDutyEditText.getText().toString());
                } else {
                    stampDuty = 0.0;
                }

                // If every field is empty or zero, the dialog closes without touching the loan
                // amount.
                if (propertyValue == 0 && downPaymentAmount == 0 && lenderFee == 0 && brokerageFee == 0 && homeInsurance == 0 && stampDuty == 0) {
                    dialog.dismiss();
                    return;
                }
                // Any down payment or fee without a positive property value is refused; in percent
                // mode each of them is multiplied by the property value.
                if (propertyValue <= 0 && (downPaymentAmount > 0 || lenderFee > 0 || brokerageFee > 0 || homeInsurance > 0 || stampDuty > 0)) {
                    Toast.makeText(LoanEmiAdvanceCalculatorActivity.this, "Please enter property value", Toast.LENGTH_SHORT).show();
                    propertyValueEditText.requestFocus();
                    return;
                }
                String finalLoanAmount = EMPTY;
                // Amount mode, for example: property 300000 plus fees 2000, 1000, 500 and 1500,
                // minus a down payment of 60000, gives 245000.
                if (radioDownPaymentRadioGroup.getCheckedRadioButtonId() == R.id.downPaymentAmountRadio) {
                    finalLoanAmount = FormatUtils.formatDouble(propertyValue + lenderFee + brokerageFee + homeInsurance + stampDuty - downPaymentAmount);
                } else {
                    // Percent mode, for example: fees of 1 + 0.5 + 0.25 + 0.25 = 2% of 300000 add
                    // 6000, and a 20% down payment subtracts 60000, giving 246000.
                    finalLoanAmount = FormatUtils.formatDouble(propertyValue + ((lenderFee + brokerageFee + homeInsurance + stampDuty)
                            * propertyValue / 100) - (downPaymentAmount * propertyValue / 100));
                }
                // Setting the text runs the loan amount field's watcher, just as typed input
                // would.
                LoanEmiAdvanceCalculatorActivity.this.loanAmountEdit.setText(finalLoanAmount);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Stretches the dialog to full width with content height; this is applied after show().
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Displays Chart related to percentage of principal and interest amount in total loan amount.
     *
     * @param view
     */
    public void displayChart(View view) {
        // The chart receives the current bean and the currency passed in to this activity.
        Intent intent = new Intent(this, LoanPieChartActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        intent.putExtra("User_Currency", userCurrency);
        startActivity(intent);
    }

    public void showHideLoanPersistenceView(View view) {
        // Once the stored count reaches the limit, the save panel does not open, and a toast names
        // the limit.
        if (this.savedLoanCount >= this.maxSavedLoanCount) {
            Toast.makeText(this, String.format("You have reached the max limit (%d) of saving mortgage calculations. " +
                    "Please delete some saved entries first", this.maxSavedLoanCount), Toast.LENGTH_SHORT).show();
            return;
        }
        // Below the limit the button toggles the save panel and focuses the reference field when
        // the panel opens.
        if (persistenceView.getVisibility() == View.GONE) {
            persistenceView.setVisibility(View.VISIBLE);
            loanPersistenceReferenceEdit.requestFocus();
        } else {
            persistenceView.setVisibility(View.GONE);
        }
    }

    /**
     * Performs save operation for Loan calculation in Database.
     *
     * @param view
     */
    public void saveLoanCalculation(View view) {
        try {
            // The whole bean is written to JSON with Jackson so the saved entry can be rebuilt
            // later; a failure here falls into the generic catch below.
            ObjectMapper objectMapper = new ObjectMapper();
            String loanJsonData = objectMapper.writeValueAsString(this.calculationBean);

            String reference = loanPersistenceReferenceEdit.getText().toString();
            // The reference must be non-blank and at most 50 characters, so a 51-character name is
            // refused.
            if (StringUtils.isBlank(reference)) {
                ValidationHelper.createAndShowErrorDialog("Reference Can't be empty", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }
            if (reference.length() > 50) {
                ValidationHelper.createAndShowErrorDialog("Reference exceeds the maximum allowed length", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }
            closeKeyboard();
            LoanPersistenceBean bean = new LoanPersistenceBean();
            bean.setTotalMonths(this.totalMonths);
            // The principal is stored as a BigDecimal rounded half-up to 4 decimals, so
            // 250000.123456 becomes 250000.1235.
            bean.setPrincipalAmount(new BigDecimal(loanAmount).setScale(4, RoundingMode.HALF_UP));
            bean.setInterestRate(this.rate);
            bean.setReferenceName(reference);
            // Type code that marks the entry as coming from this advanced screen.
            bean.setCalculationTypeCode("Loan_Advanced");
            bean.setLoanJsonData(loanJsonData);
            // The database is closed in finally, so a failing insert, including a constraint
            // error, closes it before the outer catch handles the exception.
            databaseOperation.open();
            long id;
            try {
                id = databaseOperation.saveLoanCalculation(bean);
            } finally {
                databaseOperation.close();
            }
            if (id > 0) {
                Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();
            }
            // After the insert returns, the save controls are disabled for this result, and the
            // local count goes up so the limit check includes this save.
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
            this.persistenceView.setVisibility(View.GONE);
            this.savedLoanCount++;
        } catch (SQLiteConstraintException ex) {
            // A taken reference name is recognised from the start of the constraint exception
            // message; other constraint errors show the raw message.
            if (ex.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name")) {
                Toast.makeText(this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error in Saving Mortgage, error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error in Saving Mortgage, error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Delete stored Loan Calculation from DB.
     *
     * @param view
     */
    public void deleteLoanCalculation(View view) {
        // Deletes by the reference taken from the intent; on success the screen closes back to the
        // previous one.
        databaseOperation.open();
        boolean deleted = databaseOperation.deleteLoanCalculation(this.loanReference);
        databaseOperation.close();
        if (deleted) {
            Toast.makeText(this, "Calculation deleted", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            Toast.makeText(this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
        }
    }

    private void setResultValues() {
        // Needs a non-null calculationBean. The base results are always filled in. The extra
        // payment block is filled only when the bean reports an extra payment calculation, and
        // within it the reduced EMI row only for the reduce-EMI impact.
        monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        yearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
        totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
        totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
        mortgageConstantText.setText(FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));

        if (calculationBean.isExtraPaymentCalculation()) {
            extraPaymentCalculationView.setVisibility(View.VISIBLE);
            totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(calculationBean
                    .getTotalPaymentWithExtraPayment().doubleValue()));
            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
            reducedLoanTermText.setText(calculationBean.getLoanTermReducedMonths() + " Months");
            if (calculationBean.isReducedEmi()) {
                reducedEmiText.setText(FormatUtils.formatDouble(calculationBean.getReducedEmiAmount().doubleValue()));
                emiReducedResultRowView.setVisibility(View.VISIBLE);
            } else {
                emiReducedResultRowView.setVisibility(View.GONE);
            }
        }
        //show results View
        calculationView.setVisibility(View.VISIBLE);
        resultButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the loan parameters from the calculation bean into the corresponding members.
     */
    private void setLoanParameters() {
        // Copies the bean into the parsed fields, so sendEmail, saving and setUIValues see the
        // same values as after a calculation. Extra payment fields are copied only for extra
        // payment calculations. reduceEmi is only ever set to true here; otherwise it keeps its
        // default false.
        this.loanAmount = calculationBean.getPrincipalAmount().doubleValue();
        this.rate = calculationBean.getInterestRate();
        this.years = calculationBean.getYears();
        this.months = calculationBean.getMonths();
        this.totalMonths = calculationBean.getTotalMonths();
        if (calculationBean.isExtraPaymentCalculation()) {
            this.extraPayment = calculationBean.getExtraPaymentAmount().doubleValue();
            this.extraPaymentStartMonth = calculationBean.getExtraPaymentStartMonth();
            this.extraPaymentEndMonth = calculationBean.getExtraPaymentEndMonth();
            this.extraPaymentFrequency = calculationBean.getExtraPaymentFrequency();
            if (calculationBean.isReducedEmi()) {
                this.reduceEmi = true;
            }
        }
    }

    /**
     * Sets the Input values to the corresponding fields
     */
    private void setUIValues() {

        // Rebuilds the form from the bean. It relies on setLoanParameters having run first, since
        // it compares the member start, end and total months.
        this.loanAmountEdit.setText(String.valueOf(calculationBean.getPrincipalAmount().doubleValue()));
        this.intRateEdit.setText(String.valueOf(calculationBean.getInterestRate()));
        this.loanYearsEdit.setText(String.valueOf(calculationBean.getYears()));
        this.loanMonthsEdit.setText(String.valueOf(calculationBean.getMonths()));

        if (calculationBean.isExtraPaymentCalculation()) {
            this.extraPaymentView.setVisibility(View.VISIBLE);
            this.extraPaymentEdit.setText(String.valueOf(calculationBean.getExtraPaymentAmount().doubleValue()));
            this.extraPaymentStartMonthEdit.setText(String.valueOf(this.extraPaymentStartMonth));

            // Equal start and end months mean a one-off payment. An end before the full term means
            // a custom end month with the toggle off. An end equal to totalMonths means the toggle
            // is on; for example start 25 and end 147 on a 147-month loan.
            if (this.extraPaymentStartMonth == this.extraPaymentEndMonth) {
                extraPaymentEndMonthView.setVisibility(View.GONE);
                extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                this.extraPaymentStartingMonthText.setText(this.getString(R.string.extraPaymentMonth));
                extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());
            } else if (this.extraPaymentEndMonth != this.totalMonths) {
                this.extraPaymentStartingMonthText.setText(this.getString(R.string.startingMonth));
                extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
                extraPaymentEndMonthEdit.setText(String.valueOf(this.extraPaymentEndMonth));
                loanTermOnOffToggleButton.setChecked(false);
            } else if (this.extraPaymentEndMonth == this.totalMonths) {
                extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                extraPaymentEndMonthEdit.setVisibility(View.GONE);
                loanTermOnOffToggleButton.setChecked(true);
            }
            // For repeated payments, a frequency of at most 1 checks the second radio. Larger
            // values check the third radio and put the spinner at position 1, 2 or 3 for 3, 6 or
            // 12 months, the reverse of onItemSelected.
            if (this.extraPaymentStartMonth != this.extraPaymentEndMonth) {
                if (extraPaymentFrequency == 0 || extraPaymentFrequency <= 1) {
                    extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(1).getId());
                } else {
                    extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(2).getId());
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);
                    if (extraPaymentFrequency == 3) {
                        frequencySpinner.setSelection(1);
                    } else if (extraPaymentFrequency == 6) {
                        frequencySpinner.setSelection(2);
                    } else if (extraPaymentFrequency == 12) {
                        frequencySpinner.setSelection(3);
                    }
                }

            }
            // The extra payment controls are locked so the loaded calculation cannot be changed
            // through them.
            loanTermOnOffToggleButton.setEnabled(false);
            frequencySpinner.setEnabled(false);
            extraPaymentFrequencyTypeRadioGroup.setEnabled(false);
        }
        // Reduced EMI checks the impact group's second child; otherwise the first child is
        // checked.
        if (calculationBean.isReducedEmi()) {
            impactRadioGroup.check(impactRadioGroup.getChildAt(1).getId());
        } else {
            impactRadioGroup.check(impactRadioGroup.getChildAt(0).getId());
        }
    }


    private void setDefaultSettingsForExtraPayments() {
        // Starting layout: extra payment inputs shown in one-off form with no results, so the
        // toggle button reads basic.
        extraPaymentView.setVisibility(View.VISIBLE);
        extraPaymentCalculationView.setVisibility(View.GONE);
        this.extraPaymentStartingMonthText.setText(this.getString(R.string.extraPaymentMonth));
        extraPaymentEndMonthView.setVisibility(View.GONE);
        extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
        loanAdvBasicButton.setText(R.string.basic);
        loanAmountEdit.requestFocus();
    }

    /**
     * Opens up the DB, get the count of stored mortgage calculations, and close the DB.
     *
     * @return
     */
    private long getTotalSavedLoanCalculations() {
        // Opens the database only for this count and closes it again; onCreate calls this once to
        // seed savedLoanCount.
        databaseOperation.open();
        long count = databaseOperation.getTotalSavedLoansCount();
        databaseOperation.close();
        return count;
    }

    /**
     * Increments the usage statistics.
     */
    private void updateCalculateDoneCounterIntoDB() {
        // Same open, call, close pattern, run once per successful calculation.
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    private void populateTestData() {
        // Fills a sample loan of 50000 over 12 years at 5.8%, with an extra 1000 from month 25.
        this.loanAmountEdit.setText("50000");
        this.loanYearsEdit.setText("12");
        this.intRateEdit.setText("5.8");
        this.extraPaymentEdit.setText("1000");
        this.extraPaymentStartMonthEdit.setText("25");
    }

    private void closeKeyboard() {
        try {
            // getCurrentFocus returns null when no view has focus. The resulting exception is
            // swallowed, so hiding the keyboard never stops a calculation or a save.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Also called directly by calculateEMI to read the spinner again; a position outside 0 to 3
     * leaves the frequency unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Maps the spinner position to the extra payment frequency in months.
        if (pos == 0) {
            extraPaymentFrequency = 1;
        } else if (pos == 1) {
            extraPaymentFrequency = 3;
        } else if (pos == 2) {
            extraPaymentFrequency = 6;
        } else if (pos == 3) {
            extraPaymentFrequency = 12;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no selection the frequency falls back to 1, the same as monthly.
        this.extraPaymentFrequency = 1;
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The ad is paused before the activity pauses, resumed after it resumes and destroyed
        // before it is destroyed, so the ad's work follows the screen's lifecycle.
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
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
