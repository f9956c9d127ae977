/*
 * Runs a mortgage payment screen. It reads the amount, rate, term and optional extra-payment
 * inputs, validates them, and passes them to LoanCalculationHelper. The returned
 * LoanCalculationBean is the shared state that the result views, email export, schedule and chart
 * screens, and saving all read. When the launching intent carries a bean, the screen reloads that
 * saved calculation read-only: fields are rebuilt from the bean and only deletion, by the
 * reference passed in, stays useful. Parsed inputs are kept in fields, so later actions reuse the
 * values from the last successful calculateEMI or from the loaded bean. Each database call opens
 * and closes DatabaseOperation around itself.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
 * Also acts as the frequency spinner's listener, mapping spinner positions to the number of months
 * between extra payments.
 */
public class LoanEmiCalculatorActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "LoanEmiCalculator";

    /**
     * Main Screen controls
     */
    private EditText intRateEdit;
    private EditText loanAmountEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;
    private EditText extraPaymentEdit;
    private EditText extraPaymentStartMonthEdit;
    /**
     * Reference name typed before saving. Pressing done or next on the keyboard triggers a save
     * directly, without the save button.
     */
    private EditText loanPersistenceReferenceEdit;
    private EditText extraPaymentEndMonthEdit;
    private Spinner frequencySpinner;
    /**
     * When checked, extra payments run until the end of the term and the end-month field is
     * hidden. When unchecked, the end month must be typed in.
     */
    private ToggleButton loanTermOnOffToggleButton;
    private RadioGroup extraPaymentFrequencyTypeRadioGroup;
    private Button loanAdvBasicButton;
    private Button calculateLoanAmountButton;
    private Button calculateEmiButton;
    private Button resetButton;
    private Button saveCalculationButton;
    private Button showHideLoanPersistenceButton;

    /**
     * Result controls
     */
    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView extraPaymentStartingMonthText;

    private TextView mortgageConstantText;
    private TextView totalPaymentWithExtraPaymentsText;
    private TextView reducedLoanTermText;
    private TextView totalInterestSavedText;

    /**
     * Container controls
     */
    private View calculationView;
    private View resultButtonView;
    private View extraPaymentCalculationView;
    private View extraPaymentEndMonthView;
    private View extraPaymentFrequencySpinnerRowView;
    private View extraPaymentView;
    private View persistenceView;
    private View deleteView;
    private AdView mAdView;

    /**
     * Used to clear inputs in reset and as the single blank recipient in the email intent.
     */
    private static final String EMPTY = "";

    /**
     * Months between extra payments: 1, 3, 6 or 12. One-off and monthly modes force it to 1.
     * Otherwise it comes from the spinner through onItemSelected, or from the bean when a saved
     * calculation is loaded.
     */
    private int extraPaymentFrequency;
    /**
     * A value of 0 means "not entered". calculateEMI treats a zero start month with a positive
     * extra amount as an error.
     */
    private int extraPaymentStartMonth;
    /**
     * For one-off payments the end month equals the start month. With the term toggle on it equals
     * totalMonths. A zero value after parsing means no end month was typed.
     */
    private int extraPaymentEndMonth;
    private String userCurrency;
    /**
     * Read from the database once in onCreate and incremented after each save here. It is compared
     * with maxSavedLoanCount before the save panel can be opened.
     */
    private long savedLoanCount;
    private int maxSavedLoanCount;

    /**
     * Stays null until a calculation succeeds or a saved one is passed in. reset and calculateEMI
     * set it back to null. Email, schedule, chart and save all read it.
     */
    private LoanCalculationBean calculationBean;
    /**
     * Inputs of the last calculation or loaded bean. sendEmail and saveLoanCalculation read these
     * instead of re-parsing the fields.
     */
    private double loanAmount, rate, extraPayment;
    private int years;
    /**
     * totalMonths is years * 12 + months. For example, 12 years and 6 months give 150.
     */
    private int months, totalMonths;
    private DatabaseOperation databaseOperation;
    /**
     * Reference of the saved calculation this screen was opened for. Only deleteLoanCalculation
     * uses it.
     */
    private String loanReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_emi_activity);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Mortgage Calculator (Basic)");

        // The banner ad is requested before any calculation state is set up; pause, resume and
        // destroy below follow the activity lifecycle.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        // The DatabaseOperation must exist before getTotalSavedLoanCalculations runs, because that
        // method opens the same instance.
        databaseOperation = new DatabaseOperation(this);
        savedLoanCount = getTotalSavedLoanCalculations();
        maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

        // The currency is only forwarded to the chart screen. The loan reference only matters when
        // a saved calculation was opened.
        Bundle extras = getIntent().getExtras();
        userCurrency = extras.getString("User_Currency");
        loanReference = extras.getString("User_Loan_Reference");

        // Whether this bean is present decides the mode below: read-only view of a saved
        // calculation, or a fresh input form.
        calculationBean = (LoanCalculationBean) getIntent()
                .getSerializableExtra("LoanCalculationBeanKey");

        loanAmountEdit = findViewById(R.id.loanAmountEdit);
        intRateEdit = findViewById(R.id.intRate);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);
        extraPaymentEdit = findViewById(R.id.extraPayment);
        extraPaymentStartMonthEdit = findViewById(R.id.extraPaymentStartMonth);
        extraPaymentEndMonthEdit = findViewById(R.id.extraPaymentEndMonth);
        loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

        loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));
        extraPaymentEdit.addTextChangedListener(new NumberTextWatcher(extraPaymentEdit));
        extraPaymentEndMonthEdit.addTextChangedListener(new NumberTextWatcher(
                extraPaymentEndMonthEdit));

        monthlyPaymentText = findViewById(R.id.monthlyPmt);
        yearlyPaymentText = findViewById(R.id.yearlyPmt);
        totalPaymentText = findViewById(R.id.totalPmt);
        totalInterestText = findViewById(R.id.totalInt);
        extraPaymentStartingMonthText = findViewById(R.id.extraPaymentStartingMonth);

        mortgageConstantText = findViewById(R.id.mortgageConstant);
        calculationView = findViewById(R.id.calculationView);
        extraPaymentCalculationView = findViewById(R.id.extraPaymentCalculationView);
        resultButtonView = findViewById(R.id.resultButtonView);
        extraPaymentEndMonthView = findViewById(R.id.extraPaymentEndMonthView);
        extraPaymentFrequencySpinnerRowView = findViewById(R.id.extraPaymentFrequencySpinnerRowView);
        extraPaymentView = findViewById(R.id.extraPaymentView);
        resultButtonView = findViewById(R.id.resultButtonView);
        persistenceView = findViewById(R.id.persistenceView);
        deleteView = findViewById(R.id.deleteView);
        loanAdvBasicButton = findViewById(R.id.loanAdvanceBasic);
        calculateEmiButton = findViewById(R.id.calculateEmiButton);
        calculateLoanAmountButton = findViewById(R.id.calculateLoanAmountButton);
        resetButton = findViewById(R.id.resetButton);
        saveCalculationButton = findViewById(R.id.saveCalculationButton);
        showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);

        totalPaymentWithExtraPaymentsText = findViewById(R.id.totalPaymentWithExtraPayments);
        reducedLoanTermText = findViewById(R.id.newLoanTermReduced);
        totalInterestSavedText = findViewById(R.id.totalInterestSaved);

        frequencySpinner = findViewById(R.id.frequencySpinner);
        frequencySpinner.setOnItemSelectedListener(this);

        loanTermOnOffToggleButton = findViewById(R.id.loanTermOnOffToggle);

        extraPaymentFrequencyTypeRadioGroup = findViewById(R.id.extraPaymentFrequencyTypeRadioGroup);
        // The three radio choices switch the layout. One-off hides the end-month and frequency
        // rows. Monthly shows the end-month row only. Any other checked id, the periodic choice,
        // shows both.
        extraPaymentFrequencyTypeRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // find which radio button is selected
                        if (checkedId == R.id.oneOffRadio) {
                            extraPaymentStartingMonthText
                                    .setText(getString(R.string.extraPaymentMonth));
                            extraPaymentEndMonthView.setVisibility(View.GONE);
                            extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                            extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                        } else if (checkedId == R.id.monthlyRadio) {
                            extraPaymentStartingMonthText
                                    .setText(getString(R.string.startingMonth));
                            extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                            extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                            extraPaymentStartMonthEdit.requestFocus();

                        } else {
                            extraPaymentStartingMonthText
                                    .setText(getString(R.string.startingMonth));
                            extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                            extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Returning false leaves the action unconsumed, so the keyboard's default handling for
        // done or next still runs after the save attempt.
        loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveLoanCalculation(null);
                }
                return false;
            }
        });

        // Defaults are applied first so that setUIValues can override visibility when a saved
        // calculation is loaded.
        setDefaultSettingsForExtraPayments();

        // Saved-calculation mode. Inputs and results come from the bean, and every action button
        // is disabled so the stored calculation can't be recalculated or saved again. Only delete
        // is shown.
        if (calculationBean != null) {
            // setLoanParameters must run before setUIValues, which reads the extra-payment start
            // and end months from the fields it fills.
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
            // Fresh mode hides results and the delete row until the first successful calculation.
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

        // The save panel starts hidden in both modes and is opened only through
        // showHideLoanPersistenceView.
        persistenceView.setVisibility(View.GONE);
    }

    /**
     * Returns the screen to its fresh-mode state. Inputs are cleared, results and the save panel
     * are hidden, saving is enabled again, and the extra-payment controls go back to one-off, term
     * toggle on and the first spinner entry.
     */
    public void reset(View view) {
        loanAmountEdit.setText(EMPTY);
        intRateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);
        extraPaymentEdit.setText(EMPTY);
        extraPaymentStartMonthEdit.setText(EMPTY);
        extraPaymentEndMonthEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);
        persistenceView.setVisibility(View.GONE);
        saveCalculationButton.setEnabled(true);
        showHideLoanPersistenceButton.setEnabled(true);

        // Checked toggle matches the hidden end-month edit set a few lines below, the same pairing
        // showToggleButtonInfo keeps.
        loanTermOnOffToggleButton.setChecked(true);
        frequencySpinner.setSelection(0);

        // Child 0 of the radio group is taken as the one-off choice. setUIValues relies on the
        // same child order.
        extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());
        extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
        extraPaymentEndMonthView.setVisibility(View.GONE);
        extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
        extraPaymentEndMonthEdit.setVisibility(View.GONE);
        extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        loanAmountEdit.requestFocus();
        // Cleared so that email, chart and save can't act on results that are no longer on screen.
        calculationBean = null;
    }

    /**
     * Shows or hides the extra-payment section and flips the button label. calculateEMI reads
     * extra-payment inputs only while this section is visible.
     */
    public void displayBasicAdvanceOption(View view) {
        if (extraPaymentView.getVisibility() == View.GONE) {
            extraPaymentView.setVisibility(View.VISIBLE);
            extraPaymentEdit.requestFocus();
            loanAdvBasicButton.setText(R.string.basic);
        } else if (extraPaymentView.getVisibility() == View.VISIBLE) {
            extraPaymentView.setVisibility(View.GONE);
            loanAdvBasicButton.setText(R.string.advanced);
        }
    }

    /**
     * Called from the toggle itself. Checked means payments run to the end of the term, so no end
     * month is asked for. Unchecked shows the edit and focuses it for input.
     */
    public void showToggleButtonInfo(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        if (on) {
            extraPaymentEndMonthEdit.setVisibility(View.GONE);
        } else {
            extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
            extraPaymentEndMonthEdit.requestFocus();
        }
    }

    /**
     * Builds a plain-text summary of the inputs and results and attaches an amortization CSV, then
     * opens an email chooser. It reads calculationBean without a null check, so it depends on a
     * calculation or loaded bean being present, which the result buttons being visible implies.
     */
    public void sendEmail(View view) {
        String[] TO = {EMPTY};
        String[] CC = {EMPTY};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String extraFrequencyMessage = EMPTY;

        // Maps the stored frequency to a label. Any other value, such as 0 when a loaded bean had
        // no extra payments, leaves the label empty.
        if (extraPaymentFrequency == 1)
            extraFrequencyMessage = "Monthly";
        else if (extraPaymentFrequency == 3)
            extraFrequencyMessage = "Quarterly";
        else if (extraPaymentFrequency == 6)
            extraFrequencyMessage = "Half Yearly";
        else if (extraPaymentFrequency == 12)
            extraFrequencyMessage = "Yearly";

        // The CSV is written under the app's private files directory, in a mortgageCalculator
        // folder, and built from the current calculationBean.
        File amortizedFile =
                CsvFileGeneratorHelper.generateCsvFile(
                        this.getApplicationContext().getFilesDir().getPath()
                                + "/mortgageCalculator", "mortgage_amortization.csv",
                        calculationBean);

        // These are the raw numeric fields, so they print in Java's default double form. For
        // example, 50000 prints as "50000.0", unlike the formatted results further down.
        StringBuilder sb = new StringBuilder(" Mortgage Amount: " + loanAmount);
        sb.append("\n Interest Rate: " + rate + " % yearly");
        sb.append("\n Mortgage Term Years: " + years + " Months: " + months);

        if (calculationBean.isExtraPaymentCalculation()) {

            sb.append("\n Extra Payment: " + extraPayment);
            sb.append("\n Extra Payment Frequency: " + extraFrequencyMessage);
            sb.append("\n Extra Payment Start month: " + extraPaymentStartMonth);
            // An end month of 0 with a positive extra amount is reported as the full term. For
            // example, with 150 months the line reads "End month: 150".
            if (extraPaymentEndMonth == 0 && extraPayment > 0) {
                sb.append("\n Extra Payment End month: " + totalMonths);
            } else {
                sb.append("\n Extra Payment End month: " + extraPaymentEndMonth);
            }
        }

        sb.append("\n\n Results");
        sb.append("\n\n Monthly Payment: "
                + FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        sb.append("\n Yearly Payment: "
                + FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
        sb.append("\n Total Payment: "
                + FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
        sb.append("\n Total Interest: "
                + FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
        sb.append("\n Mortgage Constant: "
                + FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));

        if (calculationBean.isExtraPaymentCalculation()) {
            sb.append("\n\n With Extra Payments:");
            sb.append("\n\n Total Payment: "
                    + FormatUtils.formatDouble(calculationBean
                    .getTotalPaymentWithExtraPayment().doubleValue()));
            sb.append("\n Payoff Earlier By: "
                    + calculationBean.getLoanTermReducedMonths() + " Months");
            sb.append("\n Interest Saved: "
                    + FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
        }
        sb.append("\n\nCalculations provided by Lumen Apps")
                .append("\n\nhttps://play.google.com/store/apps/details?id=com.example.mortgagecalc&hl=en_us");

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MORTGAGE EMI Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // The file is attached only if it was created and is readable. The FileProvider authority
        // string must match the provider declared for the app, or getUriForFile fails.
        if ((amortizedFile.exists() && amortizedFile.canRead())) {
            Uri file = FileProvider.getUriForFile(this, "com.lanlato.mortgagecalculator.activity.provider", amortizedFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, file);
        }

        // The chooser is launched for a result with request code 0. Devices without any app for
        // the intent get a toast instead of a crash.
        try {
            startActivityForResult(Intent.createChooser(emailIntent,
                    "Choose an Email client :"), 0);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Passes the current bean to the schedule screen under the same extra key that onCreate reads
     * when reloading a calculation.
     */
    public void goSchedulePage(View view) {
        Intent goLoanAmortizationDetailsPage = new Intent(this, LoanAmortizationDetailsActivity.class);
        goLoanAmortizationDetailsPage.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(goLoanAmortizationDetailsPage);
    }

    /**
     * Parses all inputs, validates them, runs the calculation and shows the results. Every early
     * return leaves results hidden and calculationBean null.
     */
    public void calculateEMI(View view) {
        // Previous values are zeroed first so a blank field counts as 0 rather than keeping the
        // last run's value.
        loanAmount = 0;
        rate = 0;
        years = 0;
        months = 0;
        extraPayment = 0;
        extraPaymentStartMonth = 0;
        extraPaymentEndMonth = 0;
        calculationBean = null;

        // Result and save panels are hidden up front, so a validation failure never leaves stale
        // results on screen.
        extraPaymentCalculationView.setVisibility(View.GONE);
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        persistenceView.setVisibility(View.GONE);

        try {
            if (StringUtils.isNotBlank(loanAmountEdit.getText())) {
                loanAmount = FormatUtils.parseDouble(loanAmountEdit.getText().toString());
            }

            // The rate uses plain Double.parseDouble while amounts go through
            // FormatUtils.parseDouble. A malformed rate throws and is caught below.
            if (StringUtils.isNotBlank(intRateEdit.getText())) {
                rate = Double.parseDouble(intRateEdit.getText().toString());
            }

            // StringUtils.isNumeric accepts digits only, so text such as "-1" or "1.5" is skipped
            // silently and the value stays 0 instead of raising an error.
            if (StringUtils.isNotBlank(loanYearsEdit.getText())
                    && StringUtils.isNumeric(loanYearsEdit.getText())) {
                years = Integer.parseInt(loanYearsEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(loanMonthsEdit.getText())
                    && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                months = Integer.parseInt(loanMonthsEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(extraPaymentEdit.getText())) {
                extraPayment = FormatUtils.parseDouble(extraPaymentEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(extraPaymentStartMonthEdit.getText())
                    && StringUtils.isNumeric(extraPaymentStartMonthEdit.getText())) {
                extraPaymentStartMonth = Integer.parseInt(extraPaymentStartMonthEdit.getText()
                        .toString());
            }


            if (StringUtils.isNotBlank(extraPaymentEndMonthEdit.getText())
                    && StringUtils.isNumeric(extraPaymentEndMonthEdit.getText())) {
                extraPaymentEndMonth = Integer.parseInt(extraPaymentEndMonthEdit.getText()
                        .toString());
            }

        } catch (Exception e) {
            Toast.makeText(this, "Error in parsing input data, please check", Toast.LENGTH_SHORT).show();
            return;
        }

        totalMonths = (years * 12) + months;

        // Extra payments count only while their section is visible. Otherwise the else branch
        // zeroes them even if the fields still hold text.
        if (extraPaymentView == null
                || extraPaymentView.getVisibility() == View.VISIBLE) {

            // A positive extra amount needs a start month. A start month with no amount passes and
            // yields no extra payments.
            if (extraPayment > 0 && extraPaymentStartMonth == 0) {
                ValidationHelper.createAndShowErrorDialog("Please input Extra Payment starting month value",
                        this);
                extraPaymentStartMonthEdit.requestFocus();
                return;
            }

            // get selected radio button input
            int selectedId = extraPaymentFrequencyTypeRadioGroup.getCheckedRadioButtonId();

            //for one off or monthly frequency, setting extraPaymentFrequency = 1, else from the spinner
            if (selectedId == R.id.oneOffRadio || selectedId == R.id.monthlyRadio)
                extraPaymentFrequency = 1;
            else
                onItemSelected(frequencySpinner, frequencySpinner.getSelectedView(), frequencySpinner.getSelectedItemPosition(), frequencySpinner.getSelectedItemId());

            // Chooses the end month. One-off sets it to the start month, for example 25 and 25.
            // The toggle on sets it to the full term, for example 150. Otherwise a typed end month
            // is required.
            if (selectedId == R.id.oneOffRadio) {
                // extra payment is one off so start and end month are
                // starting month
                extraPaymentEndMonth = extraPaymentStartMonth;
            } else if (loanTermOnOffToggleButton.isChecked()) {
                // Loan term is on so end month for Extra Payment is same as
                // totalMonth
                extraPaymentEndMonth = totalMonths;
            } else {

                if (extraPaymentEndMonth == 0) {
                    ValidationHelper.createAndShowErrorDialog("Please input Extra Payment End month value",
                            this);
                    extraPaymentEndMonthEdit.requestFocus();
                    return;
                }
                // Ending month is entered
            }
        } else {
            extraPayment = 0;
            extraPaymentStartMonth = 0;
            extraPaymentEndMonth = 0;
        }

        // Amount and term must be non-zero. A rate of 0 is accepted, but a negative rate is
        // rejected.
        if (loanAmount == 0 || totalMonths == 0 || rate < 0) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
            return;
        }

        // 1200 months equals 100 years. For example, 100 years and 1 month gives 1201 and is
        // rejected.
        if (totalMonths > 1200) {
            ValidationHelper.createAndShowErrorDialog("Term can not be greater than 100 years",
                    this);
            loanYearsEdit.requestFocus();
            return;
        }

        // The start month must be strictly below the term, so a start equal to the term is
        // rejected too. For example, 150 with a 150-month term fails. Without extra payments the
        // start is 0, so this check passes whenever the term is positive.
        if (totalMonths <= extraPaymentStartMonth) {
            ValidationHelper.createAndShowErrorDialog(
                    "Extra Payment starting month can't be greater than mortgage term.", this);
            extraPaymentStartMonthEdit.requestFocus();
            return;
        }

        // The buttons are disabled while the calculation runs on the UI thread and re-enabled once
        // results are shown.
        calculateEmiButton.setEnabled(false);
        loanAdvBasicButton.setEnabled(false);
        resetButton.setEnabled(false);

        closeKeyboard();

        // The helper gets the combined term in months, not years and months separately.
        calculationBean = LoanCalculationHelper.calculateLoanWithExtraPayments(loanAmount, rate,
                totalMonths, extraPayment, extraPaymentStartMonth, extraPaymentEndMonth,
                extraPaymentFrequency);

        setResultValues();

        calculateEmiButton.setEnabled(true);
        loanAdvBasicButton.setEnabled(true);
        resetButton.setEnabled(true);
        // Saving is re-enabled for each new result, undoing the disable done after a previous
        // save.
        showHideLoanPersistenceButton.setEnabled(true);
        saveCalculationButton.setEnabled(true);

        // Each successful calculation increments a counter stored in the database.
        updateCalculateDoneCounterIntoDB();
    }

    /**
     * Opens a dialog that derives the loan amount from the property value plus fees, minus the
     * down payment. The figures are either absolute amounts or percentages of the property value,
     * depending on the checked radio button.
     */
    public void showCalculateAmountDialog(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loan_dialog);
        dialog.setTitle(getString(R.string.calculate_loan_amount_dialog_title));

        Button dialogCancelButton = dialog.findViewById(R.id.dialogCancelButton);
        Button dialogLoanAmtCalculate = dialog.findViewById(R.id.dialogLoanAmtCalculate);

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
        // Switching the radio only relabels the fields with "(%)". The values are interpreted by
        // the checked id when Calculate is pressed.
        final RadioGroup radioDownPaymentRadioGroup = dialog.findViewById(R.id.radioDownPayment);
        radioDownPaymentRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // find which radio button is selected
                        if (checkedId == R.id.downPaymentAmountRadio) {
                            downPaymentAmountText.setText(getString(R.string.downPayment));
                            lenderFeeText.setText(getString(R.string.lenderFee));
                            brokerageFeeText.setText(getString(R.string.brokerageFee));
                            homeInsuranceText.setText(getString(R.string.homeInsurance));
                            stampDutyText.setText(getString(R.string.stampDuty));
                        } else {
                            downPaymentAmountText.setText(getString(R.string.downPayment) + " (%) ");
                            lenderFeeText.setText(getString(R.string.lenderFee) + " (%) ");
                            brokerageFeeText.setText(getString(R.string.brokerageFee) + " (%) ");
                            homeInsuranceText.setText(getString(R.string.homeInsurance) + " (%) ");
                            stampDutyText.setText(getString(R.string.stampDuty) + " (%) ");
                        }
                    }
                });

        dialogLoanAmtCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double propertyValue = 0;
                double downPaymentAmount = 0;
                double lenderFee = 0;
                double brokerageFee = 0;
                double homeInsurance = 0;
                double stampDuty = 0;

                if (StringUtils.isNotBlank(propertyValueEditText.getText())) {
                    propertyValue = FormatUtils.parseDouble(propertyValueEditText.getText().toString());
                }

                if (StringUtils.isNotBlank(downPaymentAmountEditText.getText())) {
                    downPaymentAmount = FormatUtils.parseDouble(downPaymentAmountEditText.getText().toString());
                }

                if (StringUtils.isNotBlank(lenderFeeEditText.getText())) {
                    lenderFee = FormatUtils.parseDouble(lenderFeeEditText.getText().toString());
                }

                if (StringUtils.isNotBlank(brokerageFeeEditText.getText())) {
                    brokerageFee = FormatUtils.parseDouble(brokerageFeeEditText.getText().toString());
                }

                if (StringUtils.isNotBlank(homeInsuranceEditText.getText())) {
                    homeInsurance = FormatUtils.parseDouble(homeInsuranceEditText.getText().toString());
                }

                if (StringUtils.isNotBlank(stampDutyEditText.getText())) {
                    stampDuty = FormatUtils.parseDouble(stampDutyEditText.getText().toString());
                }

                // If everything is blank or zero, the dialog closes and the main loan amount field
                // is left untouched.
                if (propertyValue == 0 && downPaymentAmount == 0 && lenderFee == 0
                        && brokerageFee == 0 && homeInsurance == 0 && stampDuty == 0) {
                    dialog.dismiss();
                    return;
                }

                // Any fee or down payment needs a positive property value. The dialog stays open
                // and focuses that field.
                if (propertyValue <= 0
                        && (downPaymentAmount > 0 || lenderFee > 0 || brokerageFee > 0
                        || homeInsurance > 0 || stampDuty > 0)) {
                    Toast.makeText(LoanEmiCalculatorActivity.this,
                            "Please enter property value", Toast.LENGTH_SHORT)
                            .show();
                    propertyValueEditText.requestFocus();
                    return;
                }

                double loanAmount = 0;
                if (radioDownPaymentRadioGroup.getCheckedRadioButtonId() ==
                        R.id.downPaymentAmountRadio) {
                    // Amount mode: for example, 300000 + 2000 + 1000 + 500 + 3000 - 60000 gives
                    // 246500.
                    loanAmount = (propertyValue + lenderFee + brokerageFee + homeInsurance + stampDuty)
                            - downPaymentAmount;
                } else {
                    // Percent mode: for example, property 300000 with fees of 1 + 0.5 + 0 + 2 =
                    // 3.5% adds 10500, and a 20% down payment subtracts 60000, giving 250500.
                    loanAmount = propertyValue + (((lenderFee + brokerageFee + homeInsurance + stampDuty)
                            * propertyValue) / 100) - ((downPaymentAmount * propertyValue) / 100);
                }
                // Only the input field is filled in. The user still has to press calculate to get
                // results.
                loanAmountEdit.setText(FormatUtils.formatDouble(loanAmount));
                dialog.dismiss();
            }
        });

        dialog.show();
        // The window layout is set after show() so the dialog spans the screen width.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }


    /**
     * Opens the chart screen with the current bean and the currency received at launch.
     */
    public void displayChart(View view) {
        Intent goLoanPieChartPage = new Intent(this, LoanPieChartActivity.class);
        goLoanPieChartPage.putExtra("LoanCalculationBeanKey", calculationBean);
        goLoanPieChartPage.putExtra("User_Currency", userCurrency);
        startActivity(goLoanPieChartPage);
    }

    /**
     * The limit check runs before toggling, so at the limit the panel can't even be opened. For
     * example, with a maximum of 10 and 10 saved, only the toast appears.
     */
    public void showHideLoanPersistenceView(View view) {
        if (savedLoanCount >= maxSavedLoanCount) {
            Toast.makeText(this, String.format(
                            "You have reached the max limit (%d) of saving mortgage calculations. Please delete some saved entries first",
                            maxSavedLoanCount),
                    Toast.LENGTH_SHORT).show();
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
     * Stores the current calculation under a user-given reference. It is reached from the save
     * button or from the keyboard action, where view is null. The bean is stored as JSON next to a
     * few indexed columns.
     */
    public void saveLoanCalculation(View view) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String loanCalculationJsonString =
                    mapper.writeValueAsString(calculationBean);
            String loanReferenceName = loanPersistenceReferenceEdit.getText().toString();

            // The reference must be non-blank and at most 50 characters. A 51-character name is
            // rejected.
            if (StringUtils.isBlank(loanReferenceName)) {
                ValidationHelper.createAndShowErrorDialog("Reference Can't be empty",
                        this);
                loanPersistenceReferenceEdit.requestFocus();
                return;

            } else if (loanReferenceName.length() > 50) {
                ValidationHelper.createAndShowErrorDialog(
                        "Reference exceeds the maximum allowed length", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            closeKeyboard();

            LoanPersistenceBean bean = new LoanPersistenceBean();
            bean.setTotalMonths(totalMonths);
            // new BigDecimal(double) takes the exact binary value, which is then rounded half-up
            // to 4 places. For example, 250500.1 is stored as 250500.1000.
            bean.setPrincipalAmount(new BigDecimal(loanAmount).setScale(4, RoundingMode.HALF_UP));
            bean.setInterestRate(rate);
            bean.setReferenceName(loanReferenceName);
            // This type code marks calculations saved from this basic screen.
            bean.setCalculationTypeCode("Loan_Simple");
            bean.setLoanJsonData(loanCalculationJsonString);

            // The finally block closes the database even when the insert throws. The exception
            // then reaches the catches below.
            databaseOperation.open();
            long loanprimaryId;
            try {
                loanprimaryId = databaseOperation.saveLoanCalculation(bean);
            } finally {
                databaseOperation.close();
            }

            // The success toast needs a positive row id, but the buttons are disabled and the
            // counter incremented in either case.
            if (loanprimaryId > 0)
                Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();

            // Disabling both buttons stops the same result from being saved twice. calculateEMI
            // and reset enable them again.
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
            persistenceView.setVisibility(View.GONE);
            // Keeps the local count in step with the database without re-querying, for the limit
            // check in showHideLoanPersistenceView.
            savedLoanCount++;
        } catch (SQLiteConstraintException sce) {
            // A duplicate reference is recognised by the prefix of SQLite's unique-constraint
            // message for the Reference_Name column. Other constraint failures show the raw
            // message.
            if (sce.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name")) {
                Toast.makeText(this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error in Saving Mortgage, error:" + sce.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error in Saving Mortgage, error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the saved calculation by the reference received at launch. On success it leaves the
     * screen through onBackPressed. On failure it stays and shows a toast.
     */
    public void deleteLoanCalculation(View view) {
        databaseOperation.open();
        boolean isDBDeleted = databaseOperation.deleteLoanCalculation(loanReference);
        databaseOperation.close();

        if (isDBDeleted) {
            Toast.makeText(this, "Calculation deleted", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            Toast.makeText(this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the bean's figures into the result views. It needs a non-null calculationBean. The
     * extra-payment panel is only ever made visible here, so callers hide it beforehand.
     */
    private void setResultValues() {
        monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        yearlyPaymentText
                .setText(FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
        totalPaymentText
                .setText(FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
        totalInterestText
                .setText(FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
        mortgageConstantText
                .setText(FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));

        if (calculationBean.isExtraPaymentCalculation()) {
            totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(calculationBean
                    .getTotalPaymentWithExtraPayment().doubleValue()));
            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean
                    .getInterestSaved().doubleValue()));
            reducedLoanTermText.setText(calculationBean.getLoanTermReducedMonths() + " Months");
            extraPaymentCalculationView.setVisibility(View.VISIBLE);
        }

        calculationView.setVisibility(View.VISIBLE);
        resultButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the loaded bean into the input fields so that email and the extra-payment
     * reconstruction in setUIValues work without parsing. Without extra payments, the
     * extra-payment fields keep their zero defaults.
     */
    private void setLoanParameters() {
        loanAmount = calculationBean.getPrincipalAmount().doubleValue();
        rate = calculationBean.getInterestRate();
        years = calculationBean.getYears();
        months = calculationBean.getMonths();
        totalMonths = calculationBean.getTotalMonths();

        if (calculationBean.isExtraPaymentCalculation()) {
            extraPayment = calculationBean.getExtraPaymentAmount().doubleValue();
            extraPaymentStartMonth = calculationBean.getExtraPaymentStartMonth();
            extraPaymentEndMonth = calculationBean.getExtraPaymentEndMonth();
            extraPaymentFrequency = calculationBean.getExtraPaymentFrequency();
        }
    }

    /**
     * Rebuilds the input form from a loaded bean. It infers the mode from the months: start equal
     * to end means one-off, end below the term means a typed end month with the toggle off, and
     * end equal to the term means the toggle on.
     */
    private void setUIValues() {
        loanAmountEdit.setText(String.valueOf(calculationBean.getPrincipalAmount().doubleValue()));
        intRateEdit.setText(String.valueOf(calculationBean.getInterestRate()));
        loanYearsEdit.setText(String.valueOf(calculationBean.getYears()));
        loanMonthsEdit.setText(String.valueOf(calculationBean.getMonths()));

        if (calculationBean.isExtraPaymentCalculation()) {
            extraPaymentView.setVisibility(View.VISIBLE);
            extraPaymentEdit.setText(String.valueOf(calculationBean.getExtraPaymentAmount()
                    .doubleValue()));
            extraPaymentStartMonthEdit.setText(String.valueOf(extraPaymentStartMonth));

            // Checking the radio fires the group's listener, which applies the same one-off layout
            // as the lines above.
            if (extraPaymentStartMonth == extraPaymentEndMonth) {
                extraPaymentEndMonthView.setVisibility(View.GONE);
                extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));

                extraPaymentFrequencyTypeRadioGroup
                        .check(extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());

            } else if (extraPaymentEndMonth != totalMonths) {
                extraPaymentStartingMonthText.setText(getString(R.string.startingMonth));
                extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
                extraPaymentEndMonthEdit.setText(String.valueOf(extraPaymentEndMonth));
                loanTermOnOffToggleButton.setChecked(false);
            } else if (extraPaymentEndMonth == totalMonths) {
                extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                extraPaymentEndMonthEdit.setVisibility(View.GONE);
                loanTermOnOffToggleButton.setChecked(true);
            }

            // For repeating payments, frequency 1 or below selects the monthly radio, child 1.
            // Anything higher selects the periodic radio, child 2. For example, a term of 144,
            // start 25, end 144 and frequency 3 gives toggle on, periodic radio and spinner
            // position 1.
            if (extraPaymentStartMonth != extraPaymentEndMonth) {
                if (extraPaymentFrequency == 0 || extraPaymentFrequency <= 1) {
                    extraPaymentFrequencyTypeRadioGroup
                            .check(extraPaymentFrequencyTypeRadioGroup.getChildAt(1).getId());
                } else {
                    extraPaymentFrequencyTypeRadioGroup
                            .check(extraPaymentFrequencyTypeRadioGroup.getChildAt(2).getId());

                    extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);

                    // Spinner positions 1, 2 and 3 must stay in the same order as onItemSelected's
                    // mapping to 3, 6 and 12 months.
                    if (extraPaymentFrequency == 3) {
                        frequencySpinner.setSelection(1);
                    } else if (extraPaymentFrequency == 6) {
                        frequencySpinner.setSelection(2);
                    } else if (extraPaymentFrequency == 12) {
                        frequencySpinner.setSelection(3);
                    }
                }
            }

            // The controls that decide frequency and end month are disabled so the loaded setup
            // stays as saved.
            loanTermOnOffToggleButton.setEnabled(false);
            frequencySpinner.setEnabled(false);

            // disable Extra payment frequency radio button
            extraPaymentFrequencyTypeRadioGroup.setEnabled(false);
        }
    }

    /**
     * The starting layout matches the one-off choice with the extra-payment section collapsed, the
     * same state reset restores.
     */
    private void setDefaultSettingsForExtraPayments() {
        extraPaymentView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);
        extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
        extraPaymentEndMonthView.setVisibility(View.GONE);
        extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
        extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     * Opens, counts and closes on each call. It is called once from onCreate, after
     * databaseOperation is created.
     */
    private long getTotalSavedLoanCalculations() {
        databaseOperation.open();
        long loanCount = databaseOperation.getTotalSavedLoansCount();
        databaseOperation.close();
        return loanCount;
    }

    /**
     * Same open and close pattern as the count query, so no connection stays open between
     * calculations.
     */
    private void updateCalculateDoneCounterIntoDB() {
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    /**
     * Fills sample inputs: 50000 over 12 years at 5.8%, with a 1000 extra payment starting in
     * month 25. The extra values only count if the extra-payment section is visible when
     * calculating.
     */
    private void populateTestData() {
        loanAmountEdit.setText("50000");
        loanYearsEdit.setText("12");
        intRateEdit.setText("5.8");
        extraPaymentEdit.setText("1000");
        extraPaymentStartMonthEdit.setText("25");
    }

    /**
     * Any failure, such as getCurrentFocus returning null, is swallowed so calculating or saving
     * still goes ahead.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // no focused view, nothing to hide
        }
    }

    /**
     * Maps spinner position to months between payments: 0 to 1, 1 to 3, 2 to 6, 3 to 12. Other
     * positions leave the value unchanged. calculateEMI also calls it directly with the current
     * selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        //Monthly
        if (position == 0) {
            extraPaymentFrequency = 1;
        }
        //Quarterly
        else if (position == 1) {
            extraPaymentFrequency = 3;
        }
        // Half Yearly
        else if (position == 2) {
            extraPaymentFrequency = 6;
        }
        //Yearly
        else if (position == 3) {
            extraPaymentFrequency = 12;
        }

    }

    /**
     * Falls back to monthly payments when the spinner has no selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        extraPaymentFrequency = 1;
    }

    /**
     * The ad is paused before the activity itself pauses.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * The ad resumes only after the activity has resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * The ad is destroyed before the activity's own teardown.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
