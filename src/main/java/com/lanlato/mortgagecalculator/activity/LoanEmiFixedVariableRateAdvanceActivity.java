/*
 * Runs a mortgage calculator screen for a loan that starts at a fixed rate for a set number of
 * months and then moves to a variable rate. It also supports recurring extra payments and up to
 * ten one-off part payments, and the user chooses whether these shorten the term or lower the EMI.
 * calculateEMI reads and checks the form into fields, passes them to LoanCalculationHelper, and
 * setResultValues shows the returned LoanCalculationBean. When a saved bean arrives in the intent,
 * setLoanParameters and setUIValues refill the same fields and widgets, and the screen becomes
 * view-only with delete as its only action. sendEmail, saveLoanCalculation and the chart and
 * schedule screens all read the current bean and input fields, and each database call opens and
 * closes DatabaseOperation around a single operation.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity itself is the item-selected listener for the extra-payment frequency spinner, so a
 * spinner change writes extraPaymentFrequency straight into this object's state. calculateEMI also
 * calls onItemSelected directly to read the spinner's current position.
 */
public class LoanEmiFixedVariableRateAdvanceActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "LoanFixedVarAdvActivity";

    /**
     * Blank text used to clear inputs. calculateEMI treats a blank input as zero and deleteRow
     * relies on that, so a cleared row never reaches the part-payment map.
     */
    private static final String EMPTY = "";

    /**
     * Its pause, resume and destroy calls are forwarded from the activity lifecycle methods at the
     * end of the class.
     */
    private AdView mAdView;
    private TextView mAdStatus;

    private Button calculateEmiButton;
    private Button calculateLoanAmountButton;
    private Button resetButton;
    private Button saveCalculationButton;
    private Button showHideLoanPersistenceButton;
    private Button addRowButton;
    /**
     * Rows 2 to 10 each have a remove button, and there is none for row 1. addRow and deleteRow
     * keep only the highest visible row's button shown, so rows can only be removed from the end.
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

    private EditText loanAmountEdit;
    private EditText intRateEdit;
    private EditText loanYearsEdit;
    private EditText loanMonthsEdit;
    private EditText fixedYearsEdit;
    private EditText fixedMonthsEdit;
    private EditText fixedRateEdit;
    private EditText extraPaymentEdit;
    private EditText extraPaymentStartMonthEdit;
    private EditText extraPaymentEndMonthEdit;

    /**
     * Ten amount/month input pairs, one per part-payment row. calculateEMI reads the first pair
     * every time and reads pairs 2 to 10 only while their row is visible.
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

    private EditText loanPersistenceReferenceEdit;
    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView mortgageConstantText;

    private TextView fixedMonthlyPaymentText;
    private TextView fixedYearlyPaymentText;
    private TextView fixedTotalPaymentText;
    private TextView fixedTotalPrincipalPaidText;
    private TextView fixedMortgageConstantText;
    private TextView fixedTotalInterestText;

    private TextView variableMonthlyPaymentText;
    private TextView variableYearlyPaymentText;
    private TextView variableTotalInterestText;

    private TextView extraPaymentStartingMonthText;
    private TextView totalPaymentWithExtraPaymentsText;
    private TextView reducedLoanTermText;
    private TextView totalInterestSavedText;
    private TextView reducedEmiText;

    private TextView initialRateResultHeaderText;
    private TextView variableRateResultHeaderText;
    private TextView combinedResultHeaderText;

    private TextView hideExtraPaymentHeaderText;
    private TextView withExtraPaymentsInputHeaderText;
    private TextView extraPaymentCalculationHeaderText;

    /**
     * When checked, recurring extra payments run until the last month of the loan (calculateEMI
     * sets the end month to totalMonths). When unchecked, the user must type an end month.
     */
    private ToggleButton loanTermOnOffToggleButton;
    /**
     * calculateEMI compares its checked id with the term option. Any other state, including no
     * selection, counts as reducing the EMI.
     */
    private RadioGroup impactRadioGroup;
    /**
     * Chooses among one-off, monthly, and a periodic option whose interval comes from the spinner.
     * The listener set in onCreate shows or hides the end-month and spinner rows to match the
     * choice.
     */
    private RadioGroup extraPaymentFrequencyTypeRadioGroup;
    private View extraPaymentView;
    private View extraPaymentEndMonthView;
    private View resultButtonView;
    private View combinedCalculationView;
    private View extraPaymentCalculationView;

    /**
     * These combined monthly and yearly rows are hidden for fixed/variable results, which have no
     * single monthly payment, and shown for single-rate results.
     */
    private View combinedMonthlyPaymentTableRow;
    private View combinedYearlyPaymentTableRow;
    private TableRow termReducedResultRow;
    private TableRow emiReducedResultRow;

    private View initialCalculationView;
    private View variableCalculationView;
    private View extraPaymentFrequencySpinnerRowView;
    private View persistenceView;
    private View deleteView;

    /**
     * Row 1 is never hidden anywhere in this class, and addRow relies on it being visible. Rows 2
     * to 10 are shown in order by addRow and hidden from the end by deleteRow or reset.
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

    private String userCurrency;
    private DatabaseOperation databaseOperation;
    /**
     * Read from the database once in onCreate and raised by one after each successful save, so the
     * limit check in showHideLoanPersistenceView can work without querying again.
     */
    private long savedLoanCount;
    private int maxSavedLoanCount;

    /**
     * The working inputs. calculateEMI parses them from the form, or setLoanParameters copies them
     * from a saved bean. sendEmail and saveLoanCalculation later read them back, so they must
     * describe the bean currently on screen.
     */
    private double loanAmount;
    private double variableRate;
    private int years;
    private int months;
    private double extraPayment;
    private int extraPaymentStartMonth;
    private int extraPaymentEndMonth;
    /**
     * Months between recurring extra payments: 1 for one-off or monthly, otherwise 1, 3, 6 or 12
     * as mapped from the spinner by onItemSelected.
     */
    private int extraPaymentFrequency;
    /**
     * Full loan term in months, years * 12 + months; for example, 20 years and 0 months gives 240.
     */
    private int totalMonths;

    /**
     * The result currently shown. It comes from the intent in view mode or from
     * LoanCalculationHelper after a calculation, and reset sets it to null.
     */
    private LoanCalculationBean calculationBean;

    private double fixedRate;
    private int fixedRateYears;
    private int fixedRateMonths;
    /**
     * Length of the initial fixed-rate period in months, fixedRateYears * 12 + fixedRateMonths.
     * setResultValues uses it to build the result headers.
     */
    private int fixedTotalMonths;
    /**
     * Part payments keyed by month number. calculateEMI builds it as a TreeMap, so entries are in
     * ascending month order and a second row with the same month replaces the first row's amount.
     */
    private Map<Integer, Double> partPaymentMap;

    /**
     * Per-row parsed values. They are zeroed at the start of each calculateEMI, so a hidden or
     * blank row contributes 0 and is left out of the map.
     */
    private int partPaymentMonth;
    private double partPaymentAmt;
    private int partPaymentMonth2;
    private double partPaymentAmt2;
    private int partPaymentMonth3;
    private double partPaymentAmt3;
    private int partPaymentMonth4;
    private double partPaymentAmt4;
    private int partPaymentMonth5;
    private double partPaymentAmt5;
    private int partPaymentMonth6;
    private double partPaymentAmt6;
    private int partPaymentMonth7;
    private double partPaymentAmt7;
    private int partPaymentMonth8;
    private double partPaymentAmt8;
    private int partPaymentMonth9;
    private double partPaymentAmt9;
    private int partPaymentMonth10;
    private double partPaymentAmt10;
    /**
     * True when extra and part payments should lower the monthly payment rather than shorten the
     * term. It is passed to the calculation helper and decides which impact line the email shows.
     */
    private boolean reduceEmi;

    /**
     * Formatted header texts kept after setResultValues so that sendEmail can reuse the same
     * section titles in the email body.
     */
    private String initialRateHeaderTextValue;
    private String variableRateHeaderTextValue;

    /**
     * Reference name of the saved calculation passed in the intent. deleteLoanCalculation uses it
     * as the key for the row to delete.
     */
    private String loanReference;

    private Spinner frequencySpinner;

    /**
     * Binds every view, then chooses between two modes. With a LoanCalculationBean in the intent,
     * the screen shows that saved result and turns off the calculate, reset and save actions,
     * leaving delete. Otherwise the result areas start hidden and wait for calculateEMI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_emi_fixed_variable_rate_advanced_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Fixed And Variable Rate (Advanced)");
        }
        mAdView = findViewById(R.id.adView);
        // The ad is loaded before any of the calculator setup, so it keeps loading while the user
        // fills in the form.
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // The saved count is read here once and then tracked in memory. The maximum comes from
        // CachingHelper and is compared against it before the save panel opens.
        this.databaseOperation = new DatabaseOperation(this);
        this.savedLoanCount = this.getTotalSavedLoanCalculations();
        this.maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

        // Currency and reference are read from the intent extras. The reference matters only in
        // view mode, where delete uses it.
        Bundle bundle = getIntent().getExtras();
        userCurrency = bundle.getString("User_Currency");
        loanReference = bundle.getString("User_Loan_Reference");

        // Present only when a saved calculation is opened. Its presence is what switches the
        // screen into view mode below.
        this.calculationBean = (LoanCalculationBean) getIntent().getSerializableExtra("LoanCalculationBeanKey");

        loanAmountEdit = findViewById(R.id.loanAmountEdit);
        extraPaymentEdit = findViewById(R.id.extraPayment);
        extraPaymentStartMonthEdit = findViewById(R.id.extraPaymentStartMonth);
        extraPaymentEndMonthEdit = findViewById(R.id.extraPaymentEndMonth);
        loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

        // Money fields get a NumberTextWatcher and are later read with FormatUtils.parseDouble
        // rather than plain parsing. Month and year fields are parsed as plain integers.
        loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));
        extraPaymentEdit.addTextChangedListener(new NumberTextWatcher(extraPaymentEdit));

        intRateEdit = findViewById(R.id.variableRate);
        loanYearsEdit = findViewById(R.id.loanYears);
        loanMonthsEdit = findViewById(R.id.loanMonths);

        fixedRateEdit = findViewById(R.id.fixedIntRate);
        fixedYearsEdit = findViewById(R.id.fixedLoanYears);
        fixedMonthsEdit = findViewById(R.id.fixedLoanMonths);
        fixedMonthsEdit = findViewById(R.id.fixedLoanMonths);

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
        reducedEmiText = findViewById(R.id.reducedEmiText);

        extraPaymentView = findViewById(R.id.extraPaymentView);
        extraPaymentEndMonthView = findViewById(R.id.extraPaymentEndMonthView);
        resultButtonView = findViewById(R.id.resultButtonView);
        combinedCalculationView = findViewById(R.id.combinedCalculationView);
        extraPaymentCalculationView = findViewById(R.id.extraPaymentCalculationView);

        initialCalculationView = findViewById(R.id.initialCalculationView);
        combinedCalculationView = findViewById(R.id.combinedCalculationView);
        variableCalculationView = findViewById(R.id.variableCalculationView);

        extraPaymentFrequencySpinnerRowView = findViewById(R.id.extraPaymentFrequencySpinnerRowView);
        persistenceView = findViewById(R.id.persistenceView);
        deleteView = findViewById(R.id.deleteView);

        withExtraPaymentsInputHeaderText = findViewById(R.id.withExtraPaymentsLabel);
        hideExtraPaymentHeaderText = findViewById(R.id.hideText);
        extraPaymentCalculationHeaderText = findViewById(R.id.extraPaymentCalculationHeaderText);

        combinedMonthlyPaymentTableRow = findViewById(R.id.combinedTableRow1);
        combinedYearlyPaymentTableRow = findViewById(R.id.combinedTableRow2);
        termReducedResultRow = findViewById(R.id.advTableRow2);
        emiReducedResultRow = findViewById(R.id.advTableRow4);

        frequencySpinner = findViewById(R.id.frequencySpinner);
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

        removeButton2 = findViewById(R.id.removeButton2) ;
        removeButton3 = findViewById(R.id.removeButton3) ;
        removeButton4 = findViewById(R.id.removeButton4) ;
        removeButton5 = findViewById(R.id.removeButton5) ;
        removeButton6 = findViewById(R.id.removeButton6) ;
        removeButton7 = findViewById(R.id.removeButton7) ;
        removeButton8 = findViewById(R.id.removeButton8) ;
        removeButton9 = findViewById(R.id.removeButton9) ;
        removeButton10 = findViewById(R.id.removeButton10) ;
        addRowButton = findViewById(R.id.addRowButton) ;

        loanTermOnOffToggleButton = findViewById(R.id.loanTermOnOffToggle);
        impactRadioGroup = findViewById(R.id.impactRadioGroup);
        extraPaymentFrequencyTypeRadioGroup = findViewById(R.id.extraPaymentFrequencyTypeRadioGroup);

        calculateEmiButton = findViewById(R.id.calculateEmiButton);
        calculateLoanAmountButton = findViewById(R.id.calculateLoanAmountButton);
        resetButton = findViewById(R.id.resetButton);
        saveCalculationButton = findViewById(R.id.saveCalculationButton);
        showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);

        // Keeps the extra-payment inputs in step with the frequency type. One-off hides the end
        // month and spinner, monthly shows the end month, and the periodic option also shows the
        // spinner. Programmatic check calls in reset and setUIValues fire this listener as well.
        this.extraPaymentFrequencyTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.oneOffRadio) {
                    extraPaymentStartingMonthText.setText(getString(R.string.extraPaymentMonth));
                    extraPaymentEndMonthView.setVisibility(View.GONE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                    // Sets the keyboard action on the start-month field to Next.
                    extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (checkedId == R.id.monthlyRadio) {
                    extraPaymentStartingMonthText.setText(getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                    // Moves focus to the start month when the monthly option is chosen.
                    extraPaymentStartMonthEdit.requestFocus();
                } else {
                    extraPaymentStartingMonthText.setText(getString(R.string.startingMonth));
                    extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                    extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Pressing Done or Next on the reference field saves at once, with a null view. Returning
        // false leaves the keyboard action to its default handling as well.
        loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveLoanCalculation(null);
                }
                return false;
            }
        });

        // Puts the extra-payment area into its one-off layout before either mode applies, and
        // setUIValues may change it afterwards.
        this.setDefaultSettingsForExtraPayments();

        // Order matters here. setLoanParameters must fill the fields before setUIValues writes
        // them into the widgets, and setResultValues reads fixedTotalMonths and totalMonths for
        // its headers.
        if (this.calculationBean != null) {
            this.setLoanParameters();
            this.setUIValues();
            this.setResultValues();

            deleteView.setVisibility(View.VISIBLE);

            // A saved result is read-only. With these buttons off, the user cannot recalculate or
            // save it again and can only delete it.
            calculateEmiButton.setEnabled(false);
            calculateLoanAmountButton.setEnabled(false);
            resetButton.setEnabled(false);
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
        } else {
            // New calculation: every result and persistence area stays hidden until calculateEMI
            // produces a bean.
            initialCalculationView.setVisibility(View.GONE);
            variableCalculationView.setVisibility(View.GONE);
            combinedCalculationView.setVisibility(View.GONE);

            extraPaymentCalculationView.setVisibility(View.GONE);
            resultButtonView.setVisibility(View.GONE);
            persistenceView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }

        // The save panel starts hidden in both modes and opens only through
        // showHideLoanPersistenceView.
        persistenceView.setVisibility(View.GONE);
    }

    /**
     * Toggles the extra-payment input block, and the header text switches between the show and
     * hide strings to match. calculateEMI ignores extra-payment input while this block is hidden.
     */
    public void showHideExtraPaymentView(View view) {
        if (extraPaymentView.getVisibility() == View.GONE) {
            extraPaymentView.setVisibility(View.VISIBLE);
            hideExtraPaymentHeaderText.setText(this.getString(R.string.hide));
        } else {
            extraPaymentView.setVisibility(View.GONE);
            hideExtraPaymentHeaderText.setText(this.getString(R.string.show));
        }
    }

    /**
     * Reveals the next hidden part-payment row. It tests rows from 9 down to 1 to find the highest
     * visible one, so rows always appear in order and stay contiguous. The previous row's remove
     * button is hidden, so only the new last row can be removed. Showing row 10 disables the add
     * button because all ten rows are then in use.
     */
    public void addRow(View view) {
        if (partPaymentRowView9.getVisibility() == View.VISIBLE) {
            partPaymentRowView10.setVisibility(View.VISIBLE);
            partPaymentEdit10.requestFocus();
            removeButton9.setVisibility(View.GONE);
            addRowButton.setEnabled(false);
        } else if (partPaymentRowView8.getVisibility() == View.VISIBLE) {
            partPaymentRowView9.setVisibility(View.VISIBLE);
            partPaymentEdit9.requestFocus();
            removeButton8.setVisibility(View.GONE);
        } else if (partPaymentRowView7.getVisibility() == View.VISIBLE) {
            partPaymentRowView8.setVisibility(View.VISIBLE);
            partPaymentEdit8.requestFocus();
            removeButton7.setVisibility(View.GONE);
        } else if (partPaymentRowView6.getVisibility() == View.VISIBLE) {
            partPaymentRowView7.setVisibility(View.VISIBLE);
            partPaymentEdit7.requestFocus();
            removeButton6.setVisibility(View.GONE);
        } else if (partPaymentRowView5.getVisibility() == View.VISIBLE) {
            partPaymentRowView6.setVisibility(View.VISIBLE);
            partPaymentEdit6.requestFocus();
            removeButton5.setVisibility(View.GONE);
        } else if (partPaymentRowView4.getVisibility() == View.VISIBLE) {
            partPaymentRowView5.setVisibility(View.VISIBLE);
            partPaymentEdit5.requestFocus();
            removeButton4.setVisibility(View.GONE);
        } else if (partPaymentRowView3.getVisibility() == View.VISIBLE) {
            partPaymentRowView4.setVisibility(View.VISIBLE);
            partPaymentEdit4.requestFocus();
            removeButton3.setVisibility(View.GONE);
        } else if (partPaymentRowView2.getVisibility() == View.VISIBLE) {
            partPaymentRowView3.setVisibility(View.VISIBLE);
            partPaymentEdit3.requestFocus();
            removeButton2.setVisibility(View.GONE);
        } else if (partPaymentRowView.getVisibility() == View.VISIBLE) {
            // Row 2 has no earlier remove button to hide, because row 1 has none.
            partPaymentEdit2.requestFocus();
            partPaymentRowView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the row whose remove button was pressed and shows the remove button of the row before
     * it, which is now last. The row's fields are cleared first, so a row added again later starts
     * empty. The add button is enabled again because at least one slot is free.
     */
    public void deleteRow(View view) {
        addRowButton.setEnabled(true);

        if (view.getId() == R.id.removeButton2) {
            partPaymentMonthEdit2.setText(EMPTY);
            partPaymentEdit2.setText(EMPTY);
            partPaymentRowView2.setVisibility(View.GONE);
        } else if (view.getId() == R.id.removeButton3) {
            partPaymentMonthEdit3.setText(EMPTY);
            partPaymentEdit3.setText(EMPTY);
            partPaymentRowView3.setVisibility(View.GONE);
            removeButton2.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton4) {
            partPaymentMonthEdit4.setText(EMPTY);
            partPaymentEdit4.setText(EMPTY);
            partPaymentRowView4.setVisibility(View.GONE);
            removeButton3.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton5) {
            partPaymentMonthEdit5.setText(EMPTY);
            partPaymentEdit5.setText(EMPTY);
            partPaymentRowView5.setVisibility(View.GONE);
            removeButton4.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton6) {
            partPaymentMonthEdit6.setText(EMPTY);
            partPaymentEdit6.setText(EMPTY);
            partPaymentRowView6.setVisibility(View.GONE);
            removeButton5.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton7) {
            partPaymentMonthEdit7.setText(EMPTY);
            partPaymentEdit7.setText(EMPTY);
            partPaymentRowView7.setVisibility(View.GONE);
            removeButton6.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton8) {
            partPaymentMonthEdit8.setText(EMPTY);
            partPaymentEdit8.setText(EMPTY);
            partPaymentRowView8.setVisibility(View.GONE);
            removeButton7.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton9) {
            partPaymentMonthEdit9.setText(EMPTY);
            partPaymentEdit9.setText(EMPTY);
            partPaymentRowView9.setVisibility(View.GONE);
            removeButton8.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.removeButton10) {
            partPaymentMonthEdit10.setText(EMPTY);
            partPaymentEdit10.setText(EMPTY);
            partPaymentRowView10.setVisibility(View.GONE);
            removeButton9.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the form to its starting state: all inputs blank, the one-off frequency option and
     * first spinner position selected, only part-payment row 1 visible, all results hidden, and no
     * current bean. After this, sendEmail and the chart and schedule screens have no result until
     * calculateEMI runs again.
     */
    public void reset(View view) {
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

        loanTermOnOffToggleButton.setChecked(true);

        frequencySpinner.setSelection(0);
        // Checking the first radio child also fires the frequency-type listener from onCreate. The
        // lines after it set the same one-off layout directly as well.
        extraPaymentFrequencyTypeRadioGroup.check(extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());
        extraPaymentStartingMonthText.setText(this.getString(R.string.extraPaymentMonth));
        extraPaymentEndMonthView.setVisibility(View.GONE);
        extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
        extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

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

        combinedCalculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        extraPaymentCalculationView.setVisibility(View.GONE);
        initialCalculationView.setVisibility(View.GONE);
        variableCalculationView.setVisibility(View.GONE);
        combinedCalculationView.setVisibility(View.GONE);
        extraPaymentEndMonthView.setVisibility(View.GONE);

        partPaymentRowView2.setVisibility(View.GONE);
        partPaymentRowView3.setVisibility(View.GONE);
        partPaymentRowView4.setVisibility(View.GONE);
        partPaymentRowView5.setVisibility(View.GONE);
        partPaymentRowView6.setVisibility(View.GONE);
        partPaymentRowView7.setVisibility(View.GONE);
        partPaymentRowView8.setVisibility(View.GONE);
        partPaymentRowView9.setVisibility(View.GONE);
        partPaymentRowView10.setVisibility(View.GONE);

        // Restores the remove buttons of rows 2 to 9 that addRow had hidden, so that after new
        // rows are added each can again become the removable last row.
        removeButton2.setVisibility(View.VISIBLE);
        removeButton3.setVisibility(View.VISIBLE);
        removeButton4.setVisibility(View.VISIBLE);
        removeButton5.setVisibility(View.VISIBLE);
        removeButton6.setVisibility(View.VISIBLE);
        removeButton7.setVisibility(View.VISIBLE);
        removeButton8.setVisibility(View.VISIBLE);
        removeButton9.setVisibility(View.VISIBLE);

        addRowButton.setEnabled(true);
        persistenceView.setVisibility(View.GONE);

        loanTermOnOffToggleButton.setChecked(true);
        frequencySpinner.setSelection(0);
        loanAmountEdit.requestFocus();

        // Clearing the bean marks that no result is on screen.
        this.calculationBean = null;
    }

    /**
     * A checked toggle means extra payments last until the end of the term, so the end-month field
     * is not needed. Unchecked shows the field and focuses it, and calculateEMI then requires a
     * non-zero value there.
     */
    public void showToggleButtonInfo(View view) {
        if (((ToggleButton) view).isChecked()) {
            extraPaymentEndMonthEdit.setVisibility(View.GONE);
        } else {
            extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
            extraPaymentEndMonthEdit.requestFocus();
        }
    }

    /**
     * Builds a plain-text email of the inputs and results, attaches an amortization CSV when the
     * file can be read, and opens a chooser. It reads calculationBean and the input fields set by
     * calculateEMI or setLoanParameters, so it needs a current result.
     */
    public void sendEmail(View view) {

        String[] TO = {EMPTY};
        String[] CC = {EMPTY};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fixed And Variable Rate Mortgage Calculations");

        // Turns the payment interval in months back into a label: 1, 3, 6 and 12 map to Monthly,
        // Quarterly, Half Yearly and Yearly, and any other value leaves the label blank.
        String freqValue = EMPTY;

         if(extraPaymentFrequency == 1) {
             freqValue = "Monthly";
         } else if(extraPaymentFrequency == 3) {
             freqValue = "Quarterly";
         } else if(extraPaymentFrequency == 6) {
             freqValue = "Half Yearly";
         } else if(extraPaymentFrequency == 12) {
             freqValue = "Yearly";
         }

        // The CSV is written under the app's private files directory from the current bean, so it
        // can only be shared through the FileProvider URI below.
        final File file = CsvFileGeneratorHelper.generateCsvFile(getApplicationContext().getFilesDir().getPath() + "/mortgageCalculator",
                "mortgage_amortization.csv", calculationBean);

        StringBuilder emailBody = new StringBuilder(" Mortgage Amount: " + this.loanAmount);
        emailBody.append("\n Mortgage Term - Years: " + this.years + " and Months: " + this.months);
        emailBody.append("\n Initial Rate: " + this.fixedRate + " % per year");
        emailBody.append("\n Revert to (Variable) Rate: " + this.variableRate + " % per year");
        emailBody.append("\n After (Initial term)- Years: " + this.fixedRateYears + " and Months: " + this.fixedRateMonths);

        if (calculationBean.isExtraPaymentCalculation()) {
            emailBody.append("\n Extra Payment: " + this.extraPayment);
            emailBody.append("\n Extra Payment Frequency: " + freqValue);
            emailBody.append("\n Extra Payment Start month: " + this.extraPaymentStartMonth);
            // An end month of 0 with a positive extra payment is reported as the full term; for
            // example, with a 240-month loan the email says 240.
            if ((this.extraPaymentEndMonth == 0 && this.extraPayment > 0)) {
                emailBody.append("\n Extra Payment End month: " +  this.totalMonths);
            } else {
                emailBody.append("\n Extra Payment End month: " + this.extraPaymentEndMonth);
            }
        }
        // Entries are listed in the map's own iteration order, which is ascending by month when
        // the map came from calculateEMI.
        if (partPaymentMap != null && partPaymentMap.size() > 0) {
            emailBody.append("\n\n " + this.getString(R.string.withPartialPaymentsHeader));
            for (int partPaymentMonth: partPaymentMap.keySet()) {
                double partPaymentAmt = partPaymentMap.get(partPaymentMonth);
                emailBody.append("\n " + getString(R.string.partPaymentLabel) + " : " + partPaymentAmt
                        + " " + getString(R.string.andMonthText) + " " + partPaymentMonth);
            }
        }

        if (reduceEmi) {
            emailBody.append("\n\n " + this.getString(R.string.requestedImpactEmi));
        } else {
            emailBody.append("\n\n " + this.getString(R.string.requestedImpactTerm));
        }

        emailBody.append("\n\n Results");
        // Fixed/variable results are reported in three sections (initial rate, variable rate,
        // combined) under the same headers setResultValues showed. Otherwise a single set of
        // figures is used.
        if (calculationBean.isFixedVariableCalculation()) {
            emailBody.append("\n\n With " + initialRateHeaderTextValue + " :");
            emailBody.append("\n\n Monthly Payment: " + FormatUtils.formatDouble(calculationBean.getFixedRateEmi().doubleValue()));
            emailBody.append("\n Yearly Payment: " + FormatUtils.formatDouble(calculationBean.getFixedRateYearlyPayment().doubleValue()));
            emailBody.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getFixedRateTotalInterest().doubleValue()));
            emailBody.append("\n Principal Paid: " + FormatUtils.formatDouble(calculationBean.getFixedRatePrincipalPaid().doubleValue()));

            emailBody.append("\n\n With " + variableRateHeaderTextValue + " :");
            emailBody.append("\n\n Monthly Payment: " + FormatUtils.formatDouble(calculationBean.getVariableRateEmi().doubleValue()));
            emailBody.append("\n Yearly Payment: " + FormatUtils.formatDouble(calculationBean.getVariableRateYearlyPayment().doubleValue()));
            emailBody.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getVariableRateTotalInterest().doubleValue()));

            emailBody.append("\n\n With Combined :");
            emailBody.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getCombinedTotalPayment().doubleValue()));
            emailBody.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getCombinedTotalInterest().doubleValue()));
            emailBody.append("\n Mortgage Constant: " + FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));
        } else {
            emailBody.append("\n\n Monthly Payment: " + FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));
            emailBody.append("\n Yearly Payment: " + FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
            emailBody.append("\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
            emailBody.append("\n Total Interest: " + FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
            emailBody.append("\n Mortgage Constant: " + FormatUtils.formatDouble(calculationBean.getMortgageConstant().doubleValue()));
        }

        // Only one of these totals is written, chosen the same way setResultValues picks the
        // on-screen header.
        if (calculationBean.isPartialPayments() && calculationBean.isExtraPaymentCalculation()) {
            emailBody.append("\n\n With Extra and Partial Payments:");
            emailBody.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraAndPartialPayment().doubleValue()));
        } else if (calculationBean.isPartialPayments()) {
            emailBody.append("\n\n With Partial Payments:");
            emailBody.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithPartialPayment().doubleValue()));
        } else if (calculationBean.isExtraPaymentCalculation()) {
            emailBody.append("\n\n With Extra Payments:");
            emailBody.append("\n\n Total Payment: " + FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraPayment().doubleValue()));
        }
        // Term reduction and interest saved apply to either kind of extra money. The reduced EMI
        // line appears only when the user asked for that impact.
        if (calculationBean.isExtraPaymentCalculation() || calculationBean.isPartialPayments()) {
            emailBody.append("\n Payoff Earlier By: " + calculationBean.getLoanTermReducedMonths());
            emailBody.append("\n Interest Saved: " + FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
            if(reduceEmi) {
                emailBody.append("\n Reduced EMI: " + FormatUtils.formatDouble(calculationBean.getReducedEmiAmount().doubleValue()));
            }
        }

        emailBody.append("\n\nCalculations provided by Brightleaf Apps");
        emailBody.append("\n\nhttps://apps.brightleaf.example/mortgage-calculator");

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());

        // Attaches the file only if it exists and is readable. getUriForFile needs the authority
        // to match a FileProvider declared for the app, or it throws.
        if (file.exists() && file.canRead()) {
            emailIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this,
                            "com.lanlato.mortgagecalculator.activity.provider", file));
        }

        // Opening through a chooser lets the user pick among installed mail apps. When no app can
        // handle the intent, the toast below is shown instead.
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"),0);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the amortization schedule with the current bean, using the same extra key that
     * onCreate reads.
     */
    public void goSchedulePage(View view) {
        Intent intent = new Intent(this, LoanAmortizationDetailsActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    /**
     * Main calculation. It resets all working fields, reads the form, validates in stages, calls
     * LoanCalculationHelper, then shows results and turns on saving. Each validation failure shows
     * an error dialog and returns before calculationBean is replaced with a real result.
     */
    public void calculateEMI(View view) {
        // Zeroing first means a blank or unparsable input counts as 0 and no value from an earlier
        // run is carried over.
        this.loanAmount = 0;
        this.variableRate = 0;
        this.years = 0;
        this.months = 0;
        this.totalMonths = 0;
        this.extraPayment = 0;
        this.extraPaymentStartMonth = 0;
        this.extraPaymentEndMonth = 0;

        this.fixedRate = 0;
        this.fixedRateMonths = 0;
        this.fixedRateYears = 0;

        // A fresh TreeMap keeps part payments sorted by month, and a new instance stops earlier
        // rows from leaking in.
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

        partPaymentAmt = 0;
        partPaymentAmt2 = 0;
        partPaymentAmt3 = 0;
        partPaymentAmt4 = 0;
        partPaymentAmt5 = 0;
        partPaymentAmt6 = 0;
        partPaymentAmt7 = 0;
        partPaymentAmt8 = 0;
        partPaymentAmt9 = 0;
        partPaymentAmt10 = 0;

        calculationBean = new LoanCalculationBean();

        // Old results are hidden before validation, so a failed validation does not leave stale
        // figures on screen.
        this.initialCalculationView.setVisibility(View.GONE);
        this.variableCalculationView.setVisibility(View.GONE);
        this.combinedCalculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        persistenceView.setVisibility(View.GONE);

        extraPaymentCalculationView.setVisibility(View.GONE);

        if (StringUtils.isNotBlank(loanAmountEdit.getText())) {
            loanAmount = FormatUtils.parseDouble(loanAmountEdit.getText().toString());
        }
        // Rate inputs may hold decimals, so they skip the isNumeric check used for the month and
        // year fields.
        if (StringUtils.isNotBlank(intRateEdit.getText())) {
            variableRate = Double.parseDouble(intRateEdit.getText().toString());
        }
        // StringUtils.isNumeric accepts digits only, so input such as "2.5" or "-3" fails the
        // check and the value stays 0.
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

        if (StringUtils.isNotBlank(fixedRateEdit.getText())) {
            fixedRate = FormatUtils.parseDouble(fixedRateEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(fixedYearsEdit.getText()) && StringUtils.isNumeric(fixedYearsEdit.getText())) {
            fixedRateYears = Integer.parseInt(fixedYearsEdit.getText().toString());
        }
        if (StringUtils.isNotBlank(fixedMonthsEdit.getText()) && StringUtils.isNumeric(fixedMonthsEdit.getText())) {
            fixedRateMonths = Integer.parseInt(fixedMonthsEdit.getText().toString());
        }

        if (StringUtils.isNotBlank(partPaymentEdit.getText())) {
            partPaymentAmt = FormatUtils.parseDouble(partPaymentEdit.getText().toString());
        }
        if (StringUtils.isNotBlank(partPaymentMonthEdit.getText()) && StringUtils.isNumeric(partPaymentMonthEdit.getText())) {
            partPaymentMonth = Integer.parseInt(partPaymentMonthEdit.getText().toString());
        }

        // Rows 2 to 10 are read only while visible, so values left in a hidden row have no effect.
        if(partPaymentRowView2.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit2.getText())) {
                partPaymentAmt2 = FormatUtils.parseDouble(partPaymentEdit2.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit2.getText()) && StringUtils.isNumeric(partPaymentMonthEdit2.getText())) {
                partPaymentMonth2 = Integer.parseInt(partPaymentMonthEdit2.getText().toString());
            }
        }

        if(partPaymentRowView3.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit3.getText())) {
                partPaymentAmt3 = FormatUtils.parseDouble(partPaymentEdit3.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit3.getText()) && StringUtils.isNumeric(partPaymentMonthEdit3.getText())) {
                partPaymentMonth3 = Integer.parseInt(partPaymentMonthEdit3.getText().toString());
            }
        }

        if(partPaymentRowView4.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit4.getText())) {
                partPaymentAmt4 = FormatUtils.parseDouble(partPaymentEdit4.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit4.getText()) && StringUtils.isNumeric(partPaymentMonthEdit4.getText())) {
                partPaymentMonth4 = Integer.parseInt(partPaymentMonthEdit4.getText().toString());
            }
        }

        if(partPaymentRowView5.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit5.getText())) {
                partPaymentAmt5 = FormatUtils.parseDouble(partPaymentEdit5.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit5.getText()) && StringUtils.isNumeric(partPaymentMonthEdit5.getText())) {
                partPaymentMonth5 = Integer.parseInt(partPaymentMonthEdit5.getText().toString());
            }
        }

        if(partPaymentRowView6.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit6.getText())) {
                partPaymentAmt6 = FormatUtils.parseDouble(partPaymentEdit6.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit6.getText()) && StringUtils.isNumeric(partPaymentMonthEdit6.getText())) {
                partPaymentMonth6 = Integer.parseInt(partPaymentMonthEdit6.getText().toString());
            }
        }

        if(partPaymentRowView7.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit7.getText())) {
                partPaymentAmt7 = FormatUtils.parseDouble(partPaymentEdit7.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit7.getText()) && StringUtils.isNumeric(partPaymentMonthEdit7.getText())) {
                partPaymentMonth7 = Integer.parseInt(partPaymentMonthEdit7.getText().toString());
            }
        }
        if(partPaymentRowView8.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit8.getText())) {
                partPaymentAmt8 = FormatUtils.parseDouble(partPaymentEdit8.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit8.getText()) && StringUtils.isNumeric(partPaymentMonthEdit8.getText())) {
                partPaymentMonth8 = Integer.parseInt(partPaymentMonthEdit8.getText().toString());
            }
        }

        if(partPaymentRowView9.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit9.getText())) {
                partPaymentAmt9 = FormatUtils.parseDouble(partPaymentEdit9.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit9.getText()) && StringUtils.isNumeric(partPaymentMonthEdit9.getText())) {
                partPaymentMonth9 = Integer.parseInt(partPaymentMonthEdit9.getText().toString());
            }
        }

        if(partPaymentRowView10.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotBlank(partPaymentEdit10.getText())) {
                partPaymentAmt10 = FormatUtils.parseDouble(partPaymentEdit10.getText().toString());
            }
            if (StringUtils.isNotBlank(partPaymentMonthEdit10.getText()) && StringUtils.isNumeric(partPaymentMonthEdit10.getText())) {
                partPaymentMonth10 = Integer.parseInt(partPaymentMonthEdit10.getText().toString());
            }
        }

        // A pair is added only when both amount and month are positive. A month with no amount is
        // dropped, while an amount with no month is caught by the check further down.
        if (partPaymentAmt > 0 && partPaymentMonth > 0) {
            partPaymentMap.put(partPaymentMonth, partPaymentAmt);
        }
        if (partPaymentAmt2 > 0 && partPaymentMonth2 > 0) {
            partPaymentMap.put(partPaymentMonth2, partPaymentAmt2);
        }
        if (partPaymentAmt3 > 0 && partPaymentMonth3 > 0) {
            partPaymentMap.put(partPaymentMonth3, partPaymentAmt3);
        }
        if (partPaymentAmt4 > 0 && partPaymentMonth4 > 0) {
            partPaymentMap.put(partPaymentMonth4, partPaymentAmt4);
        }
        if (partPaymentAmt5 > 0 && partPaymentMonth5 > 0) {
            partPaymentMap.put(partPaymentMonth5, partPaymentAmt5);
        }
        if (partPaymentAmt6 > 0 && partPaymentMonth6 > 0) {
            partPaymentMap.put(partPaymentMonth6, partPaymentAmt6);
        }
        if (partPaymentAmt7 > 0 && partPaymentMonth7 > 0) {
            partPaymentMap.put(partPaymentMonth7, partPaymentAmt7);
        }
        if (partPaymentAmt8 > 0 && partPaymentMonth8 > 0) {
            partPaymentMap.put(partPaymentMonth8, partPaymentAmt8);
        }
        if (partPaymentAmt9 > 0 && partPaymentMonth9 > 0) {
            partPaymentMap.put(partPaymentMonth9, partPaymentAmt9);
        }
        if (partPaymentAmt10 > 0 && partPaymentMonth10 > 0) {
            partPaymentMap.put(partPaymentMonth10, partPaymentAmt10);
        }

        // Any selection other than the term option, including none, chooses a lower EMI.
        if (impactRadioGroup.getCheckedRadioButtonId() == R.id.termRadioButton) {
            reduceEmi = false;
        } else {
            reduceEmi = true;
        }

        // For example, 20 years with a 5-year fixed period gives totalMonths 240 and
        // fixedTotalMonths 60. The variable rate then applies from month 61.
        totalMonths = years * 12 + months;
        fixedTotalMonths = fixedRateYears * 12 + fixedRateMonths;

        // Extra-payment input is used only while its block is visible. When it is hidden, all
        // three extra-payment values are forced to 0 in the else branch.
        if (extraPaymentView == null || extraPaymentView.getVisibility() == View.VISIBLE) {
            // An extra amount needs a start month; without one the method stops here.
            if(extraPayment > 0 && extraPaymentStartMonth == 0) {
                ValidationHelper.createAndShowErrorDialog("Please input Extra Payment starting month value", this);
                extraPaymentStartMonthEdit.requestFocus();
                return;
            }

            // Works out the interval and end month. A one-off payment ends in its start month; for
            // example, start 25 gives end 25. A recurring payment ends at totalMonths when the
            // toggle is on, or at the typed end month otherwise.
            if (extraPayment > 0 && extraPaymentStartMonth > 0) {
                int checkedId = extraPaymentFrequencyTypeRadioGroup.getCheckedRadioButtonId();

                // One-off and monthly both mean one month between payments. For the periodic
                // option, extraPaymentFrequency is set from the spinner's current position, as
                // onItemSelected maps it.
                if (checkedId == R.id.oneOffRadio ||
                        checkedId == R.id.monthlyRadio) {
                    this.extraPaymentFrequency = 1;
                } else {
                    // Reuses the spinner listener so that spinner positions 0 to 3 become
                    // intervals 1, 3, 6 or 12 months in one place.
                    onItemSelected(frequencySpinner, frequencySpinner.getSelectedView(), frequencySpinner.getSelectedItemPosition(), frequencySpinner.getSelectedItemId());
                }

                if (checkedId == R.id.oneOffRadio) {
                    extraPaymentEndMonth = extraPaymentStartMonth;
                } else {
                    // The toggle's checked state means "until the end of the term", matching what
                    // showToggleButtonInfo shows.
                    if (loanTermOnOffToggleButton.isChecked()) {
                        extraPaymentEndMonth = totalMonths;
                    } else {
                        if (extraPaymentEndMonth == 0) {
                            ValidationHelper.createAndShowErrorDialog("Please input Extra Payment End month value", this);
                            extraPaymentEndMonthEdit.requestFocus();
                            return;
                        }
                    }
                }
            }
        } else {
            extraPayment = 0;
            extraPaymentStartMonth = 0;
            extraPaymentEndMonth = 0;
        }

        // Calculation needs a non-zero amount, term and fixed period. Zero rates are accepted and
        // only negative ones fail; for example, a fixed rate of 0 passes but -1 does not.
        if (this.loanAmount != 0 && this.totalMonths != 0 && !(this.variableRate < 0) && !(this.fixedRate < 0) && this.fixedTotalMonths != 0) {
            // The start month must be strictly before the end of the term; for example, with a
            // 240-month loan, a start of 240 is rejected and 239 is accepted.
            if(totalMonths <= extraPaymentStartMonth) {
                ValidationHelper.createAndShowErrorDialog("Extra Payment starting month can't be greater than mortgage term.", this);
                extraPaymentStartMonthEdit.requestFocus();
                return;
            }

            // With the extra-payment block visible, the same case is already stopped above.
            if(extraPayment > 0 && extraPaymentStartMonth <= 0) {
                extraPaymentStartMonthEdit.requestFocus();
                ValidationHelper.createAndShowErrorDialog("Please input start month value for extra payment.", this);
                return;
            }

            // An amount with no usable month in any visible row blocks the calculation, because
            // that pair was left out of the map.
            if ((partPaymentAmt > 0 && partPaymentMonth == 0) ||
                    (partPaymentAmt2 > 0 && partPaymentMonth2 == 0) ||
                    (partPaymentAmt3 > 0 && partPaymentMonth3 == 0) ||
                    (partPaymentAmt4 > 0 && partPaymentMonth4 == 0) ||
                    (partPaymentAmt5 > 0 && partPaymentMonth5 == 0) ||
                    (partPaymentAmt6 > 0 && partPaymentMonth6 == 0) ||
                    (partPaymentAmt7 > 0 && partPaymentMonth7 == 0) ||
                    (partPaymentAmt8 > 0 && partPaymentMonth8 == 0) ||
                    (partPaymentAmt9 > 0 && partPaymentMonth9 == 0) ||
                    (partPaymentAmt10 > 0 && partPaymentMonth10 == 0)) {
                ValidationHelper.createAndShowErrorDialog(this.getString(R.string.error_enter_partial_payment_month), this);
                return;
            }

            // The keyboard is hidden before the results are shown, so it does not cover them.
            closeKeyboard();

            // Every parsed value goes to the helper in one call. It returns a new bean that
            // replaces calculationBean and drives display, email, save and the chart and schedule
            // screens.
            calculationBean = LoanCalculationHelper.calculateLoanFixedVariableRateWithExtraAndPartialWithReducedEmi(loanAmount, variableRate,
                    totalMonths, fixedRate, fixedTotalMonths, extraPayment, extraPaymentStartMonth, extraPaymentEndMonth, extraPaymentFrequency,
                    partPaymentMap, reduceEmi);

            this.setResultValues();

            // Saving is allowed again only after a new result exists, because saveLoanCalculation
            // turns these off after each save.
            showHideLoanPersistenceButton.setEnabled(true);
            saveCalculationButton.setEnabled(true);

            // Each successful calculation increases a counter stored in the database. Failed
            // validations never reach this line.
            this.updateCalculateDoneCounterIntoDB();
        } else {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
        }
    }

    /**
     * Opens a dialog that works out a loan amount from a property value, fees and a down payment,
     * and writes it into the loan amount field. A radio group decides whether the five extra
     * values are amounts or percentages of the property value.
     */
    public void showCalculateAmountDialog(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.loan_dialog);
        dialog.setTitle(this.getString(R.string.calculate_loan_amount_dialog_title));

        Button dialogCancelButton = dialog.findViewById(R.id.dialogCancelButton);
        Button dialogCalculateButton = dialog.findViewById(R.id.dialogLoanAmtCalculate);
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

        // Only the labels change here. The amount-or-percent choice is read again when Calculate
        // is pressed.
        final RadioGroup radioDownPaymentRadioGroup = dialog.findViewById(R.id.radioDownPayment);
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

        //Calculate Button click handler
        dialogCalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank fields count as 0, as in calculateEMI.
                double propertyValue = 0.0, downPayment = 0.0, lenderFee = 0.0, brokerageFee = 0.0, homeInsurance = 0.0, stampDuty = 0.0;

                if (StringUtils.isNotBlank(propertyValueEditText.getText())) {
                    propertyValue = FormatUtils.parseDouble(propertyValueEditText.getText().toString());
                }
                if (StringUtils.isNotBlank(downPaymentAmountEditText.getText())) {
                    downPayment = FormatUtils.parseDouble(downPaymentAmountEditText.getText().toString());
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

                //Nothing entered: just close the dialog
                if(propertyValue == 0.0 && downPayment == 0.0 && lenderFee == 0.0 && brokerageFee == 0.0 && homeInsurance == 0.0 && stampDuty == 0.0) {
                    dialog.dismiss();
                    return;
                } else {
                    // Fees or a down payment make no sense without a property value, so the dialog
                    // stays open and focuses that field.
                    if(propertyValue <= 0.0 && (downPayment > 0.0 || lenderFee > 0.0 || brokerageFee > 0.0 || homeInsurance > 0.0 || stampDuty > 0.0)) {
                        Toast.makeText(LoanEmiFixedVariableRateAdvanceActivity.this, "Please enter property value", Toast.LENGTH_SHORT).show();
                        propertyValueEditText.requestFocus();
                        return;
                    }

                    String formatAmt = null;
                    // In amount mode the loan is property + fees - down payment; for example,
                    // 300000 + 1000 + 500 + 0 + 2000 - 60000 = 243500.
                    if (radioDownPaymentRadioGroup.getCheckedRadioButtonId() == R.id.downPaymentAmountRadio) {
                        formatAmt = FormatUtils.formatDouble(propertyValue + lenderFee + brokerageFee + homeInsurance + stampDuty - downPayment);
                    } else { //percentage
                        // In percent mode each fee and the down payment are percentages of the
                        // property value; for example, 200000 with 3% total fees and 20% down
                        // gives 200000 + 6000 - 40000 = 166000.
                        formatAmt = FormatUtils.formatDouble(propertyValue + propertyValue * (lenderFee + brokerageFee + homeInsurance + stampDuty)/100 - (downPayment * propertyValue)/100);
                    }
                    // The result is written to the loan amount field as formatted text;
                    // calculateEMI reads it back with FormatUtils.parseDouble.
                    loanAmountEdit.setText(formatAmt);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        // Widens the shown dialog to full screen width while its height follows the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the chart screen with the current bean under the same extra key used by the schedule
     * screen.
     */
    public void displayChart(View view) {
        Intent intent =  new Intent(this, LoanPieChartActivity.class);
        intent.putExtra("LoanCalculationBeanKey", calculationBean);
        startActivity(intent);
    }

    /**
     * Opens or closes the save panel. When the count of saved calculations has reached the
     * maximum, it shows a toast and the panel stays closed; for example, with a maximum of 20 and
     * 20 saved.
     */
    public void showHideLoanPersistenceView(View view) {
        if (savedLoanCount >= maxSavedLoanCount) {
            Toast.makeText(this, String.format("You have reached the max limit (%d) of saving mortgage calculations. Please delete some saved entries first", maxSavedLoanCount), Toast.LENGTH_SHORT).show();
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
     * Stores the current bean as JSON in the database with a required reference of at most 50
     * characters. On success it turns off the save actions, hides the panel and counts the save,
     * so the same result cannot be saved twice. A duplicate reference is reported from the
     * unique-constraint message.
     */
    public void saveLoanCalculation(View view) {
        String loanCalculationJson=null;
        String loanReference=null;
        try {
            ObjectMapper objMapper = new ObjectMapper();
            // The whole bean is serialized with Jackson, so every property of LoanCalculationBean
            // that Jackson can see ends up in the stored JSON.
            loanCalculationJson = objMapper.writeValueAsString(calculationBean);

            // This local variable hides the loanReference field. The field, which came from the
            // intent, is left unchanged for deleteLoanCalculation.
            loanReference = loanPersistenceReferenceEdit.getText().toString();
            if (StringUtils.isBlank(loanReference)) {
                ValidationHelper.createAndShowErrorDialog("Reference Can't be empty", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            if (loanReference.length() > 50) {
                ValidationHelper.createAndShowErrorDialog("Reference exceeds the maximum allowed length", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            closeKeyboard();

            LoanPersistenceBean loanPersistenceBean = new LoanPersistenceBean();
            loanPersistenceBean.setTotalMonths(this.totalMonths);
            // The principal is stored as a BigDecimal rounded half-up to four decimal places; for
            // example, 250000.0 is stored as 250000.0000.
            loanPersistenceBean.setPrincipalAmount(new BigDecimal(this.loanAmount).setScale(4,RoundingMode.HALF_UP));
            // Only the variable rate goes into the summary columns. The fixed rate and its period
            // exist only inside the JSON.
            loanPersistenceBean.setInterestRate(this.variableRate);
            loanPersistenceBean.setReferenceName(loanReference);
            loanPersistenceBean.setCalculationTypeCode("Loan_Fixed_Variable_Advanced_Rate");
            loanPersistenceBean.setLoanJsonData(loanCalculationJson);

            databaseOperation.open();
            long id;
            // finally closes the database even when the insert throws. The exception then goes on
            // to the catch blocks below.
            try {
                id = databaseOperation.saveLoanCalculation(loanPersistenceBean);
            } finally {
                databaseOperation.close();
            }
            if(id>0){
                Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();
            }
            // These lines run even when no positive id came back and no success toast was shown.
            this.saveCalculationButton.setEnabled(false);
            this.showHideLoanPersistenceButton.setEnabled(false);
            persistenceView.setVisibility(View.GONE);
            this.savedLoanCount = this.savedLoanCount + 1L;
        } catch (final SQLiteConstraintException exception) {
            // The message is checked against the unique-constraint text for the reference column,
            // so a duplicate name gets its own message and other constraint errors show the raw
            // message.
            if (exception.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name")) {
                Toast.makeText(this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error in Saving Mortgage, error:" + exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error in Saving Mortgage, error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the saved row named by the intent's reference. On success it leaves the screen
     * through onBackPressed, because the calculation shown no longer exists.
     */
    public void deleteLoanCalculation(View view) {
        databaseOperation.open();
        boolean result = databaseOperation.deleteLoanCalculation(loanReference);
        databaseOperation.close();
        if(result) {
            Toast.makeText(this, "Calculation deleted" , Toast.LENGTH_SHORT).show();
            this.onBackPressed();
        } else {
            Toast.makeText(this, "There is problem in deleting this calculation" , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the current bean. Fixed/variable or initial results fill the three result sections
     * with headers built from fixedTotalMonths and totalMonths. Other results use the single
     * results section. The extra-payment section is added when extra or part payments were used,
     * and the combined section and result buttons are always made visible.
     */
    private void setResultValues() {
        String headerText = null;

        if (calculationBean.isInitialCalculation() || calculationBean.isFixedVariableCalculation()) {
            this.initialRateHeaderTextValue = this.getString(R.string.withInitialRateHeader);
            // The header is formatted with the fixed period length; for example, a 60-month fixed
            // period is passed as "60".
            this.initialRateHeaderTextValue = String.format(this.initialRateHeaderTextValue,String.valueOf(this.fixedTotalMonths));
            this.initialRateResultHeaderText.setText(this.initialRateHeaderTextValue);

            this.variableRateHeaderTextValue = this.getString(R.string.withVariableRateHeader);
            // The variable period runs from the month after the fixed period to the end of the
            // term; for example, with 60 and 240 the arguments are "61" and "240".
            this.variableRateHeaderTextValue = String.format(this.variableRateHeaderTextValue,String.valueOf(this.fixedTotalMonths + 1),String.valueOf(this.totalMonths));
            this.variableRateResultHeaderText.setText(this.variableRateHeaderTextValue);
            this.combinedResultHeaderText.setText("Combined");

            this.fixedMonthlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getFixedRateEmi().doubleValue()));
            this.fixedYearlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getFixedRateYearlyPayment().doubleValue()));
            this.fixedTotalPrincipalPaidText.setText(FormatUtils.formatDouble(this.calculationBean.getFixedRatePrincipalPaid().doubleValue()));
            this.fixedTotalInterestText.setText(FormatUtils.formatDouble(this.calculationBean.getFixedRateTotalInterest().doubleValue()));

            this.variableMonthlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getVariableRateEmi().doubleValue()));
            this.variableYearlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getVariableRateYearlyPayment().doubleValue()));
            this.variableTotalInterestText.setText(FormatUtils.formatDouble(this.calculationBean.getVariableRateTotalInterest().doubleValue()));

            this.totalInterestText.setText(FormatUtils.formatDouble(this.calculationBean.getCombinedTotalInterest().doubleValue()));
            this.mortgageConstantText.setText(FormatUtils.formatDouble(this.calculationBean.getMortgageConstant().doubleValue()));
            this.totalPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getCombinedTotalPayment().doubleValue()));

            this.initialCalculationView.setVisibility(View.VISIBLE);
            this.combinedCalculationView.setVisibility(View.VISIBLE);
            this.variableCalculationView.setVisibility(View.VISIBLE);

            // A fixed/variable loan has two different monthly payments, so the single monthly and
            // yearly rows of the combined section are hidden.
            combinedMonthlyPaymentTableRow.setVisibility(View.GONE);
            combinedYearlyPaymentTableRow.setVisibility(View.GONE);
        } else {
            headerText = this.getString(R.string.results);
            this.combinedResultHeaderText.setText(headerText);

            this.monthlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getEmi().doubleValue()));
            this.yearlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getYearlyPayment().doubleValue()));
            this.totalInterestText.setText(FormatUtils.formatDouble(this.calculationBean.getTotalInterest().doubleValue()));
            this.mortgageConstantText.setText(FormatUtils.formatDouble(this.calculationBean.getMortgageConstant().doubleValue()));
            this.totalPaymentText.setText(FormatUtils.formatDouble(this.calculationBean.getTotalPayment().doubleValue()));

            combinedMonthlyPaymentTableRow.setVisibility(View.VISIBLE);
            combinedYearlyPaymentTableRow.setVisibility(View.VISIBLE);
        }

        // At least one of the two flags is true inside this block, so one of the three branches
        // below always sets headerText.
        if (calculationBean.isExtraPaymentCalculation() || calculationBean.isPartialPayments()) {

            // The reduced-EMI row is shown only when the bean says the EMI was reduced, and hidden
            // otherwise so an older value does not stay on screen.
            if(calculationBean.isReducedEmi()) {
                this.reducedEmiText.setText(FormatUtils.formatDouble(this.calculationBean.getReducedEmiAmount().doubleValue()));
                emiReducedResultRow.setVisibility(View.VISIBLE);
            } else {
                emiReducedResultRow.setVisibility(View.GONE);
            }

            if (calculationBean.isPartialPayments() && calculationBean.isExtraPaymentCalculation()) {
                this.totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(this.calculationBean.getTotalPaymentWithExtraAndPartialPayment().doubleValue()));
                headerText = this.getString(R.string.withExtraAndPartialHeader);
            } else if (calculationBean.isPartialPayments()){
                this.totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(this.calculationBean.getTotalPaymentWithPartialPayment().doubleValue()));
                headerText = this.getString(R.string.withPartialPaymentsHeader);
            } else if (calculationBean.isExtraPaymentCalculation()) {
                this.totalPaymentWithExtraPaymentsText.setText(FormatUtils.formatDouble(this.calculationBean.getTotalPaymentWithExtraPayment().doubleValue()));
                headerText = this.getString(R.string.withExtraPaymentsHeader);
            }
            this.totalInterestSavedText.setText(FormatUtils.formatDouble(this.calculationBean.getInterestSaved().doubleValue()));
            // The term reduction is shown as a month count followed by the word "Months".
            this.reducedLoanTermText.setText((this.calculationBean.getLoanTermReducedMonths()) + " Months");

            this.extraPaymentCalculationHeaderText.setText(headerText);

            this.extraPaymentCalculationView.setVisibility(View.VISIBLE);
        }

        combinedCalculationView.setVisibility(View.VISIBLE);
        resultButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies a saved bean's inputs into the working fields, so sendEmail, saveLoanCalculation and
     * setUIValues see the same values a fresh calculation would leave. The extra-payment fields
     * are copied only when the bean has extra payments; otherwise they keep their initial zeros.
     */
    private void setLoanParameters() {
        this.loanAmount = calculationBean.getPrincipalAmount().doubleValue();
        this.variableRate = calculationBean.getVariableRate();
        this.years = calculationBean.getYears();
        this.months = calculationBean.getMonths();
        this.totalMonths = calculationBean.getTotalMonths();

        this.fixedRate = calculationBean.getFixedRate();
        this.fixedTotalMonths = calculationBean.getFixedRateTotalMonths();
        this.fixedRateYears = calculationBean.getFixedRateYears();
        this.fixedRateMonths = calculationBean.getFixedRateMonths();

        this.partPaymentMap = calculationBean.getPartialPaymentsMap();
        this.reduceEmi = calculationBean.isReducedEmi();
        if (calculationBean.isExtraPaymentCalculation() ) {
            this.extraPayment = calculationBean.getExtraPaymentAmount().doubleValue();
            this.extraPaymentStartMonth = calculationBean.getExtraPaymentStartMonth();
            this.extraPaymentEndMonth =	calculationBean.getExtraPaymentEndMonth();
            this.extraPaymentFrequency = calculationBean.getExtraPaymentFrequency();
        }
    }

    /**
     * Writes the working fields back into the form for a saved calculation, and locks the controls
     * that define extra payments. setLoanParameters must run first. Part-payment rows are filled
     * one per map entry in iteration order, and remove buttons are hidden because the saved inputs
     * are read-only.
     */
    private void setUIValues() {
        this.loanAmountEdit.setText(String.valueOf(this.loanAmount));
        this.intRateEdit.setText(String.valueOf(this.variableRate));
        this.loanYearsEdit.setText(String.valueOf(this.years));
        this.loanMonthsEdit.setText(String.valueOf(this.months));

        this.fixedRateEdit.setText(String.valueOf(this.fixedRate));
        this.fixedYearsEdit.setText(String.valueOf(this.fixedRateYears));
        this.fixedMonthsEdit.setText(String.valueOf(this.fixedRateMonths));
        // No rows may be added while viewing a saved result.
        this.addRowButton.setEnabled(false);

        // count tracks the row to fill: the first entry goes into row 1, the second into row 2,
        // and so on up to ten. Entries beyond ten have no row.
        if (partPaymentMap != null && partPaymentMap.size() > 0) {
            int count = 1;
            for (Map.Entry<Integer, Double> entry : partPaymentMap.entrySet()) {
                if (count == 1) {
                    this.partPaymentMonthEdit.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView.setVisibility(View.VISIBLE);
                } else if (count == 2) {
                    this.partPaymentMonthEdit2.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit2.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView2.setVisibility(View.VISIBLE);
                    this.removeButton2.setVisibility(View.GONE);
                } else if (count == 3) {
                    this.partPaymentMonthEdit3.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit3.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView3.setVisibility(View.VISIBLE);
                    this.removeButton3.setVisibility(View.GONE);
                } else if (count == 4) {
                    this.partPaymentMonthEdit4.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit4.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView4.setVisibility(View.VISIBLE);
                    this.removeButton4.setVisibility(View.GONE);
                } else if (count == 5) {
                    this.partPaymentMonthEdit5.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit5.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView5.setVisibility(View.VISIBLE);
                    this.removeButton5.setVisibility(View.GONE);
                } else if (count == 6) {
                    this.partPaymentMonthEdit6.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit6.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView6.setVisibility(View.VISIBLE);
                    this.removeButton6.setVisibility(View.GONE);
                } else if (count == 7) {
                    this.partPaymentMonthEdit7.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit7.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView7.setVisibility(View.VISIBLE);
                    this.removeButton7.setVisibility(View.GONE);
                } else if (count == 8) {
                    this.partPaymentMonthEdit8.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit8.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView8.setVisibility(View.VISIBLE);
                    this.removeButton8.setVisibility(View.GONE);
                } else if (count == 9) {
                    this.partPaymentMonthEdit9.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit9.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView9.setVisibility(View.VISIBLE);
                    this.removeButton9.setVisibility(View.GONE);
                } else if (count == 10) {
                    this.partPaymentMonthEdit10.setText(String.valueOf(entry.getKey()));
                    partPaymentEdit10.setText(String.valueOf(entry.getValue()));
                    this.partPaymentRowView10.setVisibility(View.VISIBLE);
                    this.removeButton10.setVisibility(View.GONE);
                }
                count++;
            }
        }

        // Rebuilds the extra-payment layout from the saved months. When start equals end it is
        // one-off. An end month other than totalMonths means a typed end with the toggle off. An
        // end month equal to totalMonths means "until end of term" with the toggle on.
        if (calculationBean.isExtraPaymentCalculation()) {
            this.extraPaymentView.setVisibility(View.VISIBLE);

            extraPaymentEdit.setText(String.valueOf(calculationBean.getExtraPaymentAmount().doubleValue()));
            extraPaymentStartMonthEdit.setText(String.valueOf(this.extraPaymentStartMonth));

            if (this.extraPaymentStartMonth == this.extraPaymentEndMonth){
                this.extraPaymentEndMonthView.setVisibility(View.GONE);
                this.extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
                this.extraPaymentStartingMonthText.setText(this.getString(R.string.extraPaymentMonth));
                this.extraPaymentFrequencyTypeRadioGroup.check(this.extraPaymentFrequencyTypeRadioGroup.getChildAt(0).getId());
            } else if (this.extraPaymentEndMonth != this.totalMonths) {
                this.extraPaymentStartingMonthText.setText(this.getString(R.string.startingMonth));
                this.extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                this.extraPaymentEndMonthEdit.setVisibility(View.VISIBLE);
                this.extraPaymentEndMonthEdit.setText(String.valueOf(this.extraPaymentEndMonth));
                this.loanTermOnOffToggleButton.setChecked(false);
            } else if(this.extraPaymentEndMonth == this.totalMonths) {
                this.extraPaymentEndMonthView.setVisibility(View.VISIBLE);
                this.extraPaymentEndMonthEdit.setVisibility(View.GONE);
                this.loanTermOnOffToggleButton.setChecked(true);
            }

            // For a recurring payment, an interval of 1 or less selects the second radio child.
            // Otherwise the third child is selected and the spinner is set to 1, 2 or 3 for
            // intervals of 3, 6 or 12, the reverse of onItemSelected's mapping.
            if (this.extraPaymentStartMonth != this.extraPaymentEndMonth) {
                if (this.extraPaymentFrequency <= 1) {
                    this.extraPaymentFrequencyTypeRadioGroup.check(this.extraPaymentFrequencyTypeRadioGroup.getChildAt(1).getId());
                } else {
                    this.extraPaymentFrequencyTypeRadioGroup.check(this.extraPaymentFrequencyTypeRadioGroup.getChildAt(2).getId());
                    this.extraPaymentFrequencySpinnerRowView.setVisibility(View.VISIBLE);
                    if (this.extraPaymentFrequency == 3) {
                        frequencySpinner.setSelection(1);
                    } else if (this.extraPaymentFrequency == 6) {
                        frequencySpinner.setSelection(2);
                    } else if (this.extraPaymentFrequency == 12) {
                        frequencySpinner.setSelection(3);
                    }
                }
            }
            // These controls are turned off so that a saved calculation's extra-payment settings
            // cannot be changed.
            this.loanTermOnOffToggleButton.setEnabled(false);
            this.frequencySpinner.setEnabled(false);
            this.extraPaymentFrequencyTypeRadioGroup.setEnabled(false);
        } else {
            // Without saved extra payments the block is hidden and its header set to the show
            // text, matching what showHideExtraPaymentView would display.
            this.extraPaymentView.setVisibility(View.GONE);
            this.hideExtraPaymentHeaderText.setText(this.getString(R.string.show));
        }

        // Second radio child for a reduced EMI and first for a reduced term, matching how the
        // saved result was calculated.
        if (this.calculationBean.isReducedEmi()) {
            this.impactRadioGroup.check(this.impactRadioGroup.getChildAt(1).getId());
        } else {
            this.impactRadioGroup.check(this.impactRadioGroup.getChildAt(0).getId());
        }
    }

    /**
     * One-off layout: no end month, no spinner, and the start-month label set to the single-month
     * text. It also hides any old extra-payment results.
     */
    private void setDefaultSettingsForExtraPayments() {
        this.extraPaymentCalculationView.setVisibility(View.GONE);
        this.extraPaymentStartingMonthText.setText(this.getString(R.string.extraPaymentMonth));
        this.extraPaymentEndMonthView.setVisibility(View.GONE);
        this.extraPaymentFrequencySpinnerRowView.setVisibility(View.GONE);
        this.extraPaymentStartMonthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     * Opens the database for one count query and closes it again, as every database call in this
     * class does.
     */
    private long getTotalSavedLoanCalculations(){
        this.databaseOperation.open();
        long count = this.databaseOperation.getTotalSavedLoansCount();
        this.databaseOperation.close();
        return count;
    }

    /**
     * Raises the stored counter of completed calculations; calculateEMI calls it only after a
     * successful calculation.
     */
    private void updateCalculateDoneCounterIntoDB() {
        this.databaseOperation.open();
        this.databaseOperation.incrementCalculationCompletedCounter();
        this.databaseOperation.close();
    }

    private void populateTestData() {
        loanAmountEdit.setText("50000");

        loanYearsEdit.setText("12");

        fixedRateEdit.setText("2.9");
        fixedYearsEdit.setText("2");

        intRateEdit.setText("5.8");

        extraPaymentEdit.setText("1000");
        extraPaymentStartMonthEdit.setText("25");

        partPaymentEdit.setText("5000");
        partPaymentMonthEdit.setText("35");

        partPaymentEdit2.setText("2000");
        partPaymentMonthEdit2.setText("40");
    }

    private void populateTestData2() {
        loanAmountEdit.setText("250000");

        loanYearsEdit.setText("20");

        fixedRateEdit.setText("2.9");
        fixedYearsEdit.setText("5");

        intRateEdit.setText("2.0");

        extraPaymentEdit.setText("2500");
        extraPaymentStartMonthEdit.setText("50");

        partPaymentEdit.setText("2500");
        partPaymentMonthEdit.setText("10");

        partPaymentEdit2.setText("2000");
        partPaymentMonthEdit2.setText("40");

        impactRadioGroup.check(impactRadioGroup.getChildAt(1).getId());
    }

    private void closeKeyboard() {
        try {
            // getCurrentFocus returns null when no view has focus; the NullPointerException that
            // follows is swallowed by the catch.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            // No focused view: nothing to hide
        }
    }

    /**
     * Maps spinner positions to months between extra payments: 0 to 1, 1 to 3, 2 to 6 and 3 to 12.
     * Any other position leaves the value unchanged. setUIValues uses the reverse mapping to
     * restore the spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        if (pos == 0) {
            this.extraPaymentFrequency = 1;
        } else if (pos == 1) {
            this.extraPaymentFrequency = 3;
        } else if (pos == 2) {
            this.extraPaymentFrequency = 6;
        } else if (pos == 3) {
            this.extraPaymentFrequency = 12;
        }
    }

    /**
     * With no spinner selection the interval falls back to monthly.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        this.extraPaymentFrequency = 1;
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed after it resumes, so it runs
        // only while the screen is active.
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
        // Hides any keyboard left open when the user returns to the screen.
        closeKeyboard();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
