/*
 * Compares an existing mortgage with a refinanced one. It reads the current loan's amount, rate
 * and term, the installments already paid, a new rate and term, and an optional partial payment
 * with its charge, then passes them to LoanCalculationHelper.calculateLoanRefinance. The returned
 * LoanCalculationBean is the shared state: setResultValues renders it, and sendEmail,
 * goSchedulePage, displayChart and saveLoanCalculation read it. When the intent carries a bean,
 * the activity restores the inputs from it and shows the results read-only with a delete option.
 * Every DatabaseOperation use opens the connection, makes one call and closes it.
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
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;

/**
 * Public methods taking a View are click handlers reached from the layout. The inputs parsed into
 * the numeric fields outlive a calculation, because the email and save paths read them afterwards.
 */
public class LoanRefinanceActivity extends AppCompatActivity {

    private static final String TAG = "LoanRefinanceActivity";
    private static final String EMPTY = "";
    /**
     * Placeholder shown in the new-loan "paid" columns of the screen and the email, which the bean
     * does not fill for the refinanced loan.
     */
    private static final String DASH_DASH = "----";

    private EditText loanAmountEdit;
    private EditText intRateEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;

    private EditText intRateEdit2;
    private EditText loanYearsEdit2;
    private EditText loanMonthsEdit2;

    private EditText partialPaymentAmountEdit;
    private EditText partialPaymentChargesEdit;

    private View partialPaymentView;

    private TextView loanAmountText;
    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView principalPaidText;
    private TextView interestPaidText;
    private TextView principalToPayText;
    private TextView totalInterestToPayText;

    private TextView loanAmountText2;
    private TextView monthlyPaymentText2;
    private TextView yearlyPaymentText2;
    private TextView principalPaidText2;
    private TextView interestPaidText2;
    private TextView principalToPayText2;
    private TextView totalInterestToPayText2;

    private EditText emiPaymentMadeMonthEdit;

    private TextView combinedTotalInterestText;
    private TextView combinedTotalPaymentText;

    private TextView refinanceInterestSavedText;
    private TextView mortgageConstantText2;

    private TextView effectivePartialPaymentText;

    private TextView totalPaymentWithExtraPaymentsText;
    private TextView totalInterestWithExtraPaymentsText;

    private TextView totalInterestSavedText;
    private TextView totalPaymentText2;

    private Button calculateEmiButton;
    private Button loanAdvBasicButton;
    private Button resetButton;
    private Button saveCalculationButton;
    private Button showHideLoanPersistenceButton;

    private View calculationView;
    private View resultButtonView;
    private View extraPaymentCalculationView;
    private View persistenceView;
    private View deleteView;
    private View refinanceCombinedCalculationView;

    /**
     * Current-loan inputs from the last calculateRefinance, or restored by setLoanParameters. Each
     * run zeroes them before parsing, so a blank field counts as 0 and never keeps an older value.
     */
    private double loanAmount;
    private double rate;
    private int years;
    private int months;
    /**
     * Refinanced-loan rate and term, with the same lifecycle as the current-loan inputs above.
     */
    private double rate2;
    private int years2;
    private int months2;
    /**
     * Installments already paid on the current loan. calculateRefinance rejects values above
     * totalMonths.
     */
    private int emiPaidMonths;
    /**
     * Terms in months, derived as years * 12 + months (for example 12 years and 3 months gives
     * 147).
     */
    private int totalMonths;
    private int totalMonths2;
    /**
     * Stay 0 whenever the partial-payment panel is hidden at calculation time, so hidden inputs
     * never reach the calculation.
     */
    private double partialPaymentChargeRate;
    private double partialPaymentPaidAmount;

    private EditText loanPersistenceReferenceEdit;

    /**
     * Read from the intent extras. loanReference names the saved entry that deleteLoanCalculation
     * removes when this screen shows a stored calculation.
     */
    private String userCurrency;
    private String loanReference;
    private DatabaseOperation databaseOperation;
    /**
     * Null until a calculation succeeds or a saved one is passed in. reset sets it back to null,
     * and the chart, schedule, email and save actions all read it.
     */
    private LoanCalculationBean calculationBean;

