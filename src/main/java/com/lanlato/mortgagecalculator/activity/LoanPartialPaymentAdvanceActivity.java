/*
 * Drives a mortgage screen that works out a loan's monthly payment with an optional extra-payment
 * schedule (one-off, monthly or recurring) and up to ten dated lump-sum part payments.
 * calculateEMI parses and checks the input fields into the activity's fields and collects the part
 * payments into a month-keyed map. It then hands everything to LoanCalculationHelper and shows the
 * returned LoanCalculationBean through setResultValues. That bean is the shared state behind
 * e-mailing, the schedule and chart screens, and saving to the database as JSON. When started with
 * a bean in its intent, the screen instead copies the bean into the fields and inputs, shows its
 * results with the edit buttons disabled, and offers to delete that saved entry.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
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
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity listens to the frequency spinner itself, so spinner positions arrive in
 * onItemSelected and become extraPaymentFrequency.
 */
public class LoanPartialPaymentAdvanceActivity
        extends AppCompatActivity
implements
        AdapterView.OnItemSelectedListener{

    private static final String TAG = "LoanPartialPaymentAdv";

    /**
     * Loan inputs, filled either by calculateEMI from the text fields or by setLoanParameters from
     * a saved bean; each stays 0 when its field is blank.
     */
    private double loanAmount;
    private double rate;
    private int years;
    private int months;

    /**
     * Loan term in months, years * 12 + months; for example 12 years and 6 months gives 150. It
     * bounds the extra-payment start month and becomes the end month when the loan-term toggle is
     * on.
     */
    private int totalMonths;

    /**
     * Amount and month of each of the ten part-payment rows. calculateEMI zeroes all twenty before
     * reading, so a hidden or blank row counts as 0 and is left out of partPaymentMap.
     */
    private double partPaymentAmt;
    private double partPaymentAmt2;
    private double partPaymentAmt3;
    private double partPaymentAmt4;
    private double partPaymentAmt5;
    private double partPaymentAmt6;
    private double partPaymentAmt7;
    private double partPaymentAmt8;
    private double partPaymentAmt9;
    private double partPaymentAmt10;

    private int partPaymentMonth;
    private int partPaymentMonth2;
    private int partPaymentMonth3;
    private int partPaymentMonth4;
    private int partPaymentMonth5;
    private int partPaymentMonth6;
    private int partPaymentMonth7;
    private int partPaymentMonth8;
    private int partPaymentMonth9;
    private int partPaymentMonth10;

    /**
     * Part payments keyed by month. calculateEMI builds it as a TreeMap, so entries iterate in
     * ascending month order, and two rows with the same month leave only the later row's amount.
     * It is null until the first calculation or bean load, which is why readers check it for null.
     */
    private Map<Integer, Double> partPaymentMap;

    /**
     * Extra-payment schedule: amount, first and last month, and the interval in months between
     * payments (1, 3, 6 or 12 as set by onItemSelected). A one-off payment has equal start and end
     * months, which is how setUIValues recognises it.
     */
    private double extraPayment;
    private int extraPaymentStartMonth;
    private int extraPaymentEndMonth;
    private int extraPaymentFrequency;

    /**
     * When checked, recurring extra payments run to the end of the loan term and the end-month
     * field is hidden.
     */
    private ToggleButton loanTermOnOffToggleButton;

    private EditText loanAmountEdit;

    private EditText extraPaymentEdit;
    private EditText extraPaymentStartMonthEdit;
    private EditText extraPaymentEndMonthEdit;

    private EditText intRateEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;
    private EditText loanPersistenceReferenceEdit;

    /**
     * Rows 2 to 10 only count while their row view is visible; row 1 is always read.
     */
    private EditText partPaymentEdit2;
    private EditText partPaymentEdit3;
    private EditText partPaymentEdit4;
    private EditText partPaymentEdit5;
    private EditText partPaymentEdit6;
    private EditText partPaymentEdit7;
    private EditText partPaymentEdit8;
    private EditText partPaymentEdit9;
    private EditText partPaymentEdit10;
    private EditText partPaymentEdit;

    private EditText partPaymentMonthEdit;
    private EditText partPaymentMonthEdit2;
    private EditText partPaymentMonthEdit3;
    private EditText partPaymentMonthEdit4;
    private EditText partPaymentMonthEdit5;
    private EditText partPaymentMonthEdit6;
    private EditText partPaymentMonthEdit7;
    private EditText partPaymentMonthEdit8;
    private EditText partPaymentMonthEdit9;
    private EditText partPaymentMonthEdit10;

    /**
     * Result views for the base loan; setResultValues fills them from calculationBean.
     */
    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView mortgageConstantText;
    private TableRow emiReducedResultRow;

    /**
     * Result views for the loan with prepayments, shown only when the bean reports extra or
     * partial payments.
     */
    private TextView totalPaymentWithExtraPaymentsText;
    private TextView totalInterestSavedText;
    private TextView reducedLoanTermText;
    private TextView reducedEmiText;

    private View calculationView;
    private View resultButtonView;
    private View extraPaymentEndMonthView;
    private View extraPaymentFrequencySpinnerRowView;
    private View extraPaymentCalculationView;
    private View extraPaymentView;
    private View persistenceView;
    private View deleteView;

    /**
     * Row containers for the ten part-payment rows; their visibility, managed by addRow,
     * deleteRow, reset and setUIValues, decides which rows calculateEMI reads.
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

    private RadioGroup extraPaymentFrequencyTypeRadioGroup;
    private RadioGroup impactRadioGroup;

    private TextView withExtraPaymentsInputHeaderText;
    private TextView hideExtraPaymentHeaderText;
    private TextView extraPaymentCalculationHeaderText;
    private TextView extraPaymentStartingMonthText;

    private Spinner frequencySpinner;

    private Button addRowButton;
    private Button resetButton;
    private Button saveCalculationButton;
    private Button calculateEmiButton;
    private Button calculateLoanAmountButton;
    private Button showHideLoanPersistenceButton;

    /**
     * Remove buttons exist for rows 2 to 10 only; row 1 can't be removed.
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

    /**
     * Result of the last calculation, or the bean passed in the intent. It is null after reset and
     * while a new calculation is being checked.
     */
    private LoanCalculationBean calculationBean;
    private DatabaseOperation databaseOperation;

    /**
     * True unless the term radio button is checked; it selects between lowering the EMI and
     * shortening the term, and decides whether the reduced EMI row is shown.
     */
    private boolean reduceEmi;

    private static final String EMPTY = "";
    private String userCurrency;
    /**
     * Reference of the saved entry this screen was opened for; deleteLoanCalculation uses it as
     * the key.
     */
    private String loanReference;

    private AdView mAdView;

    /**
     * Count of saved calculations, read once at creation and raised after each save.
     * showHideLoanPersistenceView refuses to open the save form once it reaches maxSavedLoanCount.
     */
    private long savedLoanCount;
    private int maxSavedLoanCount;

    /**
     * Binds every view, starts the ad load, reads the saved-loan count and cap, and then chooses
     * between a blank form and showing a saved calculation. The intent is expected to carry extras
     * holding the currency and loan reference strings, and may carry the bean to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loan_partial_payment_advance_activity);

        // The action bar depends on the theme and can be absent, so the title is set only when it
        // exists.
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("Partial Payments Advanced Calculator");
        }

        // Loads a banner ad built by AdRequestHelper; the view is paused, resumed and destroyed
        // with the activity in the lifecycle methods at the end.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        // The database helper must exist before getTotalSavedLoanCalculations, which opens and
        // closes it.
        databaseOperation = new DatabaseOperation(this);
        savedLoanCount = getTotalSavedLoanCalculations();

        maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

        Bundle userBundle = getIntent().getExtras();
        userCurrency = userBundle.getString("User_Currency");
        loanReference = userBundle.getString("User_Loan_Reference");

        // A bean here means a saved calculation is being shown; null means a new calculation.
        calculationBean = (LoanCalculationBean) getIntent().getSerializableExtra("LoanCalculationBeanKey");

        loanAmountEdit = findViewById(R.id.loanAmountEdit);
        extraPaymentEdit = findViewById(R.id.extraPayment);
        extraPaymentStartMonthEdit = findViewById(R.id.extraPaymentStartMonth);
        extraPaymentEndMonthEdit = findViewById(R.id.extraPaymentEndMonth);

        // Amount fields get a NumberTextWatcher, while month fields have none and are later parsed
        // only when they hold plain digits.
        loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));
        extraPaymentEdit.addTextChangedListener(new NumberTextWatcher(extraPaymentEdit));

        intRateEdit = findViewById(R.id.intRate);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);
        loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

        loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));

        monthlyPaymentText = findViewById(R.id.monthlyPmt);
        yearlyPaymentText = findViewById(R.id.yearlyPmt);
        totalPaymentText = findViewById(R.id.totalPmt);
        totalInterestText = findViewById(R.id.totalInt);
        mortgageConstantText = findViewById(R.id.mortgageConstant);

        calculationView = findViewById(R.id.calculationView);
        extraPaymentEndMonthView = findViewById(R.id.extraPaymentEndMonthView);
        extraPaymentView = findViewById(R.id.extraPaymentView);
        extraPaymentCalculationView = findViewById(R.id.extraPaymentCalculationView);
        resultButtonView = findViewById(R.id.resultButtonView);
        persistenceView = findViewById(R.id.persistenceView);
        deleteView = findViewById(R.id.deleteView);

        extraPaymentFrequencySpinnerRowView = findViewById(R.id.extraPaymentFrequencySpinnerRowView);
        extraPaymentFrequencyTypeRadioGroup = findViewById(R.id.extraPaymentFrequencyTypeRadioGroup);
        withExtraPaymentsInputHeaderText = findViewById(R.id.withExtraPaymentsLabel);
        hideExtraPaymentHeaderText = findViewById(R.id.hideText);
        extraPaymentCalculationHeaderText = findViewById(R.id.extraPaymentCalculationHeaderText);
        extraPaymentStartingMonthText = findViewById(R.id.extraPaymentStartingMonth);

        addRowButton = findViewById(R.id.addRowButton);
        calculateEmiButton = findViewById(R.id.calculateEmiButton);
        calculateLoanAmountButton = findViewById(R.id.calculateLoanAmountButton);
        resetButton = findViewById(R.id.resetButton);
        saveCalculationButton = findViewById(R.id.saveCalculationButton);
        showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);

        impactRadioGroup = findViewById(R.id.impactRadioGroup);

        totalPaymentWithExtraPaymentsText = findViewById(R.id.totalPaymentWithExtraPayments);
        reducedLoanTermText = findViewById(R.id.newLoanTermReduced);
        totalInterestSavedText = findViewById(R.id.totalInterestSaved);
        reducedEmiText = findViewById(R.id.reducedEmiText);
        emiReducedResultRow = findViewById(R.id.advTableRow4);

        frequencySpinner = findViewById(R.id.frequencySpinner);
        // Spinner selections set extraPaymentFrequency through this activity's onItemSelected.
        frequencySpinner.setOnItemSelectedListener(this);

        partPaymentRowView = findViewById(R.id.partPaymentRow1);
        partPaymentRowView2 = findViewById(R.id.partPaymentRow2);
        partPaymentRowView3 = findViewById(R.id.partPaymentRow3);
        partPaymentRowView4 = findViewById(R.id.partPaymentRow4);
        partPaymentRowView5 = findViewById(R.id.partPaymentRow5);
        partPaymentRowView6 = findViewById(R.id.partPaymentRow6);
        partPaymentRowView7 = findViewById(R.id.partPaymentRow7);
        partPaymentRowView8 = findViewById(R.id.partPaymentRow8);
        partPaymentRowView9 = findViewById(R.id.partPaymentRow9);
        partPaymentRowView10 = findViewById(R.id.partPaymentRow10);

        partPaymentEdit = findViewById(R.id.partPaymentEdit1);
        partPaymentEdit2 = findViewById(R.id.partPaymentEdit2);
        partPaymentEdit3 = findViewById(R.id.partPaymentEdit3);
        partPaymentEdit4 = findViewById(R.id.partPaymentEdit4);
        partPaymentEdit5 = findViewById(R.id.partPaymentEdit5);
        partPaymentEdit6 = findViewById(R.id.partPaymentEdit6);
        partPaymentEdit7 = findViewById(R.id.partPaymentEdit7);
        partPaymentEdit8 = findViewById(R.id.partPaymentEdit8);
        partPaymentEdit9 = findViewById(R.id.partPaymentEdit9);
        partPaymentEdit10 = findViewById(R.id.partPaymentEdit10);

        partPaymentMonthEdit = findViewById(R.id.partPaymentMonthEdit1);
        partPaymentMonthEdit2 = findViewById(R.id.partPaymentMonthEdit2);
        partPaymentMonthEdit3 = findViewById(R.id.partPaymentMonthEdit3);
        partPaymentMonthEdit4 = findViewById(R.id.partPaymentMonthEdit4);
        partPaymentMonthEdit5 = findViewById(R.id.partPaymentMonthEdit5);
        partPaymentMonthEdit6 = findViewById(R.id.partPaymentMonthEdit6);
        partPaymentMonthEdit7 = findViewById(R.id.partPaymentMonthEdit7);
        partPaymentMonthEdit8 = findViewById(R.id.partPaymentMonthEdit8);
        partPaymentMonthEdit9 = findViewById(R.id.partPaymentMonthEdit9);
        partPaymentMonthEdit10 = findViewById(R.id.partPaymentMonthEdit10);

        partPaymentEdit.addTextChangedListener(new NumberTextWatcher(partPaymentEdit));
        partPaymentEdit2.addTextChangedListener(new NumberTextWatcher(partPaymentEdit2));
        partPaymentEdit3.addTextChangedListener(new NumberTextWatcher(partPaymentEdit3));
        partPaymentEdit4.addTextChangedListener(new NumberTextWatcher(partPaymentEdit4));
        partPaymentEdit5.addTextChangedListener(new NumberTextWatcher(partPaymentEdit5));
        partPaymentEdit6.addTextChangedListener(new NumberTextWatcher(partPaymentEdit6));
        partPaymentEdit7.addTextChangedListener(new NumberTextWatcher(partPaymentEdit7));
        partPaymentEdit8.addTextChangedListener(new NumberTextWatcher(partPaymentEdit8));
        partPaymentEdit9.addTextChangedListener(new NumberTextWatcher(partPaymentEdit9));
        partPaymentEdit10.addTextChangedListener(new NumberTextWatcher(partPaymentEdit10));

        removeButton2 = findViewById(R.id.removeButton2);
        removeButton3 = findViewById(R.id.removeButton3);
        removeButton4 = findViewById(R.id.removeButton4);
        removeButton5 = findViewById(R.id.removeButton5);
        removeButton6 = findViewById(R.id.removeButton6);
        removeButton7 = findViewById(R.id.removeButton7);
        removeButton8 = findViewById(R.id.removeButton8);
        removeButton9 = findViewById(R.id.removeButton9);
        removeButton10 = findViewById(R.id.removeButton10);

        loanTermOnOffToggleButton = findViewById(R.id.loanTermOnOffToggle);

        extraPaymentFrequencyTypeRadioGroup = findViewById(R.id.extraPaymentFrequencyTypeRadioGroup);
        // Switches the extra-payment inputs between three layouts: one-off shows a single month,
        // monthly adds the end month, and any other choice also shows the frequency spinner. It
        // also runs when setUIValues checks a button in code and the selection changes.
        extraPaymentFrequencyTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.oneOffRadio){
                    extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
                    extraPaymentEndMonthView.setVisibility(View.GONE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                    extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                else if (checkedId == R.id.monthlyRadio){
                    extraPaymentStartingMonthText.setText(getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                    extraPaymentStartMonthEdit.requestFocus();
                }
                else{
                    extraPaymentStartingMonthText.setText(getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Pressing Done or Next on the reference field saves directly; null is passed because
        // saveLoanCalculation never reads its view argument.
        loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    saveLoanCalculation(null);
                }
                return false;  // let the default editor action run as well
            }

        });

        calculateLoanAmountButton = findViewById(R.id.loanAmountButton);

        // Starts the extra-payment inputs in the single-month layout with the extra result section
        // hidden, before a saved bean may change them.
        setDefaultSettingsForExtraPayments();

        // Order matters: setLoanParameters fills the fields that setUIValues writes into the
        // inputs and that setResultValues reads, such as reduceEmi for the reduced EMI row.
        if(calculationBean != null){
            setLoanParameters();

            setUIValues();

            setResultValues();

            // Only a saved calculation can be deleted, so the delete view appears only in this
            // branch.
            deleteView.setVisibility(View.VISIBLE);

            //disable all edit options

            calculateEmiButton.setEnabled(false);
            addRowButton.setEnabled(false);
            resetButton.setEnabled(false);
            calculateLoanAmountButton.setEnabled(false);
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
        }
        else{
            // A new calculation starts with every result area and the delete option hidden until
            // calculateEMI succeeds.
            calculationView.setVisibility(View.GONE);
            extraPaymentCalculationView.setVisibility(View.GONE);
            resultButtonView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            loanAmountEdit.requestFocus();
        }

        // In both cases the save form stays hidden until showHideLoanPersistenceView opens it.
        persistenceView.setVisibility(View.GONE);

    }

    /**
     * Toggles the extra-payment inputs and flips the header label between hide and show. The state
     * matters beyond looks: while the section is hidden, calculateEMI ignores every extra-payment
     * value.
     */
    public void showHideExtraPaymentView(View v){
        if(extraPaymentView.getVisibility() == View.GONE){
            extraPaymentView.setVisibility(View.VISIBLE);
            hideExtraPaymentHeaderText.setText(getString(R.string.hide));
        }
        else{
            extraPaymentView.setVisibility(View.GONE);
            hideExtraPaymentHeaderText.setText(getString(R.string.show));
        }
    }

    /**
     * Rows are tested from row 9 down, so the highest visible row decides which row appears next.
     * Example: rows 1 to 3 visible, so row 4 is shown and row 3's remove button hidden. Showing
     * row 10 disables adding because no row follows it. When only row 1 is visible nothing is
     * hidden, since row 1 has no remove button.
     */
    public void addRow(View v){
        // show the next hidden row; only the last visible row keeps its remove button
        if(partPaymentRowView9.getVisibility() == View.VISIBLE){
            partPaymentRowView10.setVisibility(View.VISIBLE);
            partPaymentEdit10.requestFocus();
            removeButton9.setVisibility(View.GONE);
            addRowButton.setEnabled(false);
        }
        else if(partPaymentRowView8.getVisibility() == View.VISIBLE){
            partPaymentRowView9.setVisibility(View.VISIBLE);
            partPaymentEdit9.requestFocus();
            removeButton8.setVisibility(View.GONE);
        }
        else if(partPaymentRowView7.getVisibility() == View.VISIBLE){
            partPaymentRowView8.setVisibility(View.VISIBLE);
            partPaymentEdit8.requestFocus();
            removeButton7.setVisibility(View.GONE);
        }
        else if(partPaymentRowView6.getVisibility() == View.VISIBLE){
            partPaymentRowView7.setVisibility(View.VISIBLE);
            partPaymentEdit7.requestFocus();
            removeButton6.setVisibility(View.GONE);
        }
        else if(partPaymentRowView5.getVisibility() == View.VISIBLE){
            partPaymentRowView6.setVisibility(View.VISIBLE);
            partPaymentEdit6.requestFocus();
            removeButton5.setVisibility(View.GONE);
        }
        else if(partPaymentRowView4.getVisibility() == View.VISIBLE){
            partPaymentRowView5.setVisibility(View.VISIBLE);
            partPaymentEdit5.requestFocus();
            removeButton4.setVisibility(View.GONE);
        }
        else if(partPaymentRowView3.getVisibility() == View.VISIBLE){
            partPaymentRowView4.setVisibility(View.VISIBLE);
            partPaymentEdit4.requestFocus();
            removeButton3.setVisibility(View.GONE);
        }
        else if(partPaymentRowView2.getVisibility() == View.VISIBLE){
            partPaymentRowView3.setVisibility(View.VISIBLE);
            partPaymentEdit3.requestFocus();
            removeButton2.setVisibility(View.GONE);
        }
        else if(partPaymentRowView.getVisibility() == View.VISIBLE){
            partPaymentEdit2.requestFocus();
            partPaymentRowView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears and hides the row whose remove button was pressed, then shows the previous row's
     * remove button so rows keep coming off from the bottom. Adding is re-enabled first because a
     * slot is now free. The texts are cleared so a row shown again by addRow starts empty rather
     * than bringing back old values.
     */
    public void deleteRow(View v){

        addRowButton.setEnabled(true);

        // Row 2 sits under row 1, which has no remove button, so no button needs to be shown again
        // here.
        if(v.getId() == R.id.removeButton2){
            partPaymentMonthEdit2.setText(EMPTY);
            partPaymentEdit2.setText(EMPTY);
            partPaymentRowView2.setVisibility(View.GONE);
        }
        else if(v.getId() == R.id.removeButton3){
            partPaymentMonthEdit3.setText(EMPTY);
            partPaymentEdit3.setText(EMPTY);
            partPaymentRowView3.setVisibility(View.GONE);
            removeButton2.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.removeButton4){
            partPaymentMonthEdit4.setText(EMPTY);
            partPaymentEdit4.setText(EMPTY);
            partPaymentRowView4.setVisibility(View.GONE);
            removeButton3.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.removeButton5){
            partPaymentMonthEdit5.setText(EMPTY);
            partPaymentEdit5.setText(EMPTY);
            partPaymentRowView5.setVisibility(View.GONE);
            removeButton4.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.removeButton6) {
            partPaymentMonthEdit6.setText(EMPTY);
            partPaymentEdit6.setText(EMPTY);
            partPaymentRowView6.setVisibility(View.GONE);
            removeButton5.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.removeButton7){
            partPaymentMonthEdit7.setText(EMPTY);
            partPaymentEdit7.setText(EMPTY);
            partPaymentRowView7.setVisibility(View.GONE);
            removeButton6.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.removeButton8){
            partPaymentMonthEdit8.setText(EMPTY);
            partPaymentEdit8.setText(EMPTY);
            partPaymentRowView8.setVisibility(View.GONE);
            removeButton7.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.removeButton9){
            partPaymentMonthEdit9.setText(EMPTY);
            partPaymentEdit9.setText(EMPTY);
            partPaymentRowView9.setVisibility(View.GONE);
            removeButton8.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.removeButton10){
            partPaymentMonthEdit10.setText(EMPTY);
            partPaymentEdit10.setText(EMPTY);
            partPaymentRowView10.setVisibility(View.GONE);
            removeButton9.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the form to its new-calculation state: empties every input, hides the results and
     * rows 2 to 10, and restores the remove buttons and the add button that addRow changed.
     * Setting calculationBean to null means no result exists until calculateEMI runs again.
     */
    public void reset(View v){
        loanAmountEdit.setText(EMPTY);
        intRateEdit.setText(EMPTY);
        loanYearsEdit.setText(EMPTY);
        loanMonthsEdit.setText(EMPTY);

        extraPaymentEdit.setText(EMPTY);
        extraPaymentStartMonthEdit.setText(EMPTY);
        extraPaymentEndMonthEdit.setText(EMPTY);

        partPaymentEdit.setText(EMPTY);
        partPaymentEdit2.setText(EMPTY);
        partPaymentEdit3.setText(EMPTY);
        partPaymentEdit4.setText(EMPTY);
        partPaymentEdit5.setText(EMPTY);
        partPaymentEdit6.setText(EMPTY);
        partPaymentEdit7.setText(EMPTY);
        partPaymentEdit8.setText(EMPTY);
        partPaymentEdit9.setText(EMPTY);
        partPaymentEdit10.setText(EMPTY);

        partPaymentMonthEdit.setText(EMPTY);
        partPaymentMonthEdit2.setText(EMPTY);
        partPaymentMonthEdit3.setText(EMPTY);
        partPaymentMonthEdit4.setText(EMPTY);
        partPaymentMonthEdit5.setText(EMPTY);
        partPaymentMonthEdit6.setText(EMPTY);
        partPaymentMonthEdit7.setText(EMPTY);
        partPaymentMonthEdit8.setText(EMPTY);
        partPaymentMonthEdit9.setText(EMPTY);
        partPaymentMonthEdit10.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);

        partPaymentRowView2.setVisibility(View.GONE);
        partPaymentRowView3.setVisibility(View.GONE);
        partPaymentRowView4.setVisibility(View.GONE);
        partPaymentRowView5.setVisibility(View.GONE);
        partPaymentRowView6.setVisibility(View.GONE);
        partPaymentRowView7.setVisibility(View.GONE);
        partPaymentRowView8.setVisibility(View.GONE);
        partPaymentRowView9.setVisibility(View.GONE);
        partPaymentRowView10.setVisibility(View.GONE);
        // Undo what addRow did: every remove button shows again and adding is allowed.
        removeButton2.setVisibility(View.VISIBLE);
        removeButton3.setVisibility(View.VISIBLE);
        removeButton4.setVisibility(View.VISIBLE);
        removeButton5.setVisibility(View.VISIBLE);
        removeButton6.setVisibility(View.VISIBLE);
        removeButton7.setVisibility(View.VISIBLE);
        removeButton8.setVisibility(View.VISIBLE);
        removeButton9.setVisibility(View.VISIBLE);
        addRowButton.setEnabled(true);

        // The extra-payment section is shown again with its header set to hide, so calculateEMI
        // reads its values on the next run.
        if(extraPaymentView.getVisibility() != View.VISIBLE){
            extraPaymentView.setVisibility(View.VISIBLE);
            hideExtraPaymentHeaderText.setText(getString(R.string.hide));
        }

        // Back to paying extra until the loan ends, and to the first spinner entry, which
        // onItemSelected maps to an interval of 1.
        loanTermOnOffToggleButton.setChecked(true);
        frequencySpinner.setSelection(0);

        loanAmountEdit.requestFocus();

        calculationBean = null;
    }

    /**
     * Checked hides the end-month field because calculateEMI then uses the loan term as the end
     * month; unchecked shows the field and moves focus there so an end month can be typed.
     */
    public void showToggleButtonInfo(View view) {
        boolean on = ((ToggleButton) view).isChecked();

        if (on) {
            // loan term on
            extraPaymentEndMonthEdit.setVisibility(View.GONE);
        } else {
            // loan term off
            extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
            extraPaymentEndMonthEdit.requestFocus();
        }

    }

    /**
     * Builds a plain-text summary of the inputs and results, attaches the amortization CSV when it
     * can be read, and opens a chooser for an email app. It reads calculationBean throughout, so a
     * calculation must exist before it runs.
     */
    public void sendEmail(View v) {

        String[] to = {EMPTY};
        String[] cc = {EMPTY};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        String frequency = EMPTY;

        // Maps the stored interval to its label: 1 Monthly, 3 Quarterly, 6 Half Yearly, 12 Yearly;
        // any other value leaves the label blank.
        if(extraPaymentFrequency == 1){
            frequency = "Monthly";
        }
        else if(extraPaymentFrequency == 3){
            frequency = "Quarterly";
        }
        else if(extraPaymentFrequency == 6){
            frequency = "Half Yearly";
        }
        else if(extraPaymentFrequency == 12){
            frequency = "Yearly";
        }

        // The CSV is written under the app's private files directory; the email app gets access
        // through a content URI from FileProvider further down rather than through this path.
        String docFolder = getApplicationContext().getFilesDir().getPath() + "/mortgageCalculator";
        String docName = "mortgage_amortization.csv";
        File file = CsvFileGeneratorHelper.generateCsvFile(docFolder, docName, calculationBean);

        // The loan amount is taken as typed in the field, while rate and term come from the parsed
        // fields.
        StringBuilder bodyText = new StringBuilder(" " + getString(R.string.loanAmount) + " : " + loanAmountEdit.getText());
        bodyText.append("\n " + getString(R.string.intRate) + " : " + rate + getString(R.string.perYear));
        bodyText.append("\n " + getString(R.string.loanTerm) + " " + getString(R.string.years) + " : " + years + " " + getString(R.string.loanMonths) + " : " + months );

        if(calculationBean.isExtraPaymentCalculation()){
            bodyText.append("\n Extra Payment: " + extraPayment);
            bodyText.append("\n Extra Payment Frequency: " + frequency);
            bodyText.append("\n Extra Payment Start month: " + extraPaymentStartMonth);
            // An end month of 0 with a positive extra payment reports the full term instead; for a
            // 150-month loan this prints 150.
            if(extraPaymentEndMonth == 0 && extraPayment > 0){
                bodyText.append("\n Extra Payment End month: " + totalMonths);
            }
            else{
                bodyText.append("\n Extra Payment End month: " + extraPaymentEndMonth);
            }
        }

        // Part payments are listed in the map's iteration order, which is ascending month when
        // calculateEMI built the map.
        if(partPaymentMap != null && partPaymentMap.size()> 0){
            bodyText.append("\n\n " + getString(R.string.withPartialPaymentsHeader));
            for(Integer month : partPaymentMap.keySet()){
                double amount = partPaymentMap.get(month);
                bodyText.append("\n " + getString(R.string.partPaymentLabel) + " : " + amount + " " +getString(R.string.andMonthText) + " " + month );
            }
        }

        if(reduceEmi){
            bodyText.append("\n\n " + getString(R.string.requestedImpactEmi));
        }
        else{
            bodyText.append("\n\n " + getString(R.string.requestedImpactTerm));
        }

        bodyText.append("\n\n " + getString(R.string.results));
        bodyText.append("\n\n " + getString(R.string.monthlyPayment) + " " + FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        bodyText.append("\n " + getString(R.string.yearlyPayment) + " " + FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
        bodyText.append("\n " + getString(R.string.totalPayment) + " " + FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
        bodyText.append("\n " + getString(R.string.totalInterest) + " " + FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
        bodyText.append("\n " + getString(R.string.mortgageConst) + " " + FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));

        // Picks the single total that matches the kinds of prepayment the bean reports, preferring
        // the combined total when both apply; setResultValues makes the same choice.
        if(calculationBean.isPartialPayments() && calculationBean.isExtraPaymentCalculation()){
            bodyText.append("\n\n With Extra and Partial Payments:");
            bodyText.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraAndPartialPayment().doubleValue()));
        }
        else if(calculationBean.isPartialPayments()){
            bodyText.append("\n\n With Partial Payments:");
            bodyText.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithPartialPayment().doubleValue()));
        }
        else if(calculationBean.isExtraPaymentCalculation()){
            bodyText.append("\n\n With Extra Payments:");
            bodyText.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraPayment().doubleValue()));
        }

        // Savings lines appear only when some prepayment was applied, and the reduced EMI only
        // when lowering the EMI was requested.
        if(calculationBean.isExtraPaymentCalculation() || calculationBean.isPartialPayments()){
            bodyText.append("\n Payoff Earlier By: " + calculationBean.getLoanTermReducedMonths());
            bodyText.append("\n Interest Saved: " + FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
            if(reduceEmi){
                bodyText.append("\n Reduced EMI: " + FormatUtils.formatDouble(calculationBean.getReducedEmiAmount().doubleValue()));
            }
        }
        bodyText.append("\n\n").append("Calculations provided by Examplesoft");
        bodyText.append("\n\n").append("https://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity" +
                "&hl=en_us");

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mortgage EMI Pre-Payments Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText.toString());

        // The attachment is added only if generateCsvFile produced a readable file; otherwise the
        // mail carries the text alone.
        if (file.exists() && file.canRead()) {
            emailIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this,
                            "com.lanlato.mortgagecalculator.activity.provider", file));
        }

        // A device with no app that handles the chooser intent gets a toast instead of an uncaught
        // ActivityNotFoundException.
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"), 0);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the amortization schedule with the current bean, passed under the same extra key this
     * activity reads its own bean from.
     */
    public void goSchedulePage(View v){

        Intent previousIntent = new Intent(this, LoanAmortizationDetailsActivity.class);
        previousIntent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(previousIntent);
    }

    /**
     * Runs in fixed stages: zero every input field and hide old results, parse the text fields,
     * gather part payments into partPaymentMap, settle the extra-payment schedule, check the
     * values, then calculate and display. Any early return leaves the results hidden and
     * calculationBean null, so a rejected input never leaves the previous result on screen. On
     * success it enables the save controls and records one more completed calculation in the
     * database.
     */
    public void calculateEMI(View v) {

        loanAmount = 0;
        rate = 0;
        years = 0;
        months = 0;
        extraPayment = 0.0;
        extraPaymentStartMonth = 0;
        extraPaymentEndMonth = 0;

        // A fresh TreeMap per run keeps the map sorted by month and free of entries from the
        // previous calculation.
        partPaymentMap = new TreeMap<>();

        partPaymentMonth = 0;
        partPaymentMonth2 = 0;
        partPaymentMonth3 = 0;
        partPaymentMonth4 = 0;
        partPaymentMonth5 = 0;
        partPaymentMonth6 = 0;
        partPaymentMonth7 = 0;
        partPaymentMonth8 = 0;
        partPaymentMonth9 = 0;
        partPaymentMonth10 = 0;

        partPaymentAmt = 0.0;
        partPaymentAmt2 = 0.0;
        partPaymentAmt3 = 0.0;
        partPaymentAmt4 = 0.0;
        partPaymentAmt5 = 0.0;
        partPaymentAmt6 = 0.0;
        partPaymentAmt7 = 0.0;
        partPaymentAmt8 = 0.0;
        partPaymentAmt9 = 0.0;
        partPaymentAmt10 = 0.0;

        // Cleared before the checks so a failed run keeps no bean from the previous inputs.
        calculationBean = null;

        extraPaymentCalculationView.setVisibility(View.GONE);
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        persistenceView.setVisibility(View.GONE);

        // Any parse failure drops to the catch below. Month fields must be all digits to be
        // parsed, so "12.5" or "-3" quietly stay 0, while a digit string too long for an int, such
        // as 99999999999, passes isNumeric and then throws in parseInt.
        try {
            if (StringUtils.isNotBlank(loanAmountEdit.getText())) {
                loanAmount = FormatUtils.parseDouble(loanAmountEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(intRateEdit.getText())) {
                rate = Double.parseDouble(intRateEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(loanYearsEdit.getText()) && StringUtils.isNumeric(loanYearsEdit.getText())) {
                years = Integer.parseInt(loanYearsEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(loanMonthsEdit.getText()) && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                months = Integer.parseInt(loanMonthsEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(extraPaymentEdit.getText())) {
                extraPayment = FormatUtils.parseDouble(extraPaymentEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(extraPaymentStartMonthEdit.getText()) && StringUtils.isNumeric(extraPaymentStartMonthEdit.getText())) {
                extraPaymentStartMonth = Integer.parseInt(extraPaymentStartMonthEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(extraPaymentEndMonthEdit.getText()) && StringUtils.isNumeric(extraPaymentEndMonthEdit.getText())) {
                extraPaymentEndMonth = Integer.parseInt(extraPaymentEndMonthEdit.getText().toString());
            }

            // Row 1 is always read; rows 2 to 10 are read only while visible, so values left in a
            // hidden row are ignored.
            if (StringUtils.isNotBlank(partPaymentEdit.getText())) {
                partPaymentAmt = FormatUtils.parseDouble(partPaymentEdit.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit.getText()) && StringUtils.isNumeric(partPaymentMonthEdit.getText())) {
                partPaymentMonth = Integer.parseInt(partPaymentMonthEdit.getText().toString());
            }

            if (partPaymentRowView2.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit2.getText())) {
                    partPaymentAmt2 = FormatUtils.parseDouble(partPaymentEdit2.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit2.getText()) && StringUtils.isNumeric(partPaymentMonthEdit2.getText())) {
                    partPaymentMonth2 = Integer.parseInt(partPaymentMonthEdit2.getText().toString());
                }
            }

            if (partPaymentRowView3.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit3.getText())) {
                    partPaymentAmt3 = FormatUtils.parseDouble(partPaymentEdit3.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit3.getText()) && StringUtils.isNumeric(partPaymentMonthEdit3.getText())) {
                    partPaymentMonth3 = Integer.parseInt(partPaymentMonthEdit3.getText().toString());
                }
            }

            if (partPaymentRowView4.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit4.getText())) {
                    partPaymentAmt4 = FormatUtils.parseDouble(partPaymentEdit4.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit4.getText()) && StringUtils.isNumeric(partPaymentMonthEdit4.getText())) {
                    partPaymentMonth4 = Integer.parseInt(partPaymentMonthEdit4.getText().toString());
                }
            }

            if (partPaymentRowView5.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit5.getText())) {
                    partPaymentAmt5 = FormatUtils.parseDouble(partPaymentEdit5.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit5.getText()) && StringUtils.isNumeric(partPaymentMonthEdit5.getText())) {
                    partPaymentMonth5 = Integer.parseInt(partPaymentMonthEdit5.getText().toString());
                }
            }

            if (partPaymentRowView6.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit6.getText())) {
                    partPaymentAmt6 = FormatUtils.parseDouble(partPaymentEdit6.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit6.getText()) && StringUtils.isNumeric(partPaymentMonthEdit6.getText())) {
                    partPaymentMonth6 = Integer.parseInt(partPaymentMonthEdit6.getText().toString());
                }
            }

            if (partPaymentRowView7.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit7.getText())) {
                    partPaymentAmt7 = FormatUtils.parseDouble(partPaymentEdit7.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit7.getText()) && StringUtils.isNumeric(partPaymentMonthEdit7.getText())) {
                    partPaymentMonth7 = Integer.parseInt(partPaymentMonthEdit7.getText().toString());
                }
            }

            if (partPaymentRowView8.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit8.getText())) {
                    partPaymentAmt8 = FormatUtils.parseDouble(partPaymentEdit8.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit8.getText()) && StringUtils.isNumeric(partPaymentMonthEdit8.getText())) {
                    partPaymentMonth8 = Integer.parseInt(partPaymentMonthEdit8.getText().toString());
                }
            }

            if (partPaymentRowView9.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit9.getText())) {
                    partPaymentAmt9 = FormatUtils.parseDouble(partPaymentEdit9.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit9.getText()) && StringUtils.isNumeric(partPaymentMonthEdit9.getText())) {
                    partPaymentMonth9 = Integer.parseInt(partPaymentMonthEdit9.getText().toString());
                }
            }

            if (partPaymentRowView10.getVisibility() == View.VISIBLE) {
                if (StringUtils.isNotBlank(partPaymentEdit10.getText())) {
                    partPaymentAmt10 = FormatUtils.parseDouble(partPaymentEdit10.getText().toString());
                }
                if (StringUtils.isNotBlank(partPaymentMonthEdit10.getText()) && StringUtils.isNumeric(partPaymentMonthEdit10.getText())) {
                    partPaymentMonth10 = Integer.parseInt(partPaymentMonthEdit10.getText().toString());
                }
            }
        }
        catch (Exception ex){
            // Stops without calculating; every result view was already hidden above, so nothing
            // stale stays on screen.
            Toast.makeText(this, "Error in parsing input data, please check",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        //put the non-zero entries in the map

        if(partPaymentAmt > 0.0 && partPaymentMonth > 0){
            // Only rows with both a positive amount and a positive month enter the map. Rows go in
            // by row order, so a later row with the same month replaces an earlier one: month 25
            // in rows 1 and 3 keeps row 3's amount.
            partPaymentMap.put(partPaymentMonth, partPaymentAmt);
        }

        if(partPaymentAmt2 > 0.0 && partPaymentMonth2 > 0){
            partPaymentMap.put(partPaymentMonth2, partPaymentAmt2);
        }

        if(partPaymentAmt3 > 0.0 && partPaymentMonth3 > 0){
            partPaymentMap.put(partPaymentMonth3, partPaymentAmt3);
        }

        if(partPaymentAmt4 > 0.0 && partPaymentMonth4 > 0){
            partPaymentMap.put(partPaymentMonth4, partPaymentAmt4);
        }

        if(partPaymentAmt5 > 0.0 && partPaymentMonth5 > 0){
            partPaymentMap.put(partPaymentMonth5, partPaymentAmt5);
        }

        if(partPaymentAmt6 > 0.0 && partPaymentMonth6 > 0){
            partPaymentMap.put(partPaymentMonth6, partPaymentAmt6);
        }

        if(partPaymentAmt7 > 0.0 && partPaymentMonth7 > 0){
            partPaymentMap.put(partPaymentMonth7, partPaymentAmt7);
        }

        if(partPaymentAmt8 > 0.0 && partPaymentMonth8 > 0){
            partPaymentMap.put(partPaymentMonth8, partPaymentAmt8);
        }

        if(partPaymentAmt9 > 0.0 && partPaymentMonth9 > 0){
            partPaymentMap.put(partPaymentMonth9, partPaymentAmt9);
        }

        if(partPaymentAmt10 > 0.0 && partPaymentMonth10 > 0){
            partPaymentMap.put(partPaymentMonth10, partPaymentAmt10);
        }

        // Anything other than the term button, including no selection at all, means lowering the
        // EMI.
        if (impactRadioGroup.getCheckedRadioButtonId() == R.id.termRadioButton) {
            reduceEmi = false;
        } else {
            reduceEmi = true;
        }

        // Computed here, after parsing, because the extra-payment end month and the range checks
        // below depend on it.
        totalMonths = years * 12 + months;

        // A hidden extra-payment section zeroes the schedule whatever its fields hold, so only
        // part payments apply; extraPaymentFrequency is not changed on this path.
        if (extraPaymentView != null && extraPaymentView.getVisibility() != View.VISIBLE) {
            extraPayment = 0.0;
            extraPaymentStartMonth = 0;
            extraPaymentEndMonth = 0;
        } else {
            // An amount without a start month is rejected before any interval or end month is
            // worked out.
            if((extraPayment > 0 && extraPaymentStartMonth == 0)){
                ValidationHelper.createAndShowErrorDialog("Please input Extra Payment starting month value", LoanPartialPaymentAdvanceActivity.this);
                extraPaymentStartMonthEdit.requestFocus();
                return;
            }
            else if(extraPayment > 0 && extraPaymentStartMonth > 0){
                // validate extra payment end month

                int checkedId = extraPaymentFrequencyTypeRadioGroup.getCheckedRadioButtonId();
                // Recurring payments take the interval shown in the spinner through
                // onItemSelected. Only one-off and monthly force it to 1.
                if (checkedId == R.id.oneOffRadio || checkedId == R.id.monthlyRadio){
                    extraPaymentFrequency = 1;
                }
                else{
                    // Calls the spinner callback directly with the current position so
                    // extraPaymentFrequency matches what the spinner shows now, without depending
                    // on when the callback last fired.
                    onItemSelected(frequencySpinner, frequencySpinner.getSelectedView(), frequencySpinner.getSelectedItemPosition(), frequencySpinner.getSelectedItemId());
                }

                // End month rules: a one-off ends in its start month; with the loan-term toggle
                // on, payments run to totalMonths, such as 150; otherwise the typed end month is
                // needed and 0 is rejected.
                if(checkedId == R.id.oneOffRadio){
                    extraPaymentEndMonth = extraPaymentStartMonth;
                }
                else if(loanTermOnOffToggleButton.isChecked()){
                    extraPaymentEndMonth = totalMonths;
                }
                else if(extraPaymentEndMonth == 0){
                    ValidationHelper.createAndShowErrorDialog("Please input Extra Payment End month value", LoanPartialPaymentAdvanceActivity.this);
                    extraPaymentEndMonthEdit.requestFocus();
                    return;
                }

            }
        }

        // Basic inputs: a zero amount or zero term is refused; a rate of 0 passes and only a
        // negative rate fails.
        if (loanAmount == 0 || totalMonths == 0 || rate < 0 ) {
           ValidationHelper.createAndShowErrorDialog("Please input all values.", LoanPartialPaymentAdvanceActivity.this);
            return;
        }

        // The start month must lie strictly inside the term: with 120 months, a start of 120 or
        // more is rejected. With no extra payment the start is 0, which passes for any term above
        // 0.
        if(totalMonths <= extraPaymentStartMonth){
            ValidationHelper.createAndShowErrorDialog("Extra Payment starting month can't be greater than mortgage term.", LoanPartialPaymentAdvanceActivity.this);
            extraPaymentStartMonthEdit.requestFocus();
            return;
        }

        if(extraPayment > 0 && extraPaymentStartMonth <= 0){
            extraPaymentStartMonthEdit.requestFocus();
            ValidationHelper.createAndShowErrorDialog("Please input start month value for extra payment.", LoanPartialPaymentAdvanceActivity.this);
            return;
        }

        // An amount without a month in any row is reported, even though such a row was already
        // kept out of partPaymentMap, so the entry is corrected rather than dropped without
        // notice.
        if((partPaymentAmt > 0 && partPaymentMonth == 0) || (partPaymentAmt2 > 0 && partPaymentMonth2 == 0) ||
                (partPaymentAmt3 > 0 && partPaymentMonth3 == 0) || (partPaymentAmt4 > 0 && partPaymentMonth4 == 0) ||
                (partPaymentAmt5 > 0 && partPaymentMonth5 == 0) || (partPaymentAmt6 > 0 && partPaymentMonth6 == 0) ||
                (partPaymentAmt7 > 0 && partPaymentMonth7 == 0) || (partPaymentAmt8 > 0 && partPaymentMonth8 == 0) ||
                (partPaymentAmt9 > 0 && partPaymentMonth9 == 0) || (partPaymentAmt10 > 0 && partPaymentMonth10 == 0)){
            ValidationHelper.createAndShowErrorDialog(getString(R.string.error_enter_partial_payment_month), LoanPartialPaymentAdvanceActivity.this);
            return;
        }

        closeKeyboard();
        // The helper gets the term in total months and the whole prepayment plan; the bean it
        // returns drives every result view and action from here on.
        calculationBean = LoanCalculationHelper.calculateLoanWithExtraAndPartialPayments(loanAmount, rate, totalMonths, extraPayment,
                extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency,
                partPaymentMap, reduceEmi);
        setResultValues();

        // Saving is offered only once a fresh result exists.
        showHideLoanPersistenceButton.setEnabled(true);
        saveCalculationButton.setEnabled(true);
        // Counts each successful calculation in the database; runs that returned early are not
        // counted.
        updateCalculateDoneCounterIntoDB();
    }

    /**
     * Dialog that works out a loan amount from a property value, fees and a down payment and
     * writes it into the loan amount field. Its radio group switches the labels and the formula
     * between absolute amounts and percentages of the property value.
     */
    public void showCalculateAmountDialog(View view){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loan_dialog);
        dialog.setTitle(getString(R.string.calculate_loan_amount_dialog_title));

        Button cancel = dialog.findViewById(R.id.dialogCancelButton);
        Button calculate = dialog.findViewById(R.id.dialogLoanAmtCalculate);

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

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final RadioGroup  radioDownPaymentRadioGroup = dialog.findViewById(R.id.radioDownPayment);
        radioDownPaymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the labels change here; the calculate handler reads the same group to
                // choose the formula.
                if(checkedId == R.id.downPaymentAmountRadio){
                    downPaymentAmountText.setText(getString(R.string.downPayment));
                    lenderFeeText.setText(getString(R.string.lenderFee));
                    brokerageFeeText.setText(getString(R.string.brokerageFee));
                    homeInsuranceText.setText(getString(R.string.homeInsurance));
                    stampDutyText.setText(getString(R.string.stampDuty));
                }
                else{
                    downPaymentAmountText.setText(getString(R.string.downPayment) + " (%) ");
                    lenderFeeText.setText(getString(R.string.lenderFee) + " (%) ");
                    brokerageFeeText.setText(getString(R.string.brokerageFee) + " (%) ");
                    homeInsuranceText.setText(getString(R.string.homeInsurance) + " (%) ");
                    stampDutyText.setText(getString(R.string.stampDuty) + " (%) ");
                }
            }
        });

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double propertyValue = 0.0;
                double downPaymentAmount = 0.0;
                double lenderFee = 0.0;
                double brokerageFee = 0.0;
                double homeInsurance = 0.0;
                double stampDuty = 0.0;

                // Blank fields count as 0; the dialog values are read only when calculate is
                // pressed.
                if(StringUtils.isNotBlank(propertyValueEditText.getText())){
                    propertyValue = FormatUtils.parseDouble(propertyValueEditText.getText().toString());
                }
                if(StringUtils.isNotBlank(downPaymentAmountEditText.getText())){
                    downPaymentAmount = FormatUtils.parseDouble(downPaymentAmountEditText.getText().toString());
                }
                if(StringUtils.isNotBlank(lenderFeeEditText.getText())){
                    lenderFee = FormatUtils.parseDouble(lenderFeeEditText.getText().toString());
                }
                if(StringUtils.isNotBlank(brokerageFeeEditText.getText())){
                    brokerageFee = FormatUtils.parseDouble(brokerageFeeEditText.getText().toString());
                }
                if(StringUtils.isNotBlank(homeInsuranceEditText.getText())){
                    homeInsurance = FormatUtils.parseDouble(homeInsuranceEditText.getText().toString());
                }
                if(StringUtils.isNotBlank(stampDutyEditText.getText())){
                    stampDuty = FormatUtils.parseDouble(stampDutyEditText.getText().toString());
                }

                // All fields empty or zero closes the dialog without touching the loan amount.
                if(propertyValue == 0 && downPaymentAmount == 0 && lenderFee == 0
                        && brokerageFee == 0 && homeInsurance == 0 && stampDuty == 0){
                    dialog.dismiss();
                    return;
                }

                // Fees or a down payment need a property value to apply to, in either mode.
                if(propertyValue <= 0 && (downPaymentAmount > 0 || lenderFee > 0
                        || brokerageFee > 0 || homeInsurance > 0 || stampDuty > 0)){
                    Toast.makeText(LoanPartialPaymentAdvanceActivity.this, "Please enter property value",
                            Toast.LENGTH_SHORT).show();
                    propertyValueEditText.requestFocus();
                    return;
                }

                double amount;
                String loanAmount;

                // Amount mode adds the fees and subtracts the down payment: 300000 + 2000 + 1000 +
                // 500 + 1500 - 60000 = 245000. Percentage mode takes each fee and the down payment
                // as a percent of the property value: 200000 with fees summing to 2 and a down
                // payment of 20 gives 200000 + 4000 - 40000 = 164000.
                if(radioDownPaymentRadioGroup.getCheckedRadioButtonId() == R.id.downPaymentAmountRadio){
                    amount = propertyValue + lenderFee + brokerageFee + homeInsurance + stampDuty - downPaymentAmount;
                }
                else{
                    amount = propertyValue + ((lenderFee + brokerageFee + homeInsurance + stampDuty)*propertyValue)/100 - ((propertyValue * downPaymentAmount)/100);
                }

                // The formatted result replaces the loan amount field; a down payment larger than
                // everything else gives a negative amount, which is written as it is.
                loanAmount = FormatUtils.formatDouble(amount);
                loanAmountEdit.setText(loanAmount);
                dialog.dismiss();
            }
        });

        dialog.show();
        // Stretches the shown dialog to the full width, with height following its content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the pie chart screen with the current bean under the same extra key.
     */
    public void displayChart(View v){
        Intent pieChartIntent = new Intent(this, LoanPieChartActivity.class);
        pieChartIntent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(pieChartIntent);
    }

    /**
     * Toggles the save form after enforcing the cap: with a cap of 20 and 20 saved, it shows the
     * limit message and the form does not open.
     */
    public void showHideLoanPersistenceView(View v){
        if(savedLoanCount >= maxSavedLoanCount){
            Toast.makeText(this, String.format("You have reached the max limit (%d) of " +
                    "saving mortgage calculations. Please delete some saved entries first", maxSavedLoanCount), Toast.LENGTH_SHORT).show();
            return;
        }

        if(persistenceView.getVisibility() == View.GONE){
            persistenceView.setVisibility(View.VISIBLE);
            loanPersistenceReferenceEdit.requestFocus();
        }
        else{
            persistenceView.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes the whole bean to JSON with Jackson, checks the reference, and stores it together
     * with the summary columns. After storing, the save controls are disabled and the saved count
     * rises, so the same result is not offered for saving again.
     */
    public void saveLoanCalculation(View v){
        String loanJsonData;
        String referenceName;
        try {
            ObjectMapper mapper = new ObjectMapper();
            loanJsonData = mapper.writeValueAsString(calculationBean);
            referenceName = loanPersistenceReferenceEdit.getText().toString();

            // Blank covers empty and whitespace-only references; the next branch rejects any
            // reference over 50 characters, so 51 fails and 50 passes.
            if(StringUtils.isBlank(referenceName)){
                ValidationHelper.createAndShowErrorDialog("Reference Can't be empty", LoanPartialPaymentAdvanceActivity.this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }
            else if(referenceName.length() > 50){
                ValidationHelper.createAndShowErrorDialog("Reference exceeds the maximum allowed length", LoanPartialPaymentAdvanceActivity.this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            closeKeyboard();

            LoanPersistenceBean loanPersistenceBean = new LoanPersistenceBean();
            loanPersistenceBean.setTotalMonths(totalMonths);
            loanPersistenceBean.setPrincipalAmount(calculationBean.getPrincipalAmount());
            loanPersistenceBean.setInterestRate(rate);
            loanPersistenceBean.setReferenceName(referenceName);
            loanPersistenceBean.setCalculationTypeCode("Loan_Partial_Payment_Advanced");
            loanPersistenceBean.setLoanJsonData(loanJsonData);

            // Closing in finally means a failed insert still closes the database before its
            // exception reaches the catches below.
            databaseOperation.open();
            long result;
            try{
                result = databaseOperation.saveLoanCalculation(loanPersistenceBean);
            }
            finally{
                databaseOperation.close();
            }

            // Only a positive row id gets the success toast; the steps after it run for any value
            // that returns without an exception.
            if(result > 0){
                Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();
            }

            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
            persistenceView.setVisibility(View.GONE);
            savedLoanCount++;
        }
        catch(SQLiteConstraintException ex){
            // A duplicate reference is recognised by the prefix of SQLite's unique-constraint
            // message for the Reference_Name column of the Loan table; any other constraint
            // failure shows its raw message.
            if(ex.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name")){
                Toast.makeText(this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(this, "Error in Saving Mortgage, error:" +ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex){
            Toast.makeText(this, "Error in Saving Mortgage, error:" +ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the saved entry named by loanReference, the reference this screen was opened with,
     * and leaves the screen on success; on failure it stays open with an error toast.
     */
    public void deleteLoanCalculation(View v){
        databaseOperation.open();
        boolean result = databaseOperation.deleteLoanCalculation(loanReference);
        databaseOperation.close();

        if(result){
            Toast.makeText(this, "Calculation deleted", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        else{
            Toast.makeText(this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the bean into the result views and shows the result areas. The prepayment section
     * appears only when the bean reports extra or partial payments, and its total and header
     * follow the same three-way choice as sendEmail, combined first. The reduced EMI row follows
     * the reduceEmi field, so that field must be set before this runs.
     */
    private void setResultValues() {
        monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
        yearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
        totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
        totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
        mortgageConstantText.setText(FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));

        if (calculationBean.isExtraPaymentCalculation() || calculationBean.isPartialPayments()) {
            String headerText = null;
            double totalWithAll = 0.0;
            if (calculationBean.isPartialPayments() && calculationBean.isExtraPaymentCalculation()) {
                totalWithAll = calculationBean.getTotalPaymentWithExtraAndPartialPayment().doubleValue();
                headerText = getString(R.string.withExtraAndPartialHeader);
            }
            else if (calculationBean.isPartialPayments()) {
                totalWithAll = calculationBean.getTotalPaymentWithPartialPayment().doubleValue();
                headerText = getString(R.string.withPartialPaymentsHeader);
            }
            else if (calculationBean.isExtraPaymentCalculation()) {
                totalWithAll = calculationBean.getTotalPaymentWithExtraPayment().doubleValue();
                headerText = getString(R.string.withExtraPaymentsHeader);
            }

            totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(totalWithAll));
            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
            // The term reduction is shown as a plain count of months, for example 18 Months.
            reducedLoanTermText.setText(calculationBean.getLoanTermReducedMonths() + " Months");

            extraPaymentCalculationHeaderText.setText(headerText);

            if (reduceEmi) {
                reducedEmiText.setText(FormatUtils.formatDouble(calculationBean.getReducedEmiAmount().doubleValue()));
                emiReducedResultRow.setVisibility(View.VISIBLE);
            }
            else{
                emiReducedResultRow.setVisibility(View.GONE);
            }

            extraPaymentCalculationView.setVisibility(View.VISIBLE);
        }
        else {
            extraPaymentCalculationView.setVisibility(View.GONE);
        }

        calculationView.setVisibility(View.VISIBLE);
        resultButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies a saved bean into the fields that calculateEMI would otherwise fill. Extra-payment
     * fields are copied only when the bean reports an extra-payment calculation; otherwise they
     * keep their starting value of 0.
     */
    private void setLoanParameters(){
        loanAmount = calculationBean.getPrincipalAmount().doubleValue();
        rate = calculationBean.getInterestRate();
        years = calculationBean.getYears();
        months = calculationBean.getMonths();
        totalMonths = calculationBean.getTotalMonths();
        partPaymentMap = calculationBean.getPartialPaymentsMap();
        reduceEmi = calculationBean.isReducedEmi();

        if(calculationBean.isExtraPaymentCalculation()){
            extraPayment = calculationBean.getExtraPaymentAmount().doubleValue();
            extraPaymentStartMonth = calculationBean.getExtraPaymentStartMonth();
            extraPaymentEndMonth = calculationBean.getExtraPaymentEndMonth();
            extraPaymentFrequency = calculationBean.getExtraPaymentFrequency();
        }
    }

    /**
     * Fills the inputs from the fields set by setLoanParameters and rebuilds the form layout to
     * match. Part payments fill rows in map order, one per entry; entries after the tenth have no
     * row and are not shown. Each filled row from 2 on hides its remove button, and adding rows is
     * disabled.
     */
    private void setUIValues(){
        // set all edit box values based on the loan calculation bean

        loanAmountEdit.setText(String.valueOf(loanAmount));
        intRateEdit.setText(String.valueOf(rate));
        loanYearsEdit.setText(String.valueOf(years));
        loanMonthsEdit.setText(String.valueOf(months));
        addRowButton.setEnabled(false);

        if(partPaymentMap != null && partPaymentMap.size() > 0){
            int count = 1;
            for (Map.Entry<Integer, Double> entry : partPaymentMap.entrySet()) {

                if(count == 1){
                    partPaymentMonthEdit.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView.setVisibility(View.VISIBLE);
                }
                else if(count == 2){
                    partPaymentMonthEdit2.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit2.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView2.setVisibility(View.VISIBLE);
                    removeButton2.setVisibility(View.GONE);
                }
                else if(count == 3){
                    partPaymentMonthEdit3.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit3.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView3.setVisibility(View.VISIBLE);
                    removeButton3.setVisibility(View.GONE);
                }
                else if(count == 4){
                    partPaymentMonthEdit4.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit4.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView4.setVisibility(View.VISIBLE);
                    removeButton4.setVisibility(View.GONE);
                }
                else if(count == 5){
                    partPaymentMonthEdit5.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit5.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView5.setVisibility(View.VISIBLE);
                    removeButton5.setVisibility(View.GONE);
                }
                else if(count == 6){
                    partPaymentMonthEdit6.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit6.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView6.setVisibility(View.VISIBLE);
                    removeButton6.setVisibility(View.GONE);
                }
                else if(count == 7){
                    partPaymentMonthEdit7.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit7.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView7.setVisibility(View.VISIBLE);
                    removeButton7.setVisibility(View.GONE);
                }
                else if(count == 8){
                    partPaymentMonthEdit8.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit8.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView8.setVisibility(View.VISIBLE);
                    removeButton8.setVisibility(View.GONE);
                }
                else if(count == 9){
                    partPaymentMonthEdit9.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit9.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView9.setVisibility(View.VISIBLE);
                    removeButton9.setVisibility(View.GONE);
                }
                else if(count == 10){
                    partPaymentMonthEdit10.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit10.setText(String.valueOf(entry.getValue()));
                    partPaymentRowView10.setVisibility(View.VISIBLE);
                    removeButton10.setVisibility(View.GONE);
                }

                count++;
            }
        }

        if(calculationBean.isExtraPaymentCalculation()){
            extraPaymentView.setVisibility(View.VISIBLE);

            extraPaymentEdit.setText(String.valueOf(calculationBean.getExtraPaymentAmount().doubleValue()));
            extraPaymentStartMonthEdit.setText(String.valueOf(extraPaymentStartMonth));

            // Equal start and end months are read as a one-off payment, the same shape
            // calculateEMI produces for the one-off choice.
            if(extraPaymentStartMonth == extraPaymentEndMonth){
                // one off
                extraPaymentEndMonthView.setVisibility(View.GONE);
                extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));

                // Child positions 0, 1 and 2 of the frequency group stand for one-off, monthly and
                // recurring here; the check may also run the layout listener set in onCreate.
                extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());
            }
            else{
                // An end month other than the term means the toggle was off and the end month was
                // typed; an end month equal to the term turns the toggle back on and hides the
                // field.
                if(extraPaymentEndMonth != totalMonths){
                    extraPaymentStartingMonthText.setText(getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
                    extraPaymentEndMonthEdit.setText(String.valueOf(extraPaymentEndMonth));
                    loanTermOnOffToggleButton.setChecked(false);
                }
                else if(extraPaymentEndMonth == totalMonths){
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentEndMonthEdit.setVisibility(View.GONE);
                    loanTermOnOffToggleButton.setChecked(true);
                }

                if(extraPaymentStartMonth != extraPaymentEndMonth){
                    // Intervals above 1 are recurring and select the spinner entry that
                    // onItemSelected maps back to the same value: 3 to position 1, 6 to 2, 12 to
                    // 3. An interval of 1 across several months is the monthly choice.
                    if(extraPaymentFrequency != 0 && extraPaymentFrequency > 1){
                        // recurring
                        extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(2).getId());
                        extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);

                        if(extraPaymentFrequency == 3){
                            frequencySpinner.setSelection(1);
                        }
                        else if(extraPaymentFrequency == 6){
                            frequencySpinner.setSelection(2);
                        }
                        else if(extraPaymentFrequency == 12){
                            frequencySpinner.setSelection(3);
                        }
                    }
                    else{
                        extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(1).getId());
                    }
                }

            }

            // A shown calculation keeps its schedule fixed by disabling the toggle, the spinner
            // and the frequency group.
            loanTermOnOffToggleButton.setEnabled(false);
            frequencySpinner.setEnabled(false);
            extraPaymentFrequencyTypeRadioGroup.setEnabled(false);
        }
        else{
            extraPaymentView.setVisibility(View.GONE);
        }

        // Child 1 of the impact group stands for lowering the EMI and child 0 for shortening the
        // term, following the bean's flag.
        if(calculationBean.isReducedEmi()){
            impactRadioGroup.check(impactRadioGroup.getChildAt(1).getId());
        }
        else{
            impactRadioGroup.check(impactRadioGroup.getChildAt(0).getId());
        }
    }

    /**
     * Gives the extra-payment inputs the single-month layout and hides the prepayment result
     * section, the state a new form starts in.
     */
    private void setDefaultSettingsForExtraPayments(){
        //hide all extra payment related views
        extraPaymentCalculationView.setVisibility(View.GONE);
        extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
        extraPaymentEndMonthView.setVisibility(View.GONE);
        extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
    }

    /**
     * Opens the database only for the count and closes it again; onCreate uses the result as the
     * starting savedLoanCount.
     */
    private long getTotalSavedLoanCalculations(){
        databaseOperation.open();
        long count = databaseOperation.getTotalSavedLoansCount();
        databaseOperation.close();
        return count;
    }

    /**
     * Opens, raises the completed-calculation counter and closes, once per successful
     * calculateEMI.
     */
    private void updateCalculateDoneCounterIntoDB(){
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    /**
     * Fills a sample loan with an extra payment from month 5 and part payments in rows 1, 2 and 4.
     */
    private void populateTestData(){
        loanAmountEdit.setText("50000");
        loanYearsEdit.setText("12");
        intRateEdit.setText("5.8");

        extraPaymentEdit.setText("5000");
        extraPaymentStartMonthEdit.setText("5");

        partPaymentEdit.setText("1000");
        partPaymentMonthEdit.setText("25");

        partPaymentEdit2.setText("2000");
        partPaymentMonthEdit2.setText("35");

        partPaymentEdit4.setText("5000");
        partPaymentMonthEdit4.setText("40");
    }

    /**
     * Hides the soft keyboard of the focused view before results or the save outcome are shown.
     */
    private void closeKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch(Exception ex){
            // getCurrentFocus() can return null.. so ignore
        }
    }

    /**
     * Turns a spinner position into months between extra payments: 0 to 1, 1 to 3, 2 to 6, 3 to
     * 12; other positions leave the value unchanged. calculateEMI also calls it directly so the
     * value follows the current selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(i == 0){
            extraPaymentFrequency = 1;
        }
        else if(i == 1){
            extraPaymentFrequency = 3;
        }
        else if(i == 2){
            extraPaymentFrequency = 6;
        }
        else if(i == 3){
            extraPaymentFrequency = 12;
        }
    }

    /**
     * With no selection the interval falls back to every month.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        extraPaymentFrequency = 1;
    }

    /**
     * The ad is paused before the activity pauses, resumed after it resumes, and destroyed before
     * the activity is destroyed.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
