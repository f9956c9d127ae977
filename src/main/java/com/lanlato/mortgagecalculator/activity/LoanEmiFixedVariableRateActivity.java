/*
 * Runs a mortgage calculator for a loan whose rate is fixed for an initial number of months and
 * then reverts to a variable rate, with optional extra payments. calculateEMI reads the text
 * fields into numeric fields, validates them, and passes them to LoanCalculationHelper.
 * setResultValues then shows the returned LoanCalculationBean, and the email, schedule, chart and
 * save actions reuse that same bean. When the intent carries a saved bean, onCreate replays it
 * through setLoanParameters, setUIValues and setResultValues, and disables the calculation buttons
 * so the screen only views or deletes it. Each database call opens and closes DatabaseOperation
 * around a single operation.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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
 * Also acts as the frequency spinner's selection listener, so onItemSelected turns the spinner
 * position into extraPaymentFrequency, the number of months between extra payments.
 */
public class LoanEmiFixedVariableRateActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Used to clear input fields in reset and as the placeholder recipient and CC address in
     * sendEmail.
     */
    private static final String EMPTY = "";
    private static final String TAG = "LoanFixedVarActivity";

    private EditText loanAmountEdit;      // Loan amount
    private EditText extraPaymentEdit;      // Extra payments amount
    private EditText extraPaymentStartMonthEdit;      // Starting month for Extra payments
    private EditText extraPaymentEndMonthEdit;      // Ending month for Extra payments
    private EditText intRateEdit;       // Interest rate
    private EditText loanYearsEdit;       // Number of years
    private EditText loanMonthsEdit;      // The EditText where user enters number of months
    private EditText fixedRateEdit;       // Fixed Interest rate
    private EditText fixedYearsEdit;       // Number of years for fixed rate
    private EditText fixedMonthsEdit;      // The EditText where user enters number of months for fixed rate
    /**
     * Positions 0 to 3 map to payment intervals of 1, 3, 6 and 12 months in onItemSelected;
     * setUIValues applies the reverse mapping.
     */
    private Spinner frequencySpinner;
    /**
     * When checked, calculateEMI makes recurring extra payments run to the last month of the loan
     * term (totalMonths) and ignores the end month field.
     */
    private ToggleButton loanTermOnOffToggleButton;
    /**
     * reset and setUIValues select children by position: child 0 gives the one-off layout, child 1
     * monthly, and child 2 the spinner-driven interval.
     */
    private RadioGroup extraPaymentFrequencyTypeRadioGroup;
    private Button loanAdvBasicButton;
    private Button calculateLoanAmountButton, calculateEmiButton, resetButton;
    private View extraPaymentView, resultButtonView, extraPaymentCalculationView, persistenceView, deleteView, initialCalculationView, combinedCalculationView,
            variableCalculationView, extraPaymentEndMonthView, extraPaymentFrequencySpinnerRowView;
    private TextView monthlyPaymentText, yearlyPaymentText, totalPaymentText, totalInterestText, mortgageConstantText, withExtraPaymentsInputHeaderText,
            hideExtraPaymentHeaderText, extraPaymentStartingMonthText, totalInterestSavedText, initialRateResultHeaderText, variableRateResultHeaderText,
            combinedResultHeaderText, fixedMonthlyPaymentText, fixedYearlyPaymentText, fixedTotalPrincipalPaidText, fixedTotalInterestText, totalPaymentWithExtraPaymentsText,
            reducedLoanTermText, fixedMortgageConstantText, variableMonthlyPaymentText, variableYearlyPaymentText, variableTotalInterestText;
    private EditText loanPersistenceReferenceEdit;
    private Button showHideLoanPersistenceButton, saveCalculationButton;


    private RadioButton radioDownPayment;
    private RadioGroup radioDownPaymentGroup;
    /**
     * Hidden for fixed/variable results, which show combined totals only, and shown for
     * single-rate results.
     */
    private View combinedMonthlyPaymentTableRow, combinedYearlyPaymentTableRow;


    private TextView mAdStatus;
    /**
     * Paused, resumed and destroyed in step with the activity lifecycle callbacks at the end of
     * the class.
     */
    private AdView mAdView;
    /**
     * Opened immediately before and closed immediately after each query, count, save or delete; no
     * connection stays open between calls.
     */
    private DatabaseOperation databaseOperation;
    /**
     * Comes from the intent in view mode, or from the latest calculateEMI call. The schedule,
     * chart, email and save actions all pass this object on. reset sets it to null.
     */
    private LoanCalculationBean calculationBean;

    /**
     * Read once in onCreate and incremented after each save on this screen.
     * showHideLoanPersistenceView compares it with maxSavedLoanCount to block further saves.
     */
    private long savedLoanCount;
    private int maxSavedLoanCount;
    private int selectedRadio;


    /**
     * Filled either by calculateEMI from the inputs or by setLoanParameters from a saved bean.
     * sendEmail, saveLoanCalculation and the result headers read these values.
     */
    private double loanAmount, variableRate, extraPayment, fixedRate;
    /**
     * totalMonths and fixedTotalMonths are years * 12 + months; for example, 12 years and 6 months
     * gives 150. extraPaymentFrequency is an interval in months: 1, 3, 6 or 12.
     */
    private int months, years, totalMonths, extraPaymentFrequency, extraPaymentStartMonth, extraPaymentEndMonth, fixedTotalMonths, fixedRateYears,
            fixedRateMonths;

    /**
     * loanReference identifies the saved record that deleteLoanCalculation removes. The two header
     * values are cached by setResultValues so that sendEmail can reuse the same wording.
     */
    private String userCurrency, loanReference, initialRateHeaderTextValue, variableRateHeaderTextValue;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any of the findViewById lookups below.
        setContentView(R.layout.loan_emi_fixed_variable_rate_activity);

        // The support action bar can be absent, depending on the theme, so the title is set only
        // when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Fixed And Variable Rate");
        }

        // Advertisement
        mAdView = findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = AdRequestHelper.buildAdRequest();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // Initializing DatabaseOperation class object
        databaseOperation = new DatabaseOperation(this);

        // Get saved loan count.
        savedLoanCount = getTotalSavedLoanCalculations();

        // Max allowed saved loan calculations
        maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

        // The caller must start this activity with extras, because bundle is used without a null
        // check. A LoanCalculationBeanKey extra switches the screen into view mode for that saved
        // calculation.
        Bundle bundle = getIntent().getExtras();

        // Read the values passed by the caller
        userCurrency = bundle.getString("User_Currency");
        // Only deleteLoanCalculation uses this reference, as the key of the record to delete.
        loanReference = bundle.getString("User_Loan_Reference");
        // Null when starting a new calculation; non-null when opening a saved one.
        calculationBean = (LoanCalculationBean) getIntent().getSerializableExtra("LoanCalculationBeanKey");

        loanAmountEdit = findViewById(R.id.loanAmountEdit);
        extraPaymentEdit = findViewById(R.id.extraPayment);
        extraPaymentStartMonthEdit = findViewById(R.id.extraPaymentStartMonth);
        extraPaymentEndMonthEdit = findViewById(R.id.extraPaymentEndMonth);
        loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

        // Only the two amount fields get NumberTextWatcher. calculateEMI reads them back with
        // FormatUtils.parseDouble rather than Double.parseDouble.
        loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));
        extraPaymentEdit.addTextChangedListener(new NumberTextWatcher(extraPaymentEdit));

        // initializing all other edit text
        intRateEdit = findViewById(R.id.variableRate);
        // These fields are parsed in calculateEMI with Integer.parseInt, and only after
        // StringUtils.isNumeric accepts their text.
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);
        fixedRateEdit = findViewById(R.id.fixedIntRate);
        fixedYearsEdit = findViewById(R.id.fixedLoanYears);
        fixedMonthsEdit = findViewById(R.id.fixedLoanMonths);
        fixedMonthsEdit = findViewById(R.id.fixedLoanMonths);


        // setResultValues fills these headers with month ranges derived from fixedTotalMonths and
        // totalMonths.
        initialRateResultHeaderText = findViewById(R.id.withInitialRateHeader);
        variableRateResultHeaderText = findViewById(R.id.withVariableRateHeader);
        combinedResultHeaderText = findViewById(R.id.withCombinedResultHeader);


        monthlyPaymentText = findViewById(R.id.monthlyPmt);
        yearlyPaymentText = findViewById(R.id.yearlyPmt);
        totalPaymentText = findViewById(R.id.totalPayment);
        totalInterestText = findViewById(R.id.totalInterest);
        mortgageConstantText = findViewById(R.id.mortgageConstant);


        fixedMonthlyPaymentText = findViewById(R.id.fixedMonthlyPayment);
        fixedYearlyPaymentText = findViewById(R.id.fixedYearlyPayment);
        fixedTotalPrincipalPaidText = findViewById(R.id.fixedPrincipalPaid);
        fixedTotalInterestText = findViewById(R.id.fixedTotalInterest);


        variableMonthlyPaymentText = findViewById(R.id.variableMonthlyPayment);
        variableYearlyPaymentText = findViewById(R.id.variableYearlyPayment);
        variableTotalInterestText = findViewById(R.id.variableTotalInterest);


        extraPaymentStartingMonthText = findViewById(R.id.extraPaymentStartingMonth);
        totalPaymentWithExtraPaymentsText = findViewById(R.id.totalPaymentWithExtraPayments);
        reducedLoanTermText = findViewById(R.id.newLoanTermReduced);
        totalInterestSavedText = findViewById(R.id.totalInterestSaved);


        // Its visibility decides whether calculateEMI uses the extra payment inputs at all; when
        // hidden, they are forced to zero.
        extraPaymentView = findViewById(R.id.extraPaymentView);
        loanAdvBasicButton = findViewById(R.id.loanAdvanceBasic);
        resultButtonView = findViewById(R.id.resultButtonView);

        extraPaymentCalculationView = findViewById(R.id.extraPaymentCalculationView);
        initialCalculationView = findViewById(R.id.initialCalculationView);
        combinedCalculationView = findViewById(R.id.combinedCalculationView);
        variableCalculationView = findViewById(R.id.variableCalculationView);


        extraPaymentEndMonthView = findViewById(R.id.extraPaymentEndMonthView);
        extraPaymentFrequencySpinnerRowView = findViewById(R.id.extraPaymentFrequencySpinnerRowView);
        persistenceView = findViewById(R.id.persistenceView);
        deleteView = findViewById(R.id.deleteView);

        withExtraPaymentsInputHeaderText = findViewById(R.id.withExtraPaymentsLabel);
        hideExtraPaymentHeaderText = findViewById(R.id.hideText);


        combinedMonthlyPaymentTableRow = findViewById(R.id.combinedTableRow1);
        combinedYearlyPaymentTableRow = findViewById(R.id.combinedTableRow2);

        frequencySpinner = findViewById(R.id.frequencySpinner);
        // Every spinner change immediately updates extraPaymentFrequency through onItemSelected.
        frequencySpinner.setOnItemSelectedListener(this);

        loanTermOnOffToggleButton = findViewById(R.id.loanTermOnOffToggle);
        extraPaymentFrequencyTypeRadioGroup = findViewById(R.id.extraPaymentFrequencyTypeRadioGroup);


        loanAdvBasicButton = findViewById(R.id.loanAdvanceBasic);

        calculateEmiButton = findViewById(R.id.calculateEmiButton);
        calculateLoanAmountButton = findViewById(R.id.calculateLoanAmountButton);
        resetButton = findViewById(R.id.resetButton);


        saveCalculationButton = findViewById(R.id.saveCalculationButton);
        showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);

        // Show or hide the extra payment rows depending on the selected frequency type
        extraPaymentFrequencyTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // One-off: a single payment month, so the end month and interval rows are hidden
                // and the label reads as a payment month.
                if(checkedId == R.id.oneOffRadio) {

                    extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
                    extraPaymentEndMonthView.setVisibility(View.GONE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                    extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                else if (checkedId == R.id.monthlyRadio) {

                    extraPaymentStartingMonthText.setText(getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                    extraPaymentStartMonthEdit.requestFocus();
                }
                else {

                    // Spinner-driven interval: both the end month row and the frequency row are
                    // needed.
                    extraPaymentStartingMonthText.setText(getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Lets the keyboard's Done or Next key on the reference field save the calculation. It
        // calls saveLoanCalculation with a null view, which that method never reads.
        loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {

                    // save calculation
                    saveLoanCalculation(null);

                }
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                return false;   //hides the keyboard
            }

        });

        // Set default value
        setDefaultSettingsForExtraPayments();

        // Showing a saved calculation
        if (null != calculationBean) {

            // Must run first, because setUIValues and setResultValues read the numeric fields it
            // fills, such as totalMonths and fixedTotalMonths for the headers.
            setLoanParameters();

            setUIValues();

            setResultValues();

            // Deleting is offered only for a calculation that was loaded from storage.
            deleteView.setVisibility(View.VISIBLE);

            // Disable various buttons
            calculateEmiButton.setEnabled(false);
            // In view mode the inputs reflect a stored result, so every action that would
            // recalculate or save again is disabled.
            loanAdvBasicButton.setEnabled(false);
            calculateLoanAmountButton.setEnabled(false);
            resetButton.setEnabled(false);
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
        } else {
            // For a new calculation, all results and actions stay hidden until calculateEMI
            // succeeds.
            initialCalculationView.setVisibility(View.GONE);
            variableCalculationView.setVisibility(View.GONE);
            combinedCalculationView.setVisibility(View.GONE);
            extraPaymentCalculationView.setVisibility(View.GONE);
            resultButtonView.setVisibility(View.GONE);
            persistenceView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);

            setDefaultSettingsForExtraPayments();
        }

        // The save panel starts hidden in both modes; showHideLoanPersistenceView reveals it after
        // the saved-count limit check.
        persistenceView.setVisibility(View.GONE);
    }

    /**
     * Clears every input and result and returns the extra payment controls to their initial
     * one-off state. The numeric fields keep their old values until the next calculateEMI call
     * overwrites them.
     */
    public void reset(final View view) {
        loanAmountEdit.setText(EMPTY);
        intRateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);
        fixedRateEdit.setText(EMPTY);
        fixedYearsEdit.setText(EMPTY);
        fixedMonthsEdit.setText(EMPTY);
        extraPaymentEdit.setText(EMPTY);
        extraPaymentStartMonthEdit.setText(EMPTY);
        extraPaymentEndMonthEdit.setText(EMPTY);
        // Checked means that recurring extra payments run until the loan ends.
        loanTermOnOffToggleButton.setChecked(true);
        frequencySpinner.setSelection(0);
        // Checking the first child fires the checked-change listener only if the selection
        // actually changes. The lines below set the one-off layout directly, so it also applies
        // when child 0 was already checked.
        extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());
        extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
        extraPaymentEndMonthView.setVisibility(View.GONE);
        extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
        extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        combinedCalculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);
        initialCalculationView.setVisibility(View.GONE);
        variableCalculationView.setVisibility(View.GONE);
        combinedCalculationView.setVisibility(View.GONE);
        extraPaymentEndMonthView.setVisibility(View.GONE);
        persistenceView.setVisibility(View.GONE);


        loanTermOnOffToggleButton.setChecked(true);

        loanAmountEdit.requestFocus();

        // Dropping the bean separates the cleared screen from the previous result.
        calculationBean = null;
    }

    /**
     * Shows or hides the extra payment inputs and swaps the button label between basic and
     * advanced. Hiding them makes calculateEMI ignore whatever they contain.
     */
    public void displayBasicAdvanceOption(final View view) {

        // INVISIBLE is treated like GONE, so any non-visible state opens the section.
        if (extraPaymentView.getVisibility() == View.GONE || extraPaymentView.getVisibility() == View.INVISIBLE) {
            // Set Visible
            extraPaymentView.setVisibility(View.VISIBLE);
            loanAdvBasicButton.setText(R.string.basic);
            extraPaymentEdit.requestFocus();
        } else if (extraPaymentView.getVisibility() == View.VISIBLE) {
            // Set Gone
            extraPaymentView.setVisibility(View.GONE);
            loanAdvBasicButton.setText(R.string.advanced);
        }
    }

    // This applies to extra payment to show on/off button
    public void showToggleButtonInfo(final View view) {

        // Only the field's visibility changes here; calculateEMI checks the toggle itself and,
        // when it is on, uses totalMonths in place of the typed end month.
        boolean on = ((ToggleButton) view).isChecked();

        // check if user selected Ending month till loan ends,
        // if so then ending month is total months
        if (on) {
            extraPaymentEndMonthEdit.setVisibility(View.GONE);
        } else {
            extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
            extraPaymentEndMonthEdit.requestFocus();
        }
    }

    /**
     * Builds an ACTION_SEND intent whose body summarises the inputs and results held in the fields
     * and in calculationBean, and attaches an amortization CSV when one can be generated.
     */
    public void sendEmail(final View view) {

        // Sending email
        String[] toArr = {EMPTY};
        String[] ccArr = {EMPTY};

        Intent intent = new Intent(Intent.ACTION_SEND);

        String extraPaymentFrequencyString = EMPTY;
        // Reverse of onItemSelected's mapping. Any other value, such as 0 when no extra payment
        // was set up, leaves the label empty.
        if (extraPaymentFrequency == 1) {
            extraPaymentFrequencyString = "Monthly";
        } else if (extraPaymentFrequency == 3) {
            extraPaymentFrequencyString = "Quarterly";
        } else if (extraPaymentFrequency == 6) {
            extraPaymentFrequencyString = "Half Yearly";
        } else if (extraPaymentFrequency == 12) {
            extraPaymentFrequencyString = "Yearly";
        }

        // The CSV is written under the app's internal files directory, which other apps cannot
        // read directly; hence the FileProvider URI below.
        String filePath = this.getApplicationContext().getFilesDir().getPath() + "/mortgageCalculator";
        File attachedFile = CsvFileGeneratorHelper.generateCsvFile(filePath, "mortgage_amortization.csv", calculationBean);

        // Construct email body
        StringBuilder sb;
        // Inputs are appended as raw field values, while results below go through
        // FormatUtils.formatDouble.
        sb = new StringBuilder(" Mortgage Amount: " + loanAmount);
        sb.append("\n Mortgage Term - Years: " + years + " and Months: " + months);
        sb.append("\n Initial Rate: " + fixedRate + " % per year");
        sb.append("\n Revert to (Variable) Rate: " + variableRate + " % per year");
        sb.append("\n After (Initial term)- Years: " + fixedRateYears + " and Months: " + fixedRateMonths);
        sb.append("\n Extra Payment: " + extraPayment);
        sb.append("\n Extra Payment Frequency: " + extraPaymentFrequencyString);
        sb.append("\n Extra Payment Start month: " + extraPaymentStartMonth);

        // An end month of 0 with a positive extra payment is reported as the full term; for
        // example, a 144-month loan prints 144. With no extra payment, 0 is printed.
        if (extraPaymentEndMonth == 0) {
            if (extraPayment > 0) {
                sb.append("\n Extra Payment End month: " + totalMonths);
            } else {
                sb.append("\n Extra Payment End month: " + extraPaymentEndMonth);
            }
        } else {
            sb.append("\n Extra Payment End month: " + extraPaymentEndMonth);
        }

        sb.append("\n\n Results");

        // Check if it is fixed-variable rate
        if (initialCalculationView != null && initialCalculationView.getVisibility() == View.VISIBLE) {

            sb.append("\n\n With " + initialRateHeaderTextValue + " :");
            sb.append("\n\n Monthly Payment: " + FormatUtils.formatDouble(calculationBean.getFixedRateEmi().doubleValue()));
            sb.append("\n Yearly Payment: " + FormatUtils.formatDouble(calculationBean.getFixedRateYearlyPayment().doubleValue()));
            sb.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getFixedRateTotalInterest().doubleValue()));
            sb.append("\n Principal Paid: " + FormatUtils.formatDouble(calculationBean.getFixedRatePrincipalPaid().doubleValue()));

            sb.append("\n\n With" + variableRateHeaderTextValue + " :");
            sb.append("\n\n Monthly Payment: " + FormatUtils.formatDouble(calculationBean.getVariableRateEmi().doubleValue()));
            sb.append("\n Yearly Payment: " + FormatUtils.formatDouble(calculationBean.getVariableRateYearlyPayment().doubleValue()));
            sb.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getVariableRateTotalInterest().doubleValue()));


            sb.append("\n\n With Combined :");
            sb.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getCombinedTotalPayment().doubleValue()));
            sb.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getCombinedTotalInterest().doubleValue()));
            sb.append("\n Mortgage Constant: " + FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));

        } else {
            sb.append("\n\n Monthly Payment: " + FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
            sb.append("\n Yearly Payment: " + FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
            sb.append("\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
            sb.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
            sb.append("\n Mortgage Constant: " + FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));
        }

        // Extra payment results are included only if setResultValues displayed them, meaning the
        // bean was flagged as an extra payment calculation.
        if (extraPaymentCalculationView != null && extraPaymentCalculationView.getVisibility() == View.VISIBLE) {

            sb.append("\n\n With Extra Payments:");
            sb.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraPayment().doubleValue()));
            sb.append("\n Payoff Earlier By: " + calculationBean.getLoanTermReducedMonths());
            sb.append("\n Interest Saved: " + FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
        }

        sb.append("\n\nCalculations provided by Examplesoft");
        sb.append("\n\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");

        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, toArr);
        intent.putExtra(Intent.EXTRA_CC, ccArr);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Fixed And Variable Rate Mortgage Calculations");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        // The attachment is added only if the CSV exists and is readable; otherwise the email is
        // sent as text only.
        if (attachedFile.exists() && attachedFile.canRead()) {

            // FileProvider converts the internal file path into a content URI. The authority
            // string must match a provider declared in the app manifest.
            Uri myUri = FileProvider.getUriForFile(this, "com.lanlato.mortgagecalculator.activity.provider", attachedFile);

            intent.putExtra(Intent.EXTRA_STREAM, myUri);
        }

        try {
            // The chooser lets the user pick any app that handles ACTION_SEND; the toast covers
            // the case where none can be started.
            startActivityForResult(Intent.createChooser(intent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Passes the current bean under the same key that onCreate reads, for the amortization
     * schedule screen.
     */
    public void goSchedulePage(final View v) {
        Intent intent = new Intent(this, LoanAmortizationDetailsActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }


    /**
     * Reads the inputs, validates them, runs the fixed/variable calculation and displays it. Each
     * validation failure shows a dialog and returns with all results hidden. Success also enables
     * saving and increments the stored calculation counter.
     */
    public void calculateEMI(final View view) {

        // Reset all values before reading the inputs
        loanAmount = 0.00;
        variableRate = 0.0;
        years = 0;
        months = 0;
        totalMonths = 0;
        extraPayment = 0.0;
        extraPaymentStartMonth = 0;
        extraPaymentEndMonth = 0;
        fixedRate = 0.0;
        fixedRateMonths = 0;
        fixedRateYears = 0;
        calculationBean = new LoanCalculationBean();

        // Hide all result views and the save panel before calculating
        initialCalculationView.setVisibility(View.GONE);
        variableCalculationView.setVisibility(View.GONE);
        combinedCalculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);
        persistenceView.setVisibility(View.GONE);

        // Read and parse all inputs
        if (StringUtils.isNotBlank(loanAmountEdit.getText())) {
            loanAmount = FormatUtils.parseDouble(loanAmountEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(intRateEdit.getText())) {
            variableRate = Double.parseDouble(intRateEdit.getText().toString());
        }

        // isNumeric accepts digits only, so text such as "1.5" or "-1" is skipped and the value
        // stays 0.
        if (StringUtils.isNotBlank(loanYearsEdit.getText()) && (StringUtils.isNumeric(loanYearsEdit.getText()))) {
            years = Integer.parseInt(loanYearsEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(loanMonthsEdit.getText()) && (StringUtils.isNumeric(loanMonthsEdit.getText()))) {
            months = Integer.parseInt(loanMonthsEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(extraPaymentEdit.getText())) {
            extraPayment = FormatUtils.parseDouble(extraPaymentEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(extraPaymentStartMonthEdit.getText()) && (StringUtils.isNumeric(extraPaymentStartMonthEdit.getText()))) {
            extraPaymentStartMonth = Integer.parseInt(extraPaymentStartMonthEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(extraPaymentEndMonthEdit.getText()) && (StringUtils.isNumeric(extraPaymentEndMonthEdit.getText()))) {
            extraPaymentEndMonth = Integer.parseInt(extraPaymentEndMonthEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(fixedRateEdit.getText())) {
            fixedRate = FormatUtils.parseDouble(fixedRateEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(fixedYearsEdit.getText()) && (StringUtils.isNumeric(fixedYearsEdit.getText()))) {
            fixedRateYears = Integer.parseInt(fixedYearsEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(fixedMonthsEdit.getText()) && (StringUtils.isNumeric(fixedMonthsEdit.getText()))) {
            fixedRateMonths = Integer.parseInt(fixedMonthsEdit.getText().toString());
        }


        // calculate total months
        totalMonths = years * 12 + months;
        fixedTotalMonths = fixedRateYears * 12 + fixedRateMonths;


        // The null check lets the extra payment logic still run if the section view is not in the
        // layout.
        if (extraPaymentView == null || extraPaymentView.getVisibility() == View.VISIBLE) {

            // A positive amount with no start month cannot be scheduled, so the user is stopped
            // before any other check.
            if (extraPayment > 0 && extraPaymentStartMonth == 0) {
                ValidationHelper.createAndShowErrorDialog("Please input Extra Payment starting month value", this);
                extraPaymentStartMonthEdit.requestFocus();
                return;
            }

            if (extraPayment > 0 && extraPaymentStartMonth > 0) {
                int checkedRadioButtonId = extraPaymentFrequencyTypeRadioGroup.getCheckedRadioButtonId();

                // One-off and monthly both mean a payment interval of 1 month. The third choice
                // takes the interval shown in the spinner.
                if (checkedRadioButtonId == R.id.oneOffRadio || checkedRadioButtonId == R.id.monthlyRadio) {
                    extraPaymentFrequency = 1;
                } else {
                    // Calls the listener directly so the interval always matches the spinner's
                    // current position, instead of depending on an earlier selection callback
                    // having run.
                    onItemSelected(frequencySpinner, frequencySpinner.getSelectedView(), frequencySpinner.getSelectedItemPosition(), frequencySpinner.getSelectedItemId());
                }

                if (checkedRadioButtonId == R.id.oneOffRadio) {
                    // A one-off payment starts and ends in the same month; for example, start 25
                    // gives end 25, so exactly one payment is made.
                    extraPaymentEndMonth = extraPaymentStartMonth;
                } else {
                    // We check for 2 things here
                    // If Extra Payment Frequency is Monthly or requires End Month
                    // and If End month is till the end of loan term
                    if (loanTermOnOffToggleButton.isChecked()) {
                        // With the toggle on, a 150-month loan gets extra payments through month
                        // 150, whatever the end month field contains.
                        extraPaymentEndMonth = totalMonths;
                    } else if (extraPaymentEndMonth == 0) {
                        ValidationHelper.createAndShowErrorDialog("Please input Extra Payment End month value", this);
                        extraPaymentEndMonthEdit.requestFocus();
                        return;
                    }
                }
            }
        } else {
            // set extra payments to 0 if extra payments section hidden
            extraPayment = 0.0;
            extraPaymentStartMonth = 0;
            extraPaymentEndMonth = 0;
        }

        // Rates may be 0 but not negative, while the amount and both terms must be non-zero.
        // Checks run in order and only the first failure is reported.
        if (loanAmount == 0 || totalMonths == 0 || variableRate < 0 || fixedRate < 0 || fixedTotalMonths == 0) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
        } else if (totalMonths <= extraPaymentStartMonth) {
            ValidationHelper.createAndShowErrorDialog("Extra Payment starting month can't be greater than mortgage term.", this);
            extraPaymentStartMonthEdit.requestFocus();
        } else if (extraPayment > 0 && extraPaymentStartMonth <= 0) {
            extraPaymentStartMonthEdit.requestFocus();
            ValidationHelper.createAndShowErrorDialog("Please input start month value for extra payment.", this);
        } else {

            // closing soft keyboard
            closeKeyboard();
            // The helper returns a new bean that replaces the empty one created above; every later
            // action reads this returned result.
            calculationBean = LoanCalculationHelper.calculateLoanFixedVariableRateWithExtraPayments(loanAmount, variableRate, totalMonths,
                    fixedRate, fixedTotalMonths, extraPayment, extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency);

            setResultValues();

            // Enable buttons
            showHideLoanPersistenceButton.setEnabled(true);
            saveCalculationButton.setEnabled(true);

            // Increments a stored counter of completed calculations, using its own open and close
            // of the database.
            updateCalculateDoneCounterIntoDB();
        }
    }

    /**
     * Opens a dialog that derives the loan amount from property value, fees and down payment, then
     * writes the result into loanAmountEdit. Depending on the radio choice, the fee and down
     * payment fields are either amounts or percentages of the property value.
     */
    public void showCalculateAmountDialog(final View view) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loan_dialog);
        dialog.setTitle(getString(R.string.calculate_loan_amount_dialog_title));

        Button dialogButtonCancel = dialog.findViewById(R.id.dialogCancelButton);
        Button dialogButtonCalculate = dialog.findViewById(R.id.dialogLoanAmtCalculate);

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

        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final RadioGroup radioDownPaymentRadioGroup = dialog.findViewById(R.id.radioDownPayment);
        radioDownPaymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only the labels change here; the Calculate handler reads the checked button
                // again to decide how to interpret the numbers.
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

        dialogButtonCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double propertyValue = (StringUtils.isNotBlank(propertyValueEditText.getText())) ? FormatUtils.parseDouble(propertyValueEditText.getText().toString()) : 0;
                double downPaymentAmount = (StringUtils.isNotBlank(downPaymentAmountEditText.getText())) ? FormatUtils.parseDouble(downPaymentAmountEditText.getText().toString()) : 0;
                double lenderFeeAmt = (StringUtils.isNotBlank(lenderFeeEditText.getText())) ? FormatUtils.parseDouble(lenderFeeEditText.getText().toString()) : 0;

                double brokerageFeeAmt = (StringUtils.isNotBlank(brokerageFeeEditText.getText())) ? FormatUtils.parseDouble(brokerageFeeEditText.getText().toString()) : 0;
                double homeInsuranceAmt = (StringUtils.isNotBlank(homeInsuranceEditText.getText())) ? FormatUtils.parseDouble(homeInsuranceEditText.getText().toString()) : 0;
                double stampDutyAmt = (StringUtils.isNotBlank(stampDutyEditText.getText())) ? FormatUtils.parseDouble(stampDutyEditText.getText().toString()) : 0;

                // If every field is empty or zero, the dialog simply closes and leaves the loan
                // amount untouched.
                if (propertyValue == 0 && downPaymentAmount == 0 && lenderFeeAmt == 0 && brokerageFeeAmt == 0 && homeInsuranceAmt == 0 && stampDutyAmt == 0) {
                    dialog.dismiss();
                    return;
                }

                // Fees or a down payment without a property value cannot be converted, so the
                // dialog stays open with focus on the property field.
                if (propertyValue <= 0 && (downPaymentAmount > 0 || lenderFeeAmt > 0 || brokerageFeeAmt > 0 || homeInsuranceAmt > 0 || stampDutyAmt > 0)) {
                    Toast.makeText(LoanEmiFixedVariableRateActivity.this, "Please enter property value", Toast.LENGTH_SHORT).show();
                    propertyValueEditText.requestFocus();
                    return;
                }

                double loanAmountResult = 0;

                if (radioDownPaymentRadioGroup.getCheckedRadioButtonId() == R.id.downPaymentAmountRadio) {
                    // Amount mode example: 300000 + 2000 + 1000 + 500 + 1500 - 60000 = 245000.
                    loanAmountResult = propertyValue + lenderFeeAmt + brokerageFeeAmt + homeInsuranceAmt + stampDutyAmt - downPaymentAmount;
                } else {
                    // Percent mode example: for a 300000 property, fees totalling 2% add 6000 and
                    // a 20% down payment subtracts 60000, giving 246000.
                    loanAmountResult = propertyValue + ((lenderFeeAmt + brokerageFeeAmt + homeInsuranceAmt + stampDutyAmt) * propertyValue / 100) - (downPaymentAmount * propertyValue / 100);
                }

                // Formatted with FormatUtils, the same utility calculateEMI uses to parse this
                // field.
                String loanResultFormatted = FormatUtils.formatDouble(loanAmountResult);
                loanAmountEdit.setText(loanResultFormatted);

                dialog.dismiss();
            }
        });

        dialog.show();
        //Setting the dialog layout parameters such that width will be match_parent
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Passes the current bean under the same key as the schedule screen, this time to the pie
     * chart screen.
     */
    public void displayChart(final View view) {
        Intent intent = new Intent(this, LoanPieChartActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    /**
     * Toggles the save panel, but only while fewer calculations are saved than the allowed
     * maximum. For example, with a maximum of 10 and 10 saved, a toast appears and the panel stays
     * hidden.
     */
    public void showHideLoanPersistenceView(final View view) {

        if ( savedLoanCount >= maxSavedLoanCount) {

            Toast.makeText(this, String.format("You have reached the max limit (%d) of saving mortgage calculations. Please delete some saved entries first", maxSavedLoanCount),
                    Toast.LENGTH_SHORT).show();
        }
        else if (persistenceView.getVisibility() == View.GONE) {
            persistenceView.setVisibility(View.VISIBLE);
            loanPersistenceReferenceEdit.requestFocus();
        } else {
            persistenceView.setVisibility(View.GONE);
        }
    }

    /**
     * Serialises the current bean to JSON with Jackson and stores it, along with summary columns,
     * under a user-chosen reference. On success it locks the save controls so the same result
     * cannot be stored twice.
     */
    public void saveLoanCalculation(final View view) {
        try {

            ObjectMapper objMapper = new ObjectMapper();
            // Serialisation runs before the reference is checked, so a serialisation error reaches
            // the generic catch below before any validation message appears.
            String calculationJsonString = objMapper.writeValueAsString(calculationBean);

            String loanPersistenceReference = loanPersistenceReferenceEdit.getText().toString();

            // The reference must be non-blank and at most 50 characters.
            if (StringUtils.isBlank(loanPersistenceReference)) {
                ValidationHelper.createAndShowErrorDialog("Reference Can't be empty", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            } else if (loanPersistenceReference.length() > 50) {
                ValidationHelper.createAndShowErrorDialog("Reference exceeds the maximum allowed length", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            // Close soft keyboard
            closeKeyboard();

            LoanPersistenceBean objSave = new LoanPersistenceBean();
            objSave.setTotalMonths(totalMonths);
            // The principal is stored with 4 decimal places using HALF_UP; for example,
            // 245000.123456 becomes 245000.1235.
            objSave.setPrincipalAmount(new BigDecimal(loanAmount).setScale(4, RoundingMode.HALF_UP));
            // The summary interest column holds the variable rate; the fixed rate is kept only
            // inside the JSON data.
            objSave.setInterestRate(variableRate);
            objSave.setReferenceName(loanPersistenceReference);
            // This type code records which calculator produced the row.
            objSave.setCalculationTypeCode("Loan_Fixed_Variable_Rate");
            objSave.setLoanJsonData(calculationJsonString);

            // Opening database
            databaseOperation.open();
            long id;
            // The finally block closes the database even when the save throws. The exception then
            // reaches the catch blocks below.
            try {
                id = databaseOperation.saveLoanCalculation(objSave);
            } finally {
                databaseOperation.close();
            }

            if (id > 0) {
                Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();
            }

            // Disabling the button so that user can't save same data again
            saveCalculationButton.setEnabled(false);
            // hiding save button field.
            showHideLoanPersistenceButton.setEnabled(false);
            persistenceView.setVisibility(View.GONE);

            // Counting locally keeps the limit check in step without querying the database again.
            savedLoanCount++;

        } catch (SQLiteConstraintException constraintException) {

            // The duplicate-reference case is recognised from SQLite's unique constraint message
            // text for Loan.Reference_Name.
            if (constraintException.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name")) {
                Toast.makeText(this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error in Saving Mortgage, error:" + constraintException.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception exception) {
            Toast.makeText(this, "Error in Saving Mortgage, error:" + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the saved record whose reference came in through the intent, then leaves the screen
     * on success. On failure the user stays on the screen with a message.
     */
    public void deleteLoanCalculation(final View view) {

        boolean deleteStatus = false;

        // Opening database
        databaseOperation.open();
        deleteStatus = databaseOperation.deleteLoanCalculation(loanReference);
        databaseOperation.close();

        if (deleteStatus) {
            Toast.makeText(this, "Calculation deleted", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            Toast.makeText(this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the result views from calculationBean using one of two layouts, plus the extra payment
     * section when the bean is flagged for it. In view mode it must run after setLoanParameters,
     * because the headers read fixedTotalMonths and totalMonths.
     */
    private void setResultValues() {

        if (calculationBean.isInitialCalculation() || calculationBean.isFixedVariableCalculation()) {

            initialRateHeaderTextValue = getString(R.string.withInitialRateHeader);
            // The format string receives the fixed period in months; for example, fixedTotalMonths
            // 24 fills in "24".
            initialRateHeaderTextValue = String.format(initialRateHeaderTextValue, String.valueOf(fixedTotalMonths));
            initialRateResultHeaderText.setText(initialRateHeaderTextValue);

            variableRateHeaderTextValue = getString(R.string.withVariableRateHeader);
            // The variable period runs from the month after the fixed period to the end of the
            // term; for example, 25 to 144.
            variableRateHeaderTextValue = String.format(variableRateHeaderTextValue, String.valueOf(fixedTotalMonths + 1), String.valueOf(totalMonths));
            variableRateResultHeaderText.setText(variableRateHeaderTextValue);

            combinedResultHeaderText.setText("Combined");


            fixedMonthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getFixedRateEmi().doubleValue()));
            fixedYearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getFixedRateYearlyPayment().doubleValue()));
            fixedTotalPrincipalPaidText.setText(FormatUtils.formatDouble(calculationBean.getFixedRatePrincipalPaid().doubleValue()));
            fixedTotalInterestText.setText(FormatUtils.formatDouble(calculationBean.getFixedRateTotalInterest().doubleValue()));

            variableMonthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getVariableRateEmi().doubleValue()));
            variableYearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getVariableRateYearlyPayment().doubleValue()));
            variableTotalInterestText.setText(FormatUtils.formatDouble(calculationBean.getVariableRateTotalInterest().doubleValue()));


            totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getCombinedTotalInterest().doubleValue()));
            mortgageConstantText.setText(FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));
            totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getCombinedTotalPayment().doubleValue()));

            initialCalculationView.setVisibility(View.VISIBLE);
            combinedCalculationView.setVisibility(View.VISIBLE);
            variableCalculationView.setVisibility(View.VISIBLE);

            // The combined section shows totals only in this layout, so its monthly and yearly
            // rows are hidden.
            combinedMonthlyPaymentTableRow.setVisibility(View.GONE);
            combinedYearlyPaymentTableRow.setVisibility(View.GONE);
        }
        else {
            // Single-rate layout: the combined section doubles as the plain result block and shows
            // the monthly and yearly payments.
            monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
            yearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
            totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
            mortgageConstantText.setText(FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));

            String resultHeaderText = getString(R.string.results);
            combinedResultHeaderText.setText(resultHeaderText);

            combinedMonthlyPaymentTableRow.setVisibility(View.VISIBLE);
            combinedYearlyPaymentTableRow.setVisibility(View.VISIBLE);
        }

        // Shown only when the bean says extra payments were applied. Otherwise the section stays
        // hidden from the start of calculateEMI or onCreate.
        if (calculationBean.isExtraPaymentCalculation()) {
            totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraPayment().doubleValue()));
            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
            reducedLoanTermText.setText(calculationBean.getLoanTermReducedMonths() + " Months");

            extraPaymentCalculationView.setVisibility(View.VISIBLE);
        }

        combinedCalculationView.setVisibility(View.VISIBLE);
        // Reveals the schedule, chart and email actions, which all depend on calculationBean.
        resultButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the saved bean into the numeric fields so that headers, email and save behave the
     * same as after calculateEMI.
     */
    private void setLoanParameters() {

        loanAmount = calculationBean.getPrincipalAmount().doubleValue();
        variableRate = calculationBean.getVariableRate();
        years = calculationBean.getYears();
        months = calculationBean.getMonths();
        totalMonths = calculationBean.getTotalMonths();

        fixedRate = calculationBean.getFixedRate();
        fixedTotalMonths = calculationBean.getFixedRateTotalMonths();
        fixedRateYears = calculationBean.getFixedRateYears();
        fixedRateMonths = calculationBean.getFixedRateMonths();

        // Without extra payments, these fields keep their zero defaults.
        if (calculationBean.isExtraPaymentCalculation()) {
            extraPayment = calculationBean.getExtraPaymentAmount().doubleValue();
            extraPaymentStartMonth = calculationBean.getExtraPaymentStartMonth();
            extraPaymentEndMonth = calculationBean.getExtraPaymentEndMonth();
            extraPaymentFrequency = calculationBean.getExtraPaymentFrequency();
        }
    }

    /**
     * Puts the loaded values back into the inputs and rebuilds the extra payment controls to match
     * the stored schedule. Doubles are shown as String.valueOf gives them, for example "245000.0".
     */
    private void setUIValues() {

        loanAmountEdit.setText(String.valueOf(loanAmount));
        intRateEdit.setText(String.valueOf(variableRate));
        loanYearsEdit.setText(String.valueOf(years));
        loanMonthsEdit.setText(String.valueOf(months));
        fixedRateEdit.setText(String.valueOf(fixedRate));
        fixedYearsEdit.setText(String.valueOf(fixedRateYears));
        fixedMonthsEdit.setText(String.valueOf(fixedRateMonths));

        if (calculationBean.isExtraPaymentCalculation()) {

            extraPaymentView.setVisibility(View.VISIBLE);
            extraPaymentEdit.setText(String.valueOf(calculationBean.getExtraPaymentAmount().doubleValue()));

            extraPaymentStartMonthEdit.setText(String.valueOf(extraPaymentStartMonth));

            // A start month equal to the end month means a one-off payment; for example, start 25
            // and end 25.
            if (extraPaymentStartMonth == extraPaymentEndMonth) {
                extraPaymentEndMonthView.setVisibility(View.GONE);
                extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
                extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());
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

            if (extraPaymentStartMonth != extraPaymentEndMonth) {

                // An interval of 1 selects the monthly option (child 1). Longer intervals select
                // child 2, and the spinner is set to position 1, 2 or 3 for 3, 6 or 12 months.
                if (extraPaymentFrequency <= 1) {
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

            // The extra payment choices are locked so that the saved configuration cannot be
            // altered in view mode.
            loanTermOnOffToggleButton.setEnabled(false);
            frequencySpinner.setEnabled(false);
            extraPaymentFrequencyTypeRadioGroup.setEnabled(false);
        }
    }

    /**
     * Hides the extra payment inputs and results and restores the one-off layout: payment month
     * label, no end month row and no interval row.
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
     * Used once in onCreate to seed savedLoanCount for the save limit.
     */
    private long getTotalSavedLoanCalculations() {

        // Opening database
        databaseOperation.open();
        long count = databaseOperation.getTotalSavedLoansCount();
        databaseOperation.close();

        return count;
    }


    private void updateCalculateDoneCounterIntoDB() {
        // Opening database
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    private void populateTestData() {
        // Used to populate the UI for Testing purpose
        loanAmountEdit.setText("50000");
        loanYearsEdit.setText("12");
        fixedRateEdit.setText("2.9");
        fixedYearsEdit.setText("2");

        intRateEdit.setText("5.8");
        extraPaymentEdit.setText("1000");
        extraPaymentStartMonthEdit.setText("25");
    }

    /**
     * getCurrentFocus() returns null when no view has focus. The catch turns that, and any other
     * failure, into a no-op.
     */
    private void closeKeyboard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception exception) {
            // ignore error
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 3 become intervals of 1, 3, 6 and 12 months. Any other position leaves
        // the previous value unchanged.
        if (position == 0) {
            extraPaymentFrequency = 1;
        } else if (position == 1) {
            extraPaymentFrequency = 3;
        } else if (position == 2) {
            extraPaymentFrequency = 6;
        } else if (position == 3) {
            extraPaymentFrequency = 12;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no selection, the interval falls back to monthly.
        extraPaymentFrequency = 1;
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // The ad is paused before super.onPause().
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            // The ad resumes after super.onResume(), and the keyboard is closed whenever the
            // screen returns to the foreground.
            mAdView.resume();
        }

        closeKeyboard();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // The ad view is destroyed before the activity finishes tearing down.
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