    /**
     * Read once in onCreate and incremented after each save, so it does not count entries removed
     * elsewhere while this screen is open. maxSavedLoanCount is the cap compared against it.
     */
    private long savedLoanCount;
    private int maxSavedLoanCount;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_refinance_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Mortgage Refinance");
        }

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        // The database helper must exist before getTotalSavedLoanCalculations runs on the next
        // line, because that method opens it.
        databaseOperation = new DatabaseOperation(this);
        savedLoanCount = getTotalSavedLoanCalculations();
        maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

        Bundle extras = getIntent().getExtras();
        userCurrency = extras.getString("User_Currency");
        loanReference = extras.getString("User_Loan_Reference");

        // A non-null bean here means the screen was opened to view a stored calculation rather
        // than to start a new one.
        calculationBean = (LoanCalculationBean) getIntent().getSerializableExtra("LoanCalculationBeanKey");

        loanAmountEdit = findViewById(R.id.loanAmount);
        intRateEdit = findViewById(R.id.intRate1);
        loanYearsEdit = findViewById(R.id.loanYears1);
        loanMonthsEdit = findViewById(R.id.loanMonths1);

        partialPaymentAmountEdit = findViewById(R.id.partialPaymentAmount);
        emiPaymentMadeMonthEdit = findViewById(R.id.emiPaymentMadeMonthEdit);
        partialPaymentChargesEdit = findViewById(R.id.prepaymentCharges);
        loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

        intRateEdit2 = findViewById(R.id.intRate2);
        loanYearsEdit2 = findViewById(R.id.loanYears2);
        loanMonthsEdit2 = findViewById(R.id.loanMonths2);

        resultButtonView = findViewById(R.id.resultButtonView);
        extraPaymentCalculationView = findViewById(R.id.extraPaymentCalculationView);
        refinanceCombinedCalculationView = findViewById(R.id.refinanceCombinedCalculationView);

        // Only the two money-amount fields get a NumberTextWatcher. calculateRefinance parses
        // them, and the charges field, with FormatUtils.parseDouble rather than
        // Double.parseDouble.
        loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));
        partialPaymentAmountEdit.addTextChangedListener(new NumberTextWatcher(partialPaymentAmountEdit));

        loanAmountText = findViewById(R.id.loanAmount1);
        principalPaidText = findViewById(R.id.principalPaid1);
        interestPaidText = findViewById(R.id.intPaid1);
        principalToPayText = findViewById(R.id.principalToPay1);
        totalInterestToPayText = findViewById(R.id.totalIntToPay1);
        monthlyPaymentText = findViewById(R.id.monthlyPmt1);
        yearlyPaymentText = findViewById(R.id.yearlyPmt1);

        loanAmountText2 = findViewById(R.id.loanAmount2);
        principalPaidText2 = findViewById(R.id.principalPaid2);
        interestPaidText2 = findViewById(R.id.intPaid2);
        principalToPayText2 = findViewById(R.id.principalToPay2);
        totalInterestToPayText2 = findViewById(R.id.totalIntToPay2);
        monthlyPaymentText2 = findViewById(R.id.monthlyPmt2);
        yearlyPaymentText2 = findViewById(R.id.yearlyPmt2);

        combinedTotalInterestText = findViewById(R.id.combinedTotalInterest);
        combinedTotalPaymentText = findViewById(R.id.combinedTotalPayment);

        refinanceInterestSavedText = findViewById(R.id.refinanceInterestSaved);

        effectivePartialPaymentText = findViewById(R.id.effectivePartialPayment);
        totalPaymentWithExtraPaymentsText = findViewById(R.id.totalPaymentWithExtraPayments);
        totalInterestWithExtraPaymentsText = findViewById(R.id.totalInterestWithExtraPayments);
        totalInterestSavedText = findViewById(R.id.totalInterestSaved);

        calculationView = findViewById(R.id.calculationView);
        partialPaymentView = findViewById(R.id.partialPaymentView);

        calculateEmiButton = findViewById(R.id.calculateButton);
        loanAdvBasicButton = findViewById(R.id.loanAdvanceBasic);
        resetButton = findViewById(R.id.resetButton);
        saveCalculationButton = findViewById(R.id.saveCalculationButton);
        showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);

        resultButtonView = findViewById(R.id.resultButtonView);
        persistenceView = findViewById(R.id.persistenceView);
        deleteView = findViewById(R.id.deleteView);

        // Prefill the new term with the remaining months once the paid EMI count is entered
        emiPaymentMadeMonthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves the paid-installments field, both new-term fields
                // are empty and that field has text, so a term the user typed is never
                // overwritten.
                if (!hasFocus && StringUtils.isBlank(loanYearsEdit2.getText().toString())
                        && StringUtils.isBlank(loanMonthsEdit2.getText().toString())
                        && StringUtils.isNotBlank(emiPaymentMadeMonthEdit.getText().toString())) {

                    // Each field is parsed only if it is all digits; otherwise the value left by
                    // an earlier parse or calculation is used.
                    if (StringUtils.isNotBlank(loanYearsEdit.getText())
                            && StringUtils.isNumeric(loanYearsEdit.getText())) {
                        years = Integer.parseInt(loanYearsEdit.getText().toString());
                    }
                    if (StringUtils.isNotBlank(loanMonthsEdit.getText())
                            && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                        months = Integer.parseInt(loanMonthsEdit.getText().toString());
                    }
                    if (StringUtils.isNotBlank(emiPaymentMadeMonthEdit.getText())
                            && StringUtils.isNumeric(emiPaymentMadeMonthEdit.getText())) {
                        emiPaidMonths = Integer.parseInt(emiPaymentMadeMonthEdit.getText().toString());
                    }

                    // Example: 12 years, 0 months and 10 paid gives 144 - 10 = 134 remaining,
                    // filled in as 11 years and 2 months.
                    totalMonths = (years * 12) + months;
                    int remainingMonths = totalMonths - emiPaidMonths;

                    loanYearsEdit2.setText(String.valueOf(remainingMonths / 12));
                    loanMonthsEdit2.setText(String.valueOf(remainingMonths % 12));
                }
            }
        });

        // Done or Next on the reference keyboard saves directly, the same as the save button.
        loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveLoanCalculation(null);
                }
                // Returning false leaves the event unconsumed, so the keyboard still performs its
                // default action after the save attempt.
                return false;
            }
        });

        // setLoanParameters must run before setUIValues, which reads the restored fields.
        // setUIValues must run before setResultValues, which copies the loan amount text from
        // loanAmountEdit.
        if (calculationBean != null) {
            setLoanParameters();
            setUIValues();
            setResultValues();

            calculationView.setVisibility(View.VISIBLE);
            resultButtonView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);

            // A restored calculation is view-only: recalculating, resetting, toggling advanced
            // inputs and saving again are all disabled, and only delete is offered.
            calculateEmiButton.setEnabled(false);
            loanAdvBasicButton.setEnabled(false);
            resetButton.setEnabled(false);
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
        } else {
            // New calculation: result, advanced and delete panels start hidden until
            // calculateRefinance succeeds.
            calculationView.setVisibility(View.GONE);
            partialPaymentView.setVisibility(View.GONE);
            resultButtonView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            extraPaymentCalculationView.setVisibility(View.GONE);

            loanAmountEdit.requestFocus();
        }

        // The save panel starts closed on both paths; showHideLoanPersistenceView opens it after
        // checking the save limit.
        persistenceView.setVisibility(View.GONE);
    }

    /**
     * Clears inputs and hides every result panel. Chart, schedule and email are reached from
     * resultButtonView, so they stay hidden until a new calculation sets calculationBean again; the
     * save panel closes and its buttons stay disabled until then too.
     */
    public void reset(View view) {
        loanAmountEdit.setText(EMPTY);
        intRateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);
        intRateEdit2.setText(EMPTY);
        loanYearsEdit2.setText(EMPTY);
        loanMonthsEdit2.setText(EMPTY);

        partialPaymentAmountEdit.setText(EMPTY);
        emiPaymentMadeMonthEdit.setText(EMPTY);
        partialPaymentChargesEdit.setText(EMPTY);

        // Only the result and save panels are hidden. The partial-payment panel and the delete
        // panel keep whatever visibility they had.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        refinanceCombinedCalculationView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);
        persistenceView.setVisibility(View.GONE);
        saveCalculationButton.setEnabled(false);
        showHideLoanPersistenceButton.setEnabled(false);

        loanAmountEdit.requestFocus();
        // The numeric fields are not cleared here; the next calculateRefinance zeroes them before
        // parsing.
        calculationBean = null;
    }

    /**
     * Toggles the partial-payment inputs and swaps the button label. Hiding the panel keeps its
     * text, but calculateRefinance then ignores those values.
     */
    public void displayBasicAdvanceOption(View view) {
        if (partialPaymentView.getVisibility() == View.GONE) {
            partialPaymentView.setVisibility(View.VISIBLE);
            loanAdvBasicButton.setText(R.string.basic);
            partialPaymentAmountEdit.requestFocus();
        } else if (partialPaymentView.getVisibility() == View.VISIBLE) {
            partialPaymentView.setVisibility(View.GONE);
            loanAdvBasicButton.setText(R.string.advanced);
        }
    }

    /**
     * Builds a plain-text summary with the amortization CSV attached. Rates, terms and
     * partial-payment figures come from the fields set by the last calculation or restore, while
     * the first loan amount is read live from loanAmountEdit.
     */
    public void sendEmail(View view) {
        String[] emails = {EMPTY};
        String[] ccEmails = {EMPTY};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The CSV is written under the app's private files directory, in a subfolder with a fixed
        // file name, so each email replaces the previous file.
        File csvFile = CsvFileGeneratorHelper.generateCsvFile(getApplicationContext().getFilesDir().getPath() + "/mortgageCalculator", "mortgage_amortization.csv", calculationBean);

        StringBuilder emailText = new StringBuilder(" Mortgage Amount: " + loanAmountEdit.getText());
        emailText.append("\n Interest Rate: " + rate + " per year");
        emailText.append("\n Mortgage Term Years: " + years + "\t Months: " + months);
        emailText.append("\n Emi Paid: " + emiPaidMonths + " Months");
        emailText.append("\n Over Payment: " + partialPaymentPaidAmount);
        emailText.append("\n Over Payment Charges: " + partialPaymentChargeRate);

        emailText.append("\n\n New Mortgage (Refinance): ");
        emailText.append("\n Interest Rate: " + rate2 + " per year");
        emailText.append("\n Mortgage Term Years: " + years2 + "\t Months: " + months2);

        emailText.append("\n\n Results \t Current Loan  \t\t New Loan");

        // The new loan's amount column is the current loan's remaining principal, because the
        // refinance starts from what is still owed.
        emailText.append("\n\n Mortgage Amount: \t" + loanAmountEdit.getText() + "\t\t" + FormatUtils.formatDouble( calculationBean.getRemainingPrincipalToPay().doubleValue()));
        emailText.append("\n Monthly Amount \t" + FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()) + "\t\t" + FormatUtils.formatDouble(calculationBean.getRefinanceNewEmi().doubleValue()));
        emailText.append("\n Yearly Amount \t" + FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()) + "\t\t" + FormatUtils.formatDouble(calculationBean.getRefinanceNewYearlyPayment().doubleValue()));
        emailText.append("\n Principal Paid: \t" + FormatUtils.formatDouble(calculationBean.getPrincipalPaid().doubleValue()) + "\t\t" + DASH_DASH);
        emailText.append("\n Interest Paid: \t" + FormatUtils.formatDouble(calculationBean.getInterestPaid().doubleValue()) + "\t\t" + DASH_DASH);
        emailText.append("\n Principal to Pay: \t" + FormatUtils.formatDouble(calculationBean.getRemainingPrincipalToPay().doubleValue()) + "\t\t" + FormatUtils.formatDouble(calculationBean.getRemainingPrincipalToPay().doubleValue()));
        emailText.append("\n Interest to Pay: \t" + FormatUtils.formatDouble(calculationBean.getRemainingInterestToPay().doubleValue()) + "\t\t" + FormatUtils.formatDouble(calculationBean.getRefinanceNewTotalInterest().doubleValue()));

        emailText.append("\n\n Combined: ");
        emailText.append("\n Total Payment: \t" + FormatUtils.formatDouble(calculationBean.getRefinanceCombinedTotalPayment().doubleValue()));
        emailText.append("\n Total Interest: \t" + FormatUtils.formatDouble(calculationBean.getRefinanceCombinedTotalInterest().doubleValue()));
        emailText.append("\n Interest Saved: \t" + FormatUtils.formatDouble(calculationBean.getRefinanceInterestSaved().doubleValue()));

        // Partial-payment lines appear only when the bean records partial payments, matching the
        // panel shown by setResultValues.
        if (calculationBean.isPartialPayments()) {
            emailText.append("\n\n with Partial Payment: ");
            emailText.append("\n Effective Partial Amount: \t" + FormatUtils.formatDouble(calculationBean.getRefinancePartialPaymentEffectiveAmount().doubleValue()));
            emailText.append("\n Total Payment: \t" + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithPartialPayment().doubleValue()));
            emailText.append("\n Total Interest: \t" + FormatUtils.formatDouble(calculationBean.getTotalInterestWithPartialPayment().doubleValue()));
            emailText.append("\n Interest Saved: \t" + FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
        }

        emailText.append("\n\nCalculations provided by Lanlato");
        emailText.append("\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");

        // Recipient and CC arrays hold a single empty address, so the chosen client opens with
        // blank recipients for the user to fill.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        emailIntent.putExtra(Intent.EXTRA_CC, ccEmails);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Loan Refinance Calculations");

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText.toString());

        // The file is attached only if it can be read. A private file is shared through a
        // FileProvider content URI, because a plain file path cannot be read by another app.
        if (csvFile.exists() && csvFile.canRead()) {
            Uri uri = FileProvider.getUriForFile(this, "com.lanlato.mortgagecalculator.activity.provider", csvFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // Without any app that handles the send intent, the chooser launch throws and a toast is
        // shown instead.
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(LoanRefinanceActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the whole bean to the schedule screen under the same key that onCreate reads.
     */
    public void goSchedulePage(View view) {
        Intent intent = new Intent(this, LoanAmortizationDetailsActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    public void calculateRefinance(View view) {
        // Zeroing every input first means a blank or non-digit field counts as 0. The validation
        // below then catches missing values, and nothing from a previous run leaks in.
        loanAmount = 0.0;
        rate = 0.0;
        years = 0;
        months = 0;
        months2 = 0;
        rate2 = 0.0;
        years2 = 0;
        emiPaidMonths = 0;
        totalMonths = 0;
        totalMonths2 = 0;
        partialPaymentChargeRate = 0.0;
        partialPaymentPaidAmount = 0.0;

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);

        try {
            // Decimal fields accept any text the parsers accept. A parse failure throws and
            // reaches the catch below.
            if (StringUtils.isNotBlank(loanAmountEdit.getText())) {
                loanAmount = FormatUtils.parseDouble(loanAmountEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(intRateEdit.getText())) {
                rate = Double.parseDouble(intRateEdit.getText().toString());
            }
            // Year, month and paid-count fields must be digits only (isNumeric), so input such as
            // "1.5" is skipped and stays 0 instead of throwing.
            if (StringUtils.isNotBlank(loanYearsEdit.getText())
                    && StringUtils.isNumeric(loanYearsEdit.getText())) {
                years = Integer.parseInt(loanYearsEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(loanMonthsEdit.getText())
                    && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                months = Integer.parseInt(loanMonthsEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(intRateEdit2.getText())) {
                rate2 = Double.parseDouble(intRateEdit2.getText().toString());
            }
            if (StringUtils.isNotBlank(loanYearsEdit2.getText())
                    && StringUtils.isNumeric(loanYearsEdit2.getText())) {
                years2 = Integer.parseInt(loanYearsEdit2.getText().toString());
            }
            if (StringUtils.isNotBlank(loanMonthsEdit2.getText())
                    && StringUtils.isNumeric(loanMonthsEdit2.getText())) {
                months2 = Integer.parseInt(loanMonthsEdit2.getText().toString());
            }

            if (StringUtils.isNotBlank(partialPaymentAmountEdit.getText())) {
                partialPaymentPaidAmount = FormatUtils.parseDouble(partialPaymentAmountEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(emiPaymentMadeMonthEdit.getText())
                    && StringUtils.isNumeric(emiPaymentMadeMonthEdit.getText())) {
                emiPaidMonths = Integer.parseInt(emiPaymentMadeMonthEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(partialPaymentChargesEdit.getText())) {
                partialPaymentChargeRate = FormatUtils.parseDouble(partialPaymentChargesEdit.getText().toString());
            }

        } catch (Exception e) {
            // Any parse failure aborts before validation, leaving the result panels hidden and the
            // previous bean in place.
            Toast.makeText(this, "Error in parsing input data, please check", Toast.LENGTH_SHORT).show();
            return;
        }

        totalMonths = (years * 12) + months;
        totalMonths2 = (years2 * 12) + months2;

        // Rejects a missing amount, a zero term on either loan, or a non-positive rate. The paid
        // count may be 0.
        if (loanAmount == 0 || totalMonths == 0 || totalMonths2 == 0 || rate <= 0.0 || rate2 <= 0.0) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
            return;
        }

        // Example: a 12-year term is 144 months, so 150 paid installments is rejected, while
        // exactly 144 passes.
        if (totalMonths < emiPaidMonths) {
            ValidationHelper.createAndShowErrorDialog("Total EMI(s) paid months can't greater than mortgage term.", this);
            return;
        }

        closeKeyboard();

        // Values typed into a hidden partial-payment panel are dropped, so "basic" mode always
        // calculates without extra payments.
        if ( partialPaymentView.getVisibility() != View.VISIBLE ) {
            partialPaymentPaidAmount = 0.0;
            partialPaymentChargeRate = 0.0;
        }

        // The current loan is passed as total months only, not as separate years and months.
        calculationBean = LoanCalculationHelper.calculateLoanRefinance(loanAmount, rate, totalMonths, rate2, totalMonths2, emiPaidMonths, partialPaymentPaidAmount, partialPaymentChargeRate);

        setResultValues();

        // Saving is allowed only after a fresh calculation. saveLoanCalculation disables both
        // buttons again once it finishes.
        showHideLoanPersistenceButton.setEnabled(true);
        saveCalculationButton.setEnabled(true);
        // Adds one to the completed-calculation counter stored in the database, once for each
        // calculation that passes validation.
        updateCalculateDoneCounterIntoDB();
    }

    public void displayChart(View view) {
        Intent intent = new Intent(this, LoanPieChartActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    /**
     * Example: with a cap of 10 and savedLoanCount at 10, the panel never opens and a toast states
     * the limit.
     */
    public void showHideLoanPersistenceView(View view) {
        if (savedLoanCount >= maxSavedLoanCount) {
            Toast.makeText(this, String.format("You have reached the max limit (%d) of saving mortgage calculations. Please delete some saved entries first", maxSavedLoanCount),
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
     * Reached from the save button or from Done/Next on the reference field. The bean is
     * serialized to JSON first, so a serialization error is reported by the final catch before any
     * validation.
     */
    public void saveLoanCalculation(View view) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            String loanJsonData = objectMapper.writeValueAsString(calculationBean);

            String loanRef = loanPersistenceReferenceEdit.getText().toString();

            // The reference must be non-blank and at most 50 characters; on failure focus returns
            // to the field for correction.
            if (StringUtils.isBlank(loanRef)) {
                ValidationHelper.createAndShowErrorDialog("Reference Can't be empty", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            } else if (loanRef.length() > 50) {
                ValidationHelper.createAndShowErrorDialog("Reference exceeds the maximum allowed length", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            closeKeyboard();

            LoanPersistenceBean loanPersistence = new LoanPersistenceBean();
            // Only the current loan's term, principal and rate go into separate columns. The
            // refinance inputs and results are kept only inside the JSON.
            loanPersistence.setTotalMonths(totalMonths);
            // new BigDecimal(double) keeps the full binary expansion, so it is rounded to 4
            // places: 50000.1 is stored as 50000.1000.
            loanPersistence.setPrincipalAmount((new BigDecimal(loanAmount)).setScale(4, RoundingMode.HALF_UP));
            loanPersistence.setInterestRate(rate);
            loanPersistence.setReferenceName(loanRef);
            loanPersistence.setCalculationTypeCode("Loan_Refinance");
            loanPersistence.setLoanJsonData(loanJsonData);

            // The close in finally releases the connection even when the insert throws, for
            // example on a duplicate reference.
            databaseOperation.open();
            long id;
            try {
                id = databaseOperation.saveLoanCalculation(loanPersistence);
            } finally {
                databaseOperation.close();
            }

            // A successful insert is reported only for a positive id, but the buttons are disabled
            // and the count incremented whenever no exception occurred.
            if (id > 0) {
                Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();
            }

            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);

            persistenceView.setVisibility(View.GONE);
            // Keeps the local count in step with the database so the next
            // showHideLoanPersistenceView check applies the limit without another query.
            savedLoanCount++;

        } catch (SQLiteConstraintException eR) {
            // A duplicate reference is recognized from the constraint message text. Any other
            // constraint failure shows the raw message.
            if (eR.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name")) {
                Toast.makeText(this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error in Saving Mortgage, error:" + eR.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error in Saving Mortgage, error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the stored entry named by the intent's reference. It is reachable only when the
     * screen was opened with a saved calculation, since deleteView is hidden otherwise.
     */
    public void deleteLoanCalculation(View view) {
        databaseOperation.open();
        boolean res = databaseOperation.deleteLoanCalculation(loanReference);
        databaseOperation.close();

        if (res) {
            Toast.makeText(this, "Calculation deleted", Toast.LENGTH_SHORT).show();
            // On success, leaves the screen because the calculation shown no longer exists.
            onBackPressed();
        } else {
            Toast.makeText(this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills both result columns and the combined figures from calculationBean, then reveals the
     * panels. calculationBean must be non-null when this is called.
     */
    private void setResultValues() {
        // The current loan amount is copied as typed, not reformatted, so it matches the input's
        // NumberTextWatcher formatting.
        loanAmountText.setText(loanAmountEdit.getText());

        monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        yearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
        principalPaidText.setText(FormatUtils.formatDouble(calculationBean.getPrincipalPaid().doubleValue()));
        interestPaidText.setText(FormatUtils.formatDouble(calculationBean.getInterestPaid().doubleValue()));
        principalToPayText.setText(FormatUtils.formatDouble(calculationBean.getRemainingPrincipalToPay().doubleValue()));
        totalInterestToPayText.setText(FormatUtils.formatDouble(calculationBean.getRemainingInterestToPay().doubleValue()));

        // The new loan's principal, and the principal it still owes, are both the current loan's
        // remaining principal.
        loanAmountText2.setText(FormatUtils.formatDouble(calculationBean.getRemainingPrincipalToPay().doubleValue()));
        monthlyPaymentText2.setText(FormatUtils.formatDouble(calculationBean.getRefinanceNewEmi().doubleValue()));
        yearlyPaymentText2.setText(FormatUtils.formatDouble(calculationBean.getRefinanceNewYearlyPayment().doubleValue()));
        principalPaidText2.setText(DASH_DASH);
        interestPaidText2.setText(DASH_DASH);
        principalToPayText2.setText(FormatUtils.formatDouble(calculationBean.getRemainingPrincipalToPay().doubleValue()));
        totalInterestToPayText2.setText(FormatUtils.formatDouble(calculationBean.getRefinanceNewTotalInterest().doubleValue()));

        combinedTotalInterestText.setText(FormatUtils.formatDouble(calculationBean.getRefinanceCombinedTotalInterest().doubleValue()));
        combinedTotalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getRefinanceCombinedTotalPayment().doubleValue()));

        refinanceInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getRefinanceInterestSaved().doubleValue()));

        refinanceCombinedCalculationView.setVisibility(View.VISIBLE);

        // The extra-payment panel follows the bean's flag rather than the input panel, so a
        // restored calculation without partial payments hides it.
        if (calculationBean.isPartialPayments()) {
            extraPaymentCalculationView.setVisibility(View.VISIBLE);
            effectivePartialPaymentText.setText(FormatUtils.formatDouble(calculationBean.getRefinancePartialPaymentEffectiveAmount().doubleValue()));
            totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(calculationBean.getTotalPaymentWithPartialPayment().doubleValue()));
            totalInterestWithExtraPaymentsText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterestWithPartialPayment().doubleValue()));
            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
        } else {
            extraPaymentCalculationView.setVisibility(View.GONE);
        }

        calculationView.setVisibility(View.VISIBLE);
        resultButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies inputs back from a stored bean. The partial-payment fields keep their initial 0 when
     * the bean has no partial payments.
     */
    private void setLoanParameters() {
        loanAmount = calculationBean.getPrincipalAmount().doubleValue();
        rate = calculationBean.getInterestRate();
        years = calculationBean.getYears();
        months = calculationBean.getMonths();
        totalMonths = calculationBean.getTotalMonths();
        emiPaidMonths = calculationBean.getEmiPaidMonths();

        rate2 = calculationBean.getRefinanceInterestRate();
        totalMonths2 = calculationBean.getRefinanceTotalMonths();
        months2 = calculationBean.getRefinanceMonths();
        years2 = calculationBean.getRefinanceYears();

        if (calculationBean.isPartialPayments()) {
            partialPaymentChargeRate = calculationBean.getRefinancePartialPaymentChargeRate().doubleValue();
            partialPaymentPaidAmount = calculationBean.getRefinancePartialPaymentAmount().doubleValue();
        }
    }

    /**
     * String.valueOf writes doubles in Java's default form, e.g. 5.8 becomes "5.8" and 50000
     * becomes "50000.0". Integers are written unpadded, so "0" months appears explicitly.
     */
    private void setUIValues() {
        loanAmountEdit.setText(String.valueOf(loanAmount));
        intRateEdit.setText(String.valueOf(rate));
        loanYearsEdit.setText(String.valueOf(years));
        loanMonthsEdit.setText(String.valueOf(months));
        emiPaymentMadeMonthEdit.setText(String.valueOf(emiPaidMonths));

        intRateEdit2.setText(String.valueOf(rate2));
        loanYearsEdit2.setText(String.valueOf(years2));
        loanMonthsEdit2.setText(String.valueOf(months2));

        // The partial-payment panel and button label are set to match the bean, so the screen
        // shows the mode the saved calculation used.
        if (calculationBean.isPartialPayments()) {
            partialPaymentAmountEdit.setText(String.valueOf(partialPaymentPaidAmount));
            partialPaymentChargesEdit.setText(String.valueOf(partialPaymentChargeRate));
            partialPaymentView.setVisibility(View.VISIBLE);
            loanAdvBasicButton.setText(R.string.basic);
        } else {
            partialPaymentView.setVisibility(View.GONE);
            loanAdvBasicButton.setText(R.string.advanced);
        }
    }

    /**
     * Used once in onCreate to seed savedLoanCount for the save limit.
     */
    private long getTotalSavedLoanCalculations() {
        databaseOperation.open();
        long count = databaseOperation.getTotalSavedLoansCount();
        databaseOperation.close();

        return count;
    }

    private void updateCalculateDoneCounterIntoDB() {
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    /**
     * Fills sample inputs: 50000 over 12 years at 5.8 with 10 installments paid, refinanced at
     * 3.55 over 7 years with a 1300.00 partial payment and a 2.00 charge.
     */
    private void populateTestData() {
        loanAmountEdit.setText("50000");
        loanYearsEdit.setText("12");
        intRateEdit.setText("5.8");

        emiPaymentMadeMonthEdit.setText("10");

        intRateEdit2.setText("3.55");
        loanYearsEdit2.setText("7");

        partialPaymentAmountEdit.setText("1300.00");
        partialPaymentChargesEdit.setText("2.00");
    }

    /**
     * Any exception, including the one raised when no view has focus, is swallowed, so a failure
     * to hide the keyboard never interrupts a calculation or save.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * The ad view is paused before the activity pauses, and resumed after it resumes.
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
     * Destroys the ad view before the activity finishes tearing down. The null check covers a
     * destroy that happens before onCreate assigned it.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
