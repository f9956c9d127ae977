/*
 * Turns a loan amount, interest rate, term and up to ten dated extra payments into a
 * LoanCalculationBean, shows the results, and lets the user chart, schedule, email, save or delete
 * that result. Input moves from the EditText rows through calculateEMI into a month-sorted map and
 * then to LoanCalculationHelper. The bean it returns is then shared by setResultValues, the chart
 * and schedule intents, the CSV email and the JSON row written to the database. When onCreate
 * receives a saved bean, it runs setLoanParameters, setUIValues and setResultValues in that order
 * and disables the editing buttons, so the screen becomes a read-only view with a delete option.
 * The extra-payment rows behave as a stack that addRow, deleteRow and reset show and hide, and
 * only visible rows beyond the first feed the calculation.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableRow;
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
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Android Activity class for Mortgage Partial Payments Calculator screen, This is the main screen for calculation of
 * Extra part payments.
 */
public class LoanPartialPaymentActivity extends AppCompatActivity {
    /**
     * Written into fields by deleteRow and reset to clear them, and used as the single blank entry
     * of the recipient and CC arrays in sendEmail.
     */
    private static final String EMPTY = "";
    private static final String TAG = "LoanPartialPayment";

    private EditText loanAmountEdit;
    private EditText intRateEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;
    /**
     * The row 1 pair is read by calculateEMI without checking whether its row is visible, unlike
     * the pairs for rows 2 to 10.
     */
    private EditText partPaymentEdit;
    private EditText partPaymentMonthEdit;
    private EditText partPaymentEdit2;
    private EditText partPaymentMonthEdit2;
    private EditText partPaymentEdit3;
    private EditText partPaymentMonthEdit3;
    private EditText partPaymentEdit4;
    private EditText partPaymentMonthEdit4;
    private EditText partPaymentEdit5;
    private EditText partPaymentMonthEdit5;
    private EditText partPaymentEdit6;
    private EditText partPaymentMonthEdit6;
    private EditText partPaymentEdit7;
    private EditText partPaymentMonthEdit7;
    private EditText partPaymentEdit8;
    private EditText partPaymentMonthEdit8;
    private EditText partPaymentEdit9;
    private EditText partPaymentMonthEdit9;
    private EditText partPaymentEdit10;
    private EditText partPaymentMonthEdit10;
    /**
     * Only the remove button of the highest visible row stays shown. addRow hides the button of
     * the row below when it reveals a new row, and deleteRow shows it again. No field exists for
     * row 1, so the first row cannot be removed.
     */
    private Button removeButton2;
    private Button removeButton3;
    private Button removeButton4;
    private Button removeButton5;
    private Button removeButton6;
    private Button removeButton7;
    private Button removeButton8;
    private Button removeButton9;
    private Button removeButton10;
    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView mortgageConstantText;
    private TextView reducedLoanTermText;
    private TextView totalInterestSavedText;
    private TextView totalPaymentWithExtraPaymentsText;
    private TextView reducedEmiText;
    /**
     * Made visible only when the result has partial payments and reduceEmi is true. Otherwise
     * setResultValues hides it.
     */
    private TableRow emiReducedResultRow;
    private TextView newEmiText;
    private EditText loanPersistenceReferenceEdit;
    /**
     * The visibility of rows 2 to 10 is part of this screen's state. addRow and deleteRow find the
     * top of the stack by checking it, and calculateEMI skips any row that is not VISIBLE.
     */
    private View partPaymentRowView;
    private View partPaymentRowView2;
    private View partPaymentRowView3;
    private View partPaymentRowView4;
    private View partPaymentRowView5;
    private View partPaymentRowView6;
    private View partPaymentRowView7;
    private View partPaymentRowView8;
    private View partPaymentRowView9;
    private View partPaymentRowView10;
    /**
     * A checked termRadioButton means the extra payments shorten the term. Any other checked id,
     * including none checked, makes calculateEMI set reduceEmi to true. setUIValues selects
     * children by index, 0 for term and 1 for EMI, so it depends on the child order in the layout.
     */
    private RadioGroup impactRadioGroup;
    //------------------------- View instances -------------------------------------//
    private View calculationView;
    private View extraPaymentView;
    private View extraPaymentCalculationView;
    private View extraPaymentEndMonthView;
    private View extraPaymentInputView;
    private View initialCalculationHeaderView;
    private View initialCalculationView;
    private View variableCalculationHeaderView;
    private View variableCalculationView;
    private View combinedCalculationHeaderView;
    private View combinedCalculationView;
    private View resultButtonView;
    /**
     * Holds the reference-name input for saving. It is hidden at start, at the beginning of each
     * calculation and after a successful save.
     */
    private View persistenceView;
    /**
     * Visible only when a saved calculation was passed in, which is the only case where
     * loanReference is set.
     */
    private View deleteView;

    private Button addRowButton;
    private Button calculateEmiButton;
    private Button calculateLoanAmountButton;
    private Button resetButton;
    private Button saveCalculationButton;
    private Button showHideLoanPersistenceButton;

    /**
     * Maps payment month to extra amount. calculateEMI builds it as a TreeMap, so iteration goes
     * in ascending month order. For a saved calculation it is taken from the bean instead.
     */
    private Map<Integer, Double> partPaymentMap;

    /**
     * These values, through months, are filled either by calculateEMI from the fields or by
     * setLoanParameters from a saved bean. sendEmail and saveLoanCalculation read them later, so
     * they reflect the last calculation, not the current text in the fields.
     */
    private double loanAmount;
    private double rate;
    private int years;
    private int months;
    /**
     * Equals years * 12 + months. For example, 12 years and 6 months gives 150.
     */
    private int totalMonths;
    private double partPaymentAmt;
    private int partPaymentMonth;
    private double partPaymentAmt2;
    private int partPaymentMonth2;
    private double partPaymentAmt3;
    private int partPaymentMonth3;
    private double partPaymentAmt4;
    private int partPaymentMonth4;
    private double partPaymentAmt5;
    private int partPaymentMonth5;
    private double partPaymentAmt6;
    private int partPaymentMonth6;
    private double partPaymentAmt7;
    private int partPaymentMonth7;
    private double partPaymentAmt8;
    private int partPaymentMonth8;
    private double partPaymentAmt9;
    private int partPaymentMonth9;
    private double partPaymentAmt10;
    private int partPaymentMonth10;
    /**
     * Chosen from the impact radio group, or from the saved bean. setResultValues and sendEmail
     * use it to decide whether the reduced-EMI figure is shown.
     */
    private boolean reduceEmi;
    /**
     * Set only when the screen is opened for a saved calculation. deleteLoanCalculation uses it as
     * the key of the row to delete.
     */
    private String loanReference;
    private String userCurrency;
    /**
     * The save cap comes from CachingHelper. savedLoanCount is read from the database once in
     * onCreate and then kept in step in memory by saveLoanCalculation.
     */
    private int maxSavedLoanCount;
    private long savedLoanCount;

    private AdView mAdView;
    private DatabaseOperation databaseOperation;
    /**
     * Null until a calculation succeeds or a saved bean is passed in. calculateEMI and reset set
     * it back to null, and every result action reads it.
     */
    private LoanCalculationBean calculationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_partial_payment_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Partial Payments Calculator");
        }

        //------------Initialize Ads and DB related instances -----------------------------//
        this.mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        this.mAdView.loadAd(adRequest);
        // The database helper is created before the count query, because
        // getTotalSavedLoanCalculations opens and closes it.
        databaseOperation = new DatabaseOperation(this);
        savedLoanCount = getTotalSavedLoanCalculations();
        maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();
        //----------------------------------------------------------------------------------//

        Intent intent = getIntent();
        // The launching intent must carry an extras bundle, since getString is called on it
        // directly.
        Bundle loanBundle = intent.getExtras();
        userCurrency = loanBundle.getString("User_Currency");

        // getting the loan reference name, only in case of coming from persisted screen
        loanReference = loanBundle.getString("User_Loan_Reference");
        // Uses the same extra key that displayChart and goSchedulePage use to hand the bean to
        // other screens.
        this.calculationBean = (LoanCalculationBean) getIntent().getSerializableExtra("LoanCalculationBeanKey");

        this.loanAmountEdit = findViewById(R.id.loanAmountEdit);
        this.intRateEdit = findViewById(R.id.intRate);
        this.loanYearsEdit = findViewById(R.id.loanYears);
        this.loanMonthsEdit = findViewById(R.id.loanMonths);
        this.loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

        // The watcher is attached only to the loan amount and part-payment amount fields.
        // calculateEMI reads those amounts through FormatUtils.parseDouble, and reads rate, years
        // and months with the plain Java parsers.
        this.loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));
        this.monthlyPaymentText = findViewById(R.id.monthlyPmt);
        this.yearlyPaymentText = findViewById(R.id.yearlyPmt);
        this.totalPaymentText = findViewById(R.id.totalPmt);
        this.totalInterestText = findViewById(R.id.totalInt);
        this.mortgageConstantText = findViewById(R.id.mortgageConstant);

        this.calculationView = findViewById(R.id.calculationView);
        this.extraPaymentCalculationView = findViewById(R.id.extraPaymentCalculationView);
        this.resultButtonView = findViewById(R.id.resultButtonView);
        this.persistenceView = findViewById(R.id.persistenceView);

        this.deleteView = findViewById(R.id.deleteView);
        this.addRowButton = findViewById(R.id.addRowButton);
        this.calculateEmiButton = findViewById(R.id.calculateEmiButton);
        this.calculateLoanAmountButton = findViewById(R.id.calculateLoanAmountButton);
        this.resetButton = findViewById(R.id.resetButton);
        this.saveCalculationButton = findViewById(R.id.saveCalculationButton);
        this.showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);

        impactRadioGroup = findViewById(R.id.impactRadioGroup);

        this.totalPaymentWithExtraPaymentsText = findViewById(R.id.totalPaymentWithExtraPayments);
        this.reducedLoanTermText = findViewById(R.id.newLoanTermReduced);
        this.totalInterestSavedText = findViewById(R.id.totalInterestSaved);
        this.reducedEmiText = findViewById(R.id.reducedEmiText);
        this.emiReducedResultRow = findViewById(R.id.advTableRow4);

        this.partPaymentRowView = findViewById(R.id.partPaymentRow1);
        this.partPaymentRowView2 = findViewById(R.id.partPaymentRow2);
        this.partPaymentRowView3 = findViewById(R.id.partPaymentRow3);
        this.partPaymentRowView4 = findViewById(R.id.partPaymentRow4);
        this.partPaymentRowView5 = findViewById(R.id.partPaymentRow5);
        this.partPaymentRowView6 = findViewById(R.id.partPaymentRow6);
        this.partPaymentRowView7 = findViewById(R.id.partPaymentRow7);
        this.partPaymentRowView8 = findViewById(R.id.partPaymentRow8);
        this.partPaymentRowView9 = findViewById(R.id.partPaymentRow9);
        this.partPaymentRowView10 = findViewById(R.id.partPaymentRow10);

        this.partPaymentEdit = findViewById(R.id.partPaymentEdit1);
        this.partPaymentEdit2 = findViewById(R.id.partPaymentEdit2);
        this.partPaymentEdit3 = findViewById(R.id.partPaymentEdit3);
        this.partPaymentEdit4 = findViewById(R.id.partPaymentEdit4);
        this.partPaymentEdit5 = findViewById(R.id.partPaymentEdit5);
        this.partPaymentEdit6 = findViewById(R.id.partPaymentEdit6);
        this.partPaymentEdit7 = findViewById(R.id.partPaymentEdit7);
        this.partPaymentEdit8 = findViewById(R.id.partPaymentEdit8);
        this.partPaymentEdit9 = findViewById(R.id.partPaymentEdit9);
        this.partPaymentEdit10 = findViewById(R.id.partPaymentEdit10);
        this.partPaymentMonthEdit = findViewById(R.id.partPaymentMonthEdit1);
        this.partPaymentMonthEdit2 = findViewById(R.id.partPaymentMonthEdit2);
        this.partPaymentMonthEdit3 = findViewById(R.id.partPaymentMonthEdit3);
        this.partPaymentMonthEdit4 = findViewById(R.id.partPaymentMonthEdit4);
        this.partPaymentMonthEdit5 = findViewById(R.id.partPaymentMonthEdit5);
        this.partPaymentMonthEdit6 = findViewById(R.id.partPaymentMonthEdit6);
        this.partPaymentMonthEdit7 = findViewById(R.id.partPaymentMonthEdit7);
        this.partPaymentMonthEdit8 = findViewById(R.id.partPaymentMonthEdit8);
        this.partPaymentMonthEdit9 = findViewById(R.id.partPaymentMonthEdit9);
        this.partPaymentMonthEdit10 = findViewById(R.id.partPaymentMonthEdit10);

        this.partPaymentEdit.addTextChangedListener(new NumberTextWatcher(partPaymentEdit));
        this.partPaymentEdit2.addTextChangedListener(new NumberTextWatcher(partPaymentEdit2));
        this.partPaymentEdit3.addTextChangedListener(new NumberTextWatcher(partPaymentEdit3));
        this.partPaymentEdit4.addTextChangedListener(new NumberTextWatcher(partPaymentEdit4));
        this.partPaymentEdit5.addTextChangedListener(new NumberTextWatcher(partPaymentEdit5));
        this.partPaymentEdit6.addTextChangedListener(new NumberTextWatcher(partPaymentEdit6));
        this.partPaymentEdit7.addTextChangedListener(new NumberTextWatcher(partPaymentEdit7));
        this.partPaymentEdit8.addTextChangedListener(new NumberTextWatcher(partPaymentEdit8));
        this.partPaymentEdit9.addTextChangedListener(new NumberTextWatcher(partPaymentEdit9));
        this.partPaymentEdit10.addTextChangedListener(new NumberTextWatcher(partPaymentEdit10));

        this.removeButton2 = findViewById(R.id.removeButton2);
        this.removeButton3 = findViewById(R.id.removeButton3);
        this.removeButton4 = findViewById(R.id.removeButton4);
        this.removeButton5 = findViewById(R.id.removeButton5);
        this.removeButton6 = findViewById(R.id.removeButton6);
        this.removeButton7 = findViewById(R.id.removeButton7);
        this.removeButton8 = findViewById(R.id.removeButton8);
        this.removeButton9 = findViewById(R.id.removeButton9);
        this.removeButton10 = findViewById(R.id.removeButton10);
        // This lookup replaces the earlier one for the same field. The button disabled for saved
        // calculations is therefore the view with id loanAmountButton.
        this.calculateLoanAmountButton = findViewById(R.id.loanAmountButton);

        this.loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done or Next on the reference keyboard saves directly, passing a null
                // view. Returning false leaves the action unconsumed, so the keyboard's default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveLoanCalculation(null);
                }
                return false;
            }
        });

        // If a saved user calculation is passed... then set the values into UI and disable the button
        // else hide result UI views for initial setting
        if (this.calculationBean != null) {
            // setLoanParameters must run first, because setUIValues reads the fields it fills and
            // setResultValues reads reduceEmi.
            setLoanParameters();
            setUIValues();
            setResultValues();
            this.deleteView.setVisibility(View.VISIBLE);
            this.calculateEmiButton.setEnabled(false);
            this.addRowButton.setEnabled(false);
            this.resetButton.setEnabled(false);
            this.calculateLoanAmountButton.setEnabled(false);
            this.saveCalculationButton.setEnabled(false);
            this.showHideLoanPersistenceButton.setEnabled(false);
        } else {
            // With no saved bean, all result areas start hidden until calculateEMI succeeds.
            this.calculationView.setVisibility(View.GONE);
            this.extraPaymentCalculationView.setVisibility(View.GONE);
            this.resultButtonView.setVisibility(View.GONE);
            this.deleteView.setVisibility(View.GONE);
            this.loanAmountEdit.requestFocus();
        }
        // The save panel starts hidden in both cases and is opened only through
        // showHideLoanPersistenceView.
        this.persistenceView.setVisibility(View.GONE);
    }

    //------------------------------------------- Action Handler methods -----------------------------------------------//

    public void addRow(View view) {
        // Checks from the highest row down, so the first visible row found is the top of the
        // stack, and the row after it is revealed. For example, with rows 1 to 3 visible, row 4
        // appears, gets focus, and remove button 3 is hidden. Revealing row 10 disables the add
        // button because no slot is left.
        if (this.partPaymentRowView9.getVisibility() == View.VISIBLE) {
            this.partPaymentRowView10.setVisibility(View.VISIBLE);
            this.partPaymentEdit10.requestFocus();
            this.removeButton9.setVisibility(View.GONE);
            this.addRowButton.setEnabled(false);
        } else if (this.partPaymentRowView8.getVisibility() == View.VISIBLE) {
            this.partPaymentRowView9.setVisibility(View.VISIBLE);
            this.partPaymentEdit9.requestFocus();
            this.removeButton8.setVisibility(View.GONE);
        } else if (this.partPaymentRowView7.getVisibility() == View.VISIBLE) {
            this.partPaymentRowView8.setVisibility(View.VISIBLE);
            this.partPaymentEdit8.requestFocus();
            this.removeButton7.setVisibility(View.GONE);
        } else if (this.partPaymentRowView6.getVisibility() == View.VISIBLE) {
            this.partPaymentRowView7.setVisibility(View.VISIBLE);
            this.partPaymentEdit7.requestFocus();
            this.removeButton6.setVisibility(View.GONE);
        } else if (this.partPaymentRowView5.getVisibility() == View.VISIBLE) {
            this.partPaymentRowView6.setVisibility(View.VISIBLE);
            this.partPaymentEdit6.requestFocus();
            this.removeButton5.setVisibility(View.GONE);
        } else if (this.partPaymentRowView4.getVisibility() == View.VISIBLE) {
            this.partPaymentRowView5.setVisibility(View.VISIBLE);
            this.partPaymentEdit5.requestFocus();
            this.removeButton4.setVisibility(View.GONE);
        } else if (this.partPaymentRowView3.getVisibility() == View.VISIBLE) {
            this.partPaymentRowView4.setVisibility(View.VISIBLE);
            this.partPaymentEdit4.requestFocus();
            this.removeButton3.setVisibility(View.GONE);
        } else if (this.partPaymentRowView2.getVisibility() == View.VISIBLE) {
            this.partPaymentRowView3.setVisibility(View.VISIBLE);
            this.partPaymentEdit3.requestFocus();
            this.removeButton2.setVisibility(View.GONE);
        } else if (this.partPaymentRowView.getVisibility() == View.VISIBLE) {
            this.partPaymentEdit2.requestFocus();
            this.partPaymentRowView2.setVisibility(View.VISIBLE);
        }
    }

    public void deleteRow(View view) {
        // Removing any row frees a slot, so adding is allowed again, including after row 10 had
        // disabled it.
        this.addRowButton.setEnabled(true);
        if (view.getId() == R.id.removeButton2) {
            // Both fields are cleared before the row is hidden, so text from a removed row does
            // not come back when addRow shows the row again.
            this.partPaymentMonthEdit2.setText(EMPTY);
            this.partPaymentEdit2.setText(EMPTY);
            this.partPaymentRowView2.setVisibility(View.GONE);
        } else if (view.getId() == R.id.removeButton3) {
            this.partPaymentMonthEdit3.setText(EMPTY);
            this.partPaymentEdit3.setText(EMPTY);
            this.partPaymentRowView3.setVisibility(View.GONE);
            this.removeButton2.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton4) {
            this.partPaymentMonthEdit4.setText(EMPTY);
            this.partPaymentEdit4.setText(EMPTY);
            this.partPaymentRowView4.setVisibility(View.GONE);
            this.removeButton3.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton5) {
            this.partPaymentMonthEdit5.setText(EMPTY);
            this.partPaymentEdit5.setText(EMPTY);
            this.partPaymentRowView5.setVisibility(View.GONE);
            this.removeButton4.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton6) {
            this.partPaymentMonthEdit6.setText(EMPTY);
            this.partPaymentEdit6.setText(EMPTY);
            this.partPaymentRowView6.setVisibility(View.GONE);
            this.removeButton5.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton7) {
            this.partPaymentMonthEdit7.setText(EMPTY);
            this.partPaymentEdit7.setText(EMPTY);
            this.partPaymentRowView7.setVisibility(View.GONE);
            this.removeButton6.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton8) {
            this.partPaymentMonthEdit8.setText(EMPTY);
            this.partPaymentEdit8.setText(EMPTY);
            this.partPaymentRowView8.setVisibility(View.GONE);
            this.removeButton7.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton9) {
            this.partPaymentMonthEdit9.setText(EMPTY);
            this.partPaymentEdit9.setText(EMPTY);
            this.partPaymentRowView9.setVisibility(View.GONE);
            this.removeButton8.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton10) {
            this.partPaymentMonthEdit10.setText(EMPTY);
            this.partPaymentEdit10.setText(EMPTY);
            this.partPaymentRowView10.setVisibility(View.GONE);
            this.removeButton9.setVisibility(View.VISIBLE);
        }
    }

    public void calculateEMI(View view) {
        // Every parsed value, the map and the bean are reset first. A row that is now blank or
        // hidden therefore contributes 0 instead of the value from the previous run.
        this.loanAmount = 0.0;
        this.rate = 0.0;
        this.years = 0;
        this.months = 0;
        this.partPaymentMap = new TreeMap<Integer, Double>();
        this.partPaymentMonth = 0;
        this.partPaymentMonth2 = 0;
        this.partPaymentMonth3 = 0;
        this.partPaymentMonth4 = 0;
        this.partPaymentMonth5 = 0;
        this.partPaymentMonth6 = 0;
        this.partPaymentMonth7 = 0;
        this.partPaymentMonth8 = 0;
        this.partPaymentMonth9 = 0;
        this.partPaymentMonth10 = 0;
        this.partPaymentAmt = 0.0;
        this.partPaymentAmt2 = 0.0;
        this.partPaymentAmt3 = 0.0;
        this.partPaymentAmt4 = 0.0;
        this.partPaymentAmt5 = 0.0;
        this.partPaymentAmt6 = 0.0;
        this.partPaymentAmt7 = 0.0;
        this.partPaymentAmt8 = 0.0;
        this.partPaymentAmt9 = 0.0;
        this.partPaymentAmt10 = 0.0;
        this.calculationBean = null;

        // Results are hidden before parsing, so a parse error or a failed validation leaves no
        // stale figures on screen.
        this.extraPaymentCalculationView.setVisibility(View.GONE);
        this.calculationView.setVisibility(View.GONE);
        this.resultButtonView.setVisibility(View.GONE);
        this.persistenceView.setVisibility(View.GONE);

        // Any parse failure ends in one toast and returns early. For example, a month of
        // "99999999999" passes isNumeric, but Integer.parseInt throws because the value is above
        // int range, so the catch handles it.
        try {
            if (StringUtils.isNotBlank(this.loanAmountEdit.getText())) {
                this.loanAmount = FormatUtils.parseDouble(this.loanAmountEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.intRateEdit.getText())) {
                // The rate uses Double.parseDouble directly, so text such as "5,8" throws here and
                // reaches the toast.
                this.rate = Double.parseDouble(this.intRateEdit.getText().toString());
            }
            // StringUtils.isNumeric rejects text such as "-1" or "1.5", so the value stays 0. For
            // years and months this can make totalMonths zero. For a payment month it triggers the
            // missing-month dialog below.
            if (StringUtils.isNotBlank(this.loanYearsEdit.getText()) && StringUtils.isNumeric(this.loanYearsEdit.getText())) {
                this.years = Integer.parseInt(this.loanYearsEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.loanMonthsEdit.getText()) && StringUtils.isNumeric(this.loanMonthsEdit.getText())) {
                this.months = Integer.parseInt(this.loanMonthsEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.partPaymentEdit.getText())) {
                this.partPaymentAmt = FormatUtils.parseDouble(this.partPaymentEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(this.partPaymentMonthEdit.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit.getText())) {
                this.partPaymentMonth = Integer.parseInt(this.partPaymentMonthEdit.getText().toString());
            }

            // Rows 2 to 10 are read only while visible. Text left in a hidden row is ignored.
            if (this.partPaymentRowView2.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit2.getText())) {
                    this.partPaymentAmt2 = FormatUtils.parseDouble(this.partPaymentEdit2.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit2.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit2.getText())) {
                    this.partPaymentMonth2 = Integer.parseInt(this.partPaymentMonthEdit2.getText().toString());
                }
            }
            if (this.partPaymentRowView3.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit3.getText())) {
                    this.partPaymentAmt3 = FormatUtils.parseDouble(this.partPaymentEdit3.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit3.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit3.getText())) {
                    this.partPaymentMonth3 = Integer.parseInt(this.partPaymentMonthEdit3.getText().toString());
                }
            }
            if (this.partPaymentRowView4.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit4.getText())) {
                    this.partPaymentAmt4 = FormatUtils.parseDouble(this.partPaymentEdit4.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit4.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit4.getText())) {
                    this.partPaymentMonth4 = Integer.parseInt(this.partPaymentMonthEdit4.getText().toString());
                }
            }

            if (this.partPaymentRowView5.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit5.getText())) {
                    this.partPaymentAmt5 = FormatUtils.parseDouble(this.partPaymentEdit5.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit5.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit5.getText())) {
                    this.partPaymentMonth5 = Integer.parseInt(this.partPaymentMonthEdit5.getText().toString());
                }
            }
            if (this.partPaymentRowView6.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit6.getText())) {
                    this.partPaymentAmt6 = FormatUtils.parseDouble(this.partPaymentEdit6.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit6.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit6.getText())) {
                    this.partPaymentMonth6 = Integer.parseInt(this.partPaymentMonthEdit6.getText().toString());
                }
            }
            if (this.partPaymentRowView7.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit7.getText())) {
                    this.partPaymentAmt7 = FormatUtils.parseDouble(this.partPaymentEdit7.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit7.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit7.getText())) {
                    this.partPaymentMonth7 = Integer.parseInt(this.partPaymentMonthEdit7.getText().toString());
                }
            }
            if (this.partPaymentRowView8.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit8.getText())) {
                    this.partPaymentAmt8 = FormatUtils.parseDouble(this.partPaymentEdit8.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit8.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit8.getText())) {
                    this.partPaymentMonth8 = Integer.parseInt(this.partPaymentMonthEdit8.getText().toString());
                }
            }
            if (this.partPaymentRowView9.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit9.getText())) {
                    this.partPaymentAmt9 = FormatUtils.parseDouble(this.partPaymentEdit9.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit9.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit9.getText())) {
                    this.partPaymentMonth9 = Integer.parseInt(this.partPaymentMonthEdit9.getText().toString());
                }
            }
            if (this.partPaymentRowView10.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(this.partPaymentEdit10.getText())) {
                    this.partPaymentAmt10 = FormatUtils.parseDouble(this.partPaymentEdit10.getText().toString());
                }
                if (StringUtils.isNotBlank(this.partPaymentMonthEdit10.getText()) && StringUtils.isNumeric(this.partPaymentMonthEdit10.getText())) {
                    this.partPaymentMonth10 = Integer.parseInt(this.partPaymentMonthEdit10.getText().toString());
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error in parsing input data, please check", Toast.LENGTH_SHORT).show();
            return;
        }

        // A pair enters the map only when both the amount and the month are positive. An amount
        // with month 0 stays out of the map and is caught by the validation below. A month with
        // amount 0 is dropped without any message.
        if (this.partPaymentAmt > 0.0 && this.partPaymentMonth > 0) {
            this.partPaymentMap.put(this.partPaymentMonth, this.partPaymentAmt);
        }
        // Rows that share a month overwrite each other in row order. For example, row 1 with month
        // 12 and 1000, plus row 3 with month 12 and 500, leaves {12=500}.
        if (this.partPaymentAmt2 > 0.0 && this.partPaymentMonth2 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth2, this.partPaymentAmt2);
        }
        if (this.partPaymentAmt3 > 0.0 && this.partPaymentMonth3 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth3, this.partPaymentAmt3);
        }
        if (this.partPaymentAmt4 > 0.0 && this.partPaymentMonth4 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth4, this.partPaymentAmt4);
        }
        if (this.partPaymentAmt5 > 0.0 && this.partPaymentMonth5 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth5, this.partPaymentAmt5);
        }
        if (this.partPaymentAmt6 > 0.0 && this.partPaymentMonth6 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth6, this.partPaymentAmt6);
        }
        if (this.partPaymentAmt7 > 0.0 && this.partPaymentMonth7 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth7, this.partPaymentAmt7);
        }
        if (this.partPaymentAmt8 > 0.0 && this.partPaymentMonth8 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth8, this.partPaymentAmt8);
        }
        if (this.partPaymentAmt9 > 0.0 && this.partPaymentMonth9 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth9, this.partPaymentAmt9);
        }
        if (this.partPaymentAmt10 > 0.0 && this.partPaymentMonth10 > 0) {
            this.partPaymentMap.put(this.partPaymentMonth10, this.partPaymentAmt10);
        }
        // Only an explicit term choice gives false. Every other state, including no button
        // checked, sets reduceEmi to true.
        if (this.impactRadioGroup.getCheckedRadioButtonId() == R.id.termRadioButton) {
            this.reduceEmi = false;
        } else {
            this.reduceEmi = true;
        }

        // Example: 10 years and 0 months gives 120. A blank years field with 6 months gives 6.
        this.totalMonths = (this.years * 12) + this.months;
        // A zero amount or zero term fails. A rate of exactly 0 is accepted, while a negative rate
        // fails.
        if (this.loanAmount == 0.0 || this.totalMonths == 0 || this.rate < 0) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
        } else if ((this.partPaymentAmt > 0.0 && this.partPaymentMonth == 0) ||
                (this.partPaymentAmt2 > 0.0 && this.partPaymentMonth2 == 0) ||
                (this.partPaymentAmt3 > 0.0 && this.partPaymentMonth3 == 0) ||
                (this.partPaymentAmt4 > 0.0 && this.partPaymentMonth4 == 0) ||
                (this.partPaymentAmt5 > 0.0 && this.partPaymentMonth5 == 0) ||
                (this.partPaymentAmt6 > 0.0 && this.partPaymentMonth6 == 0) ||
                (this.partPaymentAmt7 > 0.0 && this.partPaymentMonth7 == 0) ||
                (this.partPaymentAmt8 > 0.0 && this.partPaymentMonth8 == 0) ||
                (this.partPaymentAmt9 > 0.0 && this.partPaymentMonth9 == 0) ||
                (this.partPaymentAmt10 > 0.0 && this.partPaymentMonth10 == 0)) {
            // Shown when any amount is positive but its month is blank, non-numeric or 0.
            ValidationHelper.createAndShowErrorDialog(getString(R.string.error_enter_partial_payment_month), this);
        } else {
            // The keyboard is closed only on the success path, so it stays open while the user
            // corrects input after an error dialog.
            closeKeyboard();
            this.calculationBean = LoanCalculationHelper.calculateLoanWithPartialPayments(this.loanAmount, this.rate, this.totalMonths,
                    this.partPaymentMap, this.reduceEmi);

            setResultValues();
            // Saving becomes possible only after a fresh result. saveLoanCalculation disables
            // these buttons again once it has stored this result.
            this.showHideLoanPersistenceButton.setEnabled(true);
            this.saveCalculationButton.setEnabled(true);
            // The completed-calculation counter grows only for calculations that passed
            // validation.
            updateCalculateDoneCounterIntoDB();
        }
    }

    public void showCalculateAmountDialog(View view) {
        // The dialog works out a loan amount from property price, fees and down payment, and
        // writes it into loanAmountEdit. Each figure is treated as either an absolute amount or a
        // percentage of the property value, depending on the radio choice.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loan_dialog);
        dialog.setTitle(getString(R.string.calculate_loan_amount_dialog_title));
        Button dialogButton = dialog.findViewById(R.id.dialogCancelButton);
        Button loanAmountButton = dialog.findViewById(R.id.dialogLoanAmtCalculate);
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
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final RadioGroup radioDownPaymentRadioGroup = dialog.findViewById(R.id.radioDownPayment);
        // Switching the mode only changes the labels, adding " (%) " in percentage mode. The
        // numbers already typed are kept and reinterpreted when Calculate is pressed.
        radioDownPaymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
        loanAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank fields count as 0.
                double propertyValue = 0, downPaymentAmount = 0, lenderFee = 0,
                        brokerageFee = 0, homeInsurance = 0, stampDuty = 0;
                String loanAmount;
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

                // If every field is 0 or blank, the dialog just closes and leaves the loan amount
                // unchanged.
                if (propertyValue != 0 || downPaymentAmount != 0 || lenderFee != 0 || brokerageFee != 0 || homeInsurance != 0 || stampDuty != 0) {
                    // Fees or a down payment without a positive property value are rejected. The
                    // dialog stays open with focus on the property field.
                    if (propertyValue <= 0 && (downPaymentAmount > 0 || lenderFee > 0 || brokerageFee > 0 || homeInsurance > 0 || stampDuty > 0)) {
                        Toast.makeText(LoanPartialPaymentActivity.this, "Please enter property value", Toast.LENGTH_SHORT).show();
                        propertyValueEditText.requestFocus();
                        return;
                    }

                    if (radioDownPaymentRadioGroup.getCheckedRadioButtonId() == R.id.downPaymentAmountRadio) {
                        // Amount mode: for example, 300000 + 2000 + 1000 + 500 + 1500 - 60000 =
                        // 245000.
                        loanAmount = FormatUtils.formatDouble(propertyValue + lenderFee + brokerageFee + homeInsurance + stampDuty - downPaymentAmount);
                    } else {
                        // Percentage mode: fees are a percent of the property value and are added,
                        // and the down payment percent is subtracted. For example, 300000 with
                        // fees summing to 3% and 20% down gives 300000 + 9000 - 60000 = 249000.
                        loanAmount = FormatUtils.formatDouble(propertyValue + propertyValue * (lenderFee + brokerageFee + homeInsurance + stampDuty) / 100.0 - downPaymentAmount * propertyValue / 100.0);
                    }
                    loanAmountEdit.setText(loanAmount);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window is sized after show(), so the dialog fills the screen width and fits its
        // content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void displayChart(View view) {
        // Hands the current bean to the chart screen under the same extra key that onCreate reads.
        // These buttons sit in resultButtonView, which is shown only once a bean exists.
        Intent intent = new Intent(this, LoanPieChartActivity.class);
        intent.putExtra("LoanCalculationBeanKey", this.calculationBean);
        startActivity(intent);
    }

    public void goSchedulePage(View view) {
        // Same bean hand-off as displayChart, but to the amortization schedule screen.
        Intent intent = new Intent(this, LoanAmortizationDetailsActivity.class);
        intent.putExtra("LoanCalculationBeanKey", this.calculationBean);
        startActivity(intent);
    }

    public void showHideLoanPersistenceView(View v) {
        // If the saved loan records count is highest then don't allow to save and show the error dialog
        if (this.savedLoanCount >= this.maxSavedLoanCount) {
            Toast.makeText(this, String.format("You have reached the max limit (%d) of saving mortgage calculations. Please delete some saved entries first", this.maxSavedLoanCount), Toast.LENGTH_SHORT).show();
            return;
        }
        // Otherwise the button toggles the panel. Opening it moves focus to the reference field.
        if (this.persistenceView.getVisibility() == View.GONE) {
            this.persistenceView.setVisibility(View.VISIBLE);
            this.loanPersistenceReferenceEdit.requestFocus();
        } else {
            this.persistenceView.setVisibility(View.GONE);
        }
    }

    public void saveLoanCalculation(View view) {
        try {
            // The bean is serialized first, and the full JSON is stored with the summary columns
            // set below.
            ObjectMapper mapper = new ObjectMapper();

            // Convert object to JSON string
            String loanCalculationAmortizationJson = mapper.writeValueAsString(this.calculationBean);
            String referenceName = loanPersistenceReferenceEdit.getText().toString();
            // Names that are blank or longer than 50 characters are rejected before anything is
            // written. For example, a 51-character name shows the length error.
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
            // The term and rate come from this screen's fields, while the principal comes from the
            // bean.
            loanPersistenceBean.setTotalMonths(this.totalMonths);
            loanPersistenceBean.setPrincipalAmount(this.calculationBean.getPrincipalAmount());
            loanPersistenceBean.setInterestRate(this.rate);
            loanPersistenceBean.setReferenceName(referenceName);
            // Tags the stored row with its calculation type.
            loanPersistenceBean.setCalculationTypeCode("Loan_Partial_Payment");
            loanPersistenceBean.setLoanJsonData(loanCalculationAmortizationJson);

            // The connection is closed in finally, so it is released even if the insert throws.
            // The exception still reaches the catch blocks below.
            this.databaseOperation.open();
            long insertedRecord;
            try {
                insertedRecord = databaseOperation.saveLoanCalculation(loanPersistenceBean);
            } finally {
                this.databaseOperation.close();
            }

            if (insertedRecord > 0) {
                Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();
            }
            // After a save, both buttons stay disabled until the next successful calculateEMI
            // enables them, so one result is saved once.
            this.saveCalculationButton.setEnabled(false);
            this.showHideLoanPersistenceButton.setEnabled(false);
            this.persistenceView.setVisibility(View.GONE);

            //as the loan record saved successfully, increment the savedLoanCount by 1
            this.savedLoanCount++;
        } catch (SQLiteConstraintException sqlException) {
            // Recognizes a duplicate reference name by the text of SQLite's unique-constraint
            // message. Other constraint failures show the raw message instead.
            if (sqlException.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name")) {
                Toast.makeText(this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error in Saving Mortgage, error:" + sqlException.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any other failure, such as in JSON serialization, is reported the same way, and the
            // buttons stay enabled for another try.
            Toast.makeText(this, "Error in Saving Mortgage, error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteLoanCalculation(View view) {
        this.databaseOperation.open();
        // Deletes by the reference name received in the intent. The delete view is shown only for
        // saved calculations, where that name is set.
        boolean isRecordDeleted = this.databaseOperation.deleteLoanCalculation(this.loanReference);
        this.databaseOperation.close();

        if (isRecordDeleted) {
            Toast.makeText(this, "Calculation deleted", Toast.LENGTH_SHORT).show();
            // On success the screen closes through back navigation.
            onBackPressed();
        } else {
            Toast.makeText(this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null, and the resulting NullPointerException is swallowed
            // by the catch.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // no focused view, nothing to hide
        }
    }

    public void reset(View view) {
        // Every amount and month field is cleared. Row 1 stays visible, and the impact radio
        // choice is left as it was.
        this.loanAmountEdit.setText(EMPTY);
        this.intRateEdit.setText(EMPTY);
        this.loanYearsEdit.setText(EMPTY);
        this.loanMonthsEdit.setText(EMPTY);
        this.partPaymentEdit.setText(EMPTY);
        this.partPaymentEdit2.setText(EMPTY);
        this.partPaymentEdit3.setText(EMPTY);
        this.partPaymentEdit4.setText(EMPTY);
        this.partPaymentEdit5.setText(EMPTY);
        this.partPaymentEdit6.setText(EMPTY);
        this.partPaymentEdit7.setText(EMPTY);
        this.partPaymentEdit8.setText(EMPTY);
        this.partPaymentEdit9.setText(EMPTY);
        this.partPaymentEdit10.setText(EMPTY);
        this.partPaymentMonthEdit.setText(EMPTY);
        this.partPaymentMonthEdit2.setText(EMPTY);
        this.partPaymentMonthEdit3.setText(EMPTY);
        this.partPaymentMonthEdit4.setText(EMPTY);
        this.partPaymentMonthEdit5.setText(EMPTY);
        this.partPaymentMonthEdit6.setText(EMPTY);
        this.partPaymentMonthEdit7.setText(EMPTY);
        this.partPaymentMonthEdit8.setText(EMPTY);
        this.partPaymentMonthEdit9.setText(EMPTY);
        this.partPaymentMonthEdit10.setText(EMPTY);

        this.calculationView.setVisibility(View.GONE);
        this.resultButtonView.setVisibility(View.GONE);
        this.extraPaymentCalculationView.setVisibility(View.GONE);
        // Rows 2 to 10 are hidden, so the next addRow starts again from row 2.
        this.partPaymentRowView2.setVisibility(View.GONE);
        this.partPaymentRowView3.setVisibility(View.GONE);
        this.partPaymentRowView4.setVisibility(View.GONE);
        this.partPaymentRowView5.setVisibility(View.GONE);
        this.partPaymentRowView6.setVisibility(View.GONE);
        this.partPaymentRowView7.setVisibility(View.GONE);
        this.partPaymentRowView8.setVisibility(View.GONE);
        this.partPaymentRowView9.setVisibility(View.GONE);
        this.partPaymentRowView10.setVisibility(View.GONE);
        // Undo what addRow did: every remove button shows again and adding is allowed.
        this.removeButton2.setVisibility(View.VISIBLE);
        this.removeButton3.setVisibility(View.VISIBLE);
        this.removeButton4.setVisibility(View.VISIBLE);
        this.removeButton5.setVisibility(View.VISIBLE);
        this.removeButton6.setVisibility(View.VISIBLE);
        this.removeButton7.setVisibility(View.VISIBLE);
        this.removeButton8.setVisibility(View.VISIBLE);
        this.removeButton9.setVisibility(View.VISIBLE);
        this.addRowButton.setEnabled(true);
        this.loanAmountEdit.requestFocus();
        // Clearing the bean means no result action can use the old calculation.
        this.calculationBean = null;
    }

    public void sendEmail(View view) {
        String[] emailAdresses = {EMPTY};
        String[] ccAddresses = {EMPTY};
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The CSV of the current bean is written under the app's private files directory and
        // attached if it can be read.
        File attachment = CsvFileGeneratorHelper.generateCsvFile(getApplicationContext().getFilesDir().getPath() + "/mortgageCalculator", "mortgage_amortization.csv", this.calculationBean);
        // The loan amount is copied as the field's text. Rate, years and months come from the
        // values parsed in the last calculation or loaded from the saved bean.
        StringBuilder text = new StringBuilder(" " + getString(R.string.loanAmount) + " : " + this.loanAmountEdit.getText());
        text.append("\n " + getString(R.string.intRate) + " : " + this.rate + getString(R.string.perYear));
        text.append("\n " + getString(R.string.loanTerm) + " " + getString(R.string.years) + " : " + this.years + getString(R.string.loanMonths) + " : " + this.months);

        // Because the map is a TreeMap when built here, extra payments are listed in ascending
        // month order.
        if (this.partPaymentMap != null && this.partPaymentMap.size() > 0) {
            text.append("\n\n " + getString(R.string.withPartialPaymentsHeader));
            for (int month : this.partPaymentMap.keySet()) {
                double amount = this.partPaymentMap.get(month).doubleValue();
                text.append("\n " + getString(R.string.partPaymentLabel) + " : " + amount + " " + getString(R.string.andMonthText) + " " + month);
            }
        }
        if (this.reduceEmi) {
            text.append("\n\n " + getString(R.string.requestedImpactEmi));
        } else {
            text.append("\n\n " + getString(R.string.requestedImpactTerm));
        }

        text.append("\n\n " + getString(R.string.results));
        text.append("\n\n " + getString(R.string.monthlyPayment) + " " + FormatUtils.formatDouble(this.calculationBean.getEmi().doubleValue()));
        text.append("\n " + getString(R.string.yearlyPayment) + " " + FormatUtils.formatDouble(this.calculationBean.getYearlyPayment().doubleValue()));
        text.append("\n " + getString(R.string.totalPayment) + " " + FormatUtils.formatDouble(this.calculationBean.getTotalPayment().doubleValue()));
        text.append("\n " + getString(R.string.totalInterest) + " " + FormatUtils.formatDouble(this.calculationBean.getTotalInterest().doubleValue()));
        text.append("\n " + getString(R.string.mortgageConst) + " " + FormatUtils.formatDouble(this.calculationBean.getMortgageConstant().doubleValue()));

        // The partial-payment results are added only when that view is visible. setResultValues
        // makes it visible exactly when the bean reports partial payments.
        if (this.extraPaymentCalculationView.getVisibility() == View.VISIBLE) {
            text.append("\n\n " + getString(R.string.withPartialPaymentsHeader));
            text.append("\n " + getString(R.string.totalPayment) + FormatUtils.formatDouble(this.calculationBean.getTotalPaymentWithPartialPayment().doubleValue()));
            text.append("\n " + getString(R.string.loanTermReduced) + FormatUtils.formatDouble(this.calculationBean.getLoanTermReducedMonths()));
            text.append("\n " + getString(R.string.interestSaved) + FormatUtils.formatDouble(this.calculationBean.getInterestSaved().doubleValue()));
            if (this.reduceEmi) {
                text.append("\n Reduced EMI: " + FormatUtils.formatDouble(this.calculationBean.getReducedEmiAmount().doubleValue()));
            }
        }

        text.append("\n\nCalculations provided by Brightleaf Apps");
        text.append("\n\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");

        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, emailAdresses);
        intent.putExtra(Intent.EXTRA_CC, ccAddresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Mortgage EMI Pre-Payments Calculations");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The file is shared through a FileProvider content URI. The authority string must match a
        // provider declared in the manifest whose paths include this file.
        if (attachment.exists() && attachment.canRead()) {
            Uri uri = FileProvider.getUriForFile(this
                    , "com.lanlato.mortgagecalculator.activity.provider"
                    , attachment);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        try {
            // Wrapping the intent in a chooser lets the user pick the mail app. If no app can take
            // it, a toast is shown instead.
            startActivityForResult(Intent.createChooser(intent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(LoanPartialPaymentActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    //----------------------------------------- Utility helper methods --------------------------------------------------//

    private void setResultValues() {
        // Requires a non-null calculationBean, and reduceEmi must already match the bean, since it
        // decides whether the reduced-EMI row shows.
        this.monthlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getEmi().doubleValue()));
        this.yearlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getYearlyPayment().doubleValue()));
        this.totalPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getTotalPayment().doubleValue()));
        this.totalInterestText.setText(FormatUtils.formatDouble(this.calculationBean.getTotalInterest().doubleValue()));
        this.mortgageConstantText.setText(FormatUtils.formatDouble(this.calculationBean.getMortgageConstant().doubleValue()));

        if (this.calculationBean.isPartialPayments()) {
            this.totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(this.calculationBean.getTotalPaymentWithPartialPayment().doubleValue()));
            this.totalInterestSavedText.setText(FormatUtils.formatDouble(this.calculationBean.getInterestSaved().doubleValue()));
            // Shows the reduction as a month count, for example "18 Months".
            this.reducedLoanTermText.setText(this.calculationBean.getLoanTermReducedMonths() + " Months");
            this.extraPaymentCalculationView.setVisibility(View.VISIBLE);
            if (this.reduceEmi) {
                this.reducedEmiText.setText(FormatUtils.formatDouble(this.calculationBean.getReducedEmiAmount().doubleValue()));
                this.emiReducedResultRow.setVisibility(View.VISIBLE);
            } else {
                this.emiReducedResultRow.setVisibility(View.GONE);
            }
        } else {
            this.extraPaymentCalculationView.setVisibility(View.GONE);
        }
        // The base results and result buttons become visible whether or not there were extra
        // payments.
        this.calculationView.setVisibility(View.VISIBLE);
        this.resultButtonView.setVisibility(View.VISIBLE);
    }

    private void setLoanParameters() {
        // Copies the saved inputs back into the working fields, so later email and save calls work
        // the same as after a fresh calculation.
        this.loanAmount = this.calculationBean.getPrincipalAmount().doubleValue();
        this.rate = this.calculationBean.getInterestRate();
        this.years = this.calculationBean.getYears();
        this.months = this.calculationBean.getMonths();
        this.totalMonths = this.calculationBean.getTotalMonths();
        this.partPaymentMap = this.calculationBean.getPartialPaymentsMap();
        this.reduceEmi = this.calculationBean.isReducedEmi();
    }


    private void setUIValues() {
        // String.valueOf shows doubles in Java form, so 50000 appears as "50000.0" and an amount
        // of 1000 as "1000.0".
        this.loanAmountEdit.setText(String.valueOf(loanAmount));
        this.intRateEdit.setText(String.valueOf(this.rate));
        this.loanYearsEdit.setText(String.valueOf(this.years));
        this.loanMonthsEdit.setText(String.valueOf(this.months));

        if (this.partPaymentMap != null && this.partPaymentMap.size() > 0) {
            // Entries fill rows in the map's iteration order, one row per entry. Entries beyond
            // the tenth match no branch and are not shown.
            int counter = 1;
            for (Map.Entry<Integer, Double> entry : this.partPaymentMap.entrySet()) {
                if (counter == 1) {
                    this.partPaymentMonthEdit.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView.setVisibility(View.VISIBLE);
                } else if (counter == 2) {
                    this.partPaymentMonthEdit2.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit2.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView2.setVisibility(View.VISIBLE);
                    // Filled rows have their remove buttons hidden, because the saved screen is
                    // read-only.
                    this.removeButton2.setVisibility(View.GONE);
                } else if (counter == 3) {
                    this.partPaymentMonthEdit3.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit3.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView3.setVisibility(View.VISIBLE);
                    this.removeButton3.setVisibility(View.GONE);
                } else if (counter == 4) {
                    this.partPaymentMonthEdit4.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit4.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView4.setVisibility(View.VISIBLE);
                    this.removeButton4.setVisibility(View.GONE);
                } else if (counter == 5) {
                    this.partPaymentMonthEdit5.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit5.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView5.setVisibility(View.VISIBLE);
                    this.removeButton5.setVisibility(View.GONE);
                } else if (counter == 6) {
                    this.partPaymentMonthEdit6.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit6.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView6.setVisibility(View.VISIBLE);
                    this.removeButton6.setVisibility(View.GONE);
                } else if (counter == 7) {
                    this.partPaymentMonthEdit7.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit7.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView7.setVisibility(View.VISIBLE);
                    this.removeButton7.setVisibility(View.GONE);
                } else if (counter == 8) {
                    this.partPaymentMonthEdit8.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit8.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView8.setVisibility(View.VISIBLE);
                    this.removeButton8.setVisibility(View.GONE);
                } else if (counter == 9) {
                    this.partPaymentMonthEdit9.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit9.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView9.setVisibility(View.VISIBLE);
                    this.removeButton9.setVisibility(View.GONE);
                } else if (counter == 10) {
                    this.partPaymentMonthEdit10.setText(String.valueOf(entry.getKey()));
                    this.partPaymentEdit10.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView10.setVisibility(View.VISIBLE);
                    this.removeButton10.setVisibility(View.GONE);
                }
                counter++;
            }
        }
        if (this.calculationBean.isReducedEmi()) {
            // Selects by child index, so the layout must keep the term option first and the EMI
            // option second.
            this.impactRadioGroup.check(this.impactRadioGroup.getChildAt(1).getId());
        } else {
            this.impactRadioGroup.check(this.impactRadioGroup.getChildAt(0).getId());
        }
    }

    private long getTotalSavedLoanCalculations() {
        // Opens the connection only for the count query and closes it again.
        this.databaseOperation.open();
        long savedLoanCount = this.databaseOperation.getTotalSavedLoansCount();
        this.databaseOperation.close();

        return savedLoanCount;
    }

    /**
     * Updates the calculation completed counter in DB table.
     */
    private void updateCalculateDoneCounterIntoDB() {
        // Called from calculateEMI only after validation passes and the bean is built.
        this.databaseOperation.open();
        this.databaseOperation.incrementCalculationCompletedCounter();
        this.databaseOperation.close();
    }

    private void populateTestData() {
        // Fills sample inputs: 50000 over 12 years, which is 144 months, at 5.8 percent. Extra
        // amounts go into rows 1, 2 and 4, but calculateEMI reads rows 2 and 4 only while those
        // rows are visible.
        this.loanAmountEdit.setText("50000");
        this.loanYearsEdit.setText("12");
        this.intRateEdit.setText("5.8");
        this.partPaymentEdit.setText("1000");
        this.partPaymentMonthEdit.setText("25");
        this.partPaymentEdit2.setText("2000");
        this.partPaymentMonthEdit2.setText("35");
        this.partPaymentEdit4.setText("5000");
        this.partPaymentMonthEdit4.setText("40");
    }

    //-------------------------------------- Lifecycle methods of Activity ----------------------------------------------//
    // Lifecycle methods for Ad responsibility, to maintain pause and resume state of Ads
    @Override
    public void onPause() {
        // The ad is paused before super.onPause() and resumed after super.onResume(), so it is
        // active only while the activity is in the foreground.
        if (this.mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (this.mAdView != null) {
            // The ad view is destroyed before the activity finishes tearing down, to release its
            // resources.
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
