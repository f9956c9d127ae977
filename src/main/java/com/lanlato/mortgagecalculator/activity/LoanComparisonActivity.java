/*
 * Lets a user enter two mortgages side by side (amount, yearly rate, years and months), computes
 * both through LoanCalculationHelper, and shows five result figures for each, with drill-downs, an
 * email export, saving and deleting. onCreate runs in one of two modes. If the launching intent
 * carries a LoanComparisonBean, a saved comparison is reopened: the fields and results are filled
 * from it, the editing buttons are disabled and the delete panel is shown. Otherwise the result
 * and delete panels start hidden. compareLoan stores the parsed inputs in fields and replaces
 * comparisonBean, calculationBean1 and calculationBean2, which the schedule, chart, email and save
 * handlers then read, so those handlers rely on a comparison having run or been loaded first. Each
 * database access opens DatabaseOperation, makes one call, then closes it.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.lanlato.mortgagecalculator.bean.LoanComparisonBean;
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
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class LoanComparisonActivity extends AppCompatActivity {

    private static final String EMPTY = "";
    private static final String TAG = "LoanComparisonActivity";

    /**
     * Banner ad view, which the lifecycle overrides at the end of the class pause, resume and
     * destroy.
     */
    private AdView mAdView;

    private EditText loanAmountEdit1;
    private EditText loanAmountEdit2;

    /**
     * Parsed inputs for loan 1 and loan 2. compareLoan zeroes them before every run, and
     * setLoanParameters fills them from the beans when a saved comparison is loaded; the email
     * body and the save record read them.
     */
    private double loanAmount1;
    private double loanAmount2;

    private double rate;
    private double rate2;

    private int years;
    private int years2;

    private int months;
    private int months2;

    /**
     * Loan term in months, derived as years * 12 + months; for example 12 years and 5 months gives
     * 149.
     */
    private int totalMonths;
    private int totalMonths2;

    private EditText intRateEdit;
    private EditText loanYearsEdit;

    private EditText intRateEdit2;
    private EditText loanYearsEdit2;

    private EditText loanMonthsEdit;
    private EditText loanMonthsEdit2;

    private TextView monthlyPaymentText;
    private TextView yearlyPaymentText;
    private TextView totalPaymentText;
    private TextView totalInterestText;
    private TextView mortgageConstantText;

    private TextView monthlyPaymentText2;
    private TextView yearlyPaymentText2;
    private TextView totalPaymentText2;
    private TextView totalInterestText2;
    private TextView mortgageConstantText2;

    private String userCurrency;

    /**
     * Either deserialized from the launching intent or produced by the last successful
     * compareLoan; it is serialized to JSON on save and handed whole to the chart screen.
     */
    private LoanComparisonBean comparisonBean;

    /**
     * The two halves of comparisonBean, kept separately because result display, the schedule
     * screens and CSV export each work on one loan.
     */
    private LoanCalculationBean calculationBean1;
    private LoanCalculationBean calculationBean2;

    private Button compareLoanButton;
    private Button resetButton;
    private Button showHideLoanPersistenceButton;

    private Button saveCalculationButton;
    private EditText loanPersistenceReferenceEdit;

    /**
     * Panel holding the reference field and the save button; every start hides it, and
     * showHideLoanPersistenceView toggles it.
     */
    private View persistenceView;

    /**
     * Key of the reopened saved comparison, taken from the intent extra and passed to the database
     * by deleteLoanCalculation.
     */
    private String loanReference;
    private View calculationView;
    private View resultButtonView;
    private View deleteView;

    private DatabaseOperation databaseOperation;

    /**
     * Read from the database once at creation and then incremented locally after each save instead
     * of being re-queried; showHideLoanPersistenceView compares it with maxSavedLoanCount.
     */
    private long savedLoanCount;
    private int maxSavedLoanCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_comparison_activity);

        // The support action bar can be absent depending on the theme, hence the null check before
        // setting the title.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Mortgage Comparison");
        }

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        // The helper must exist before the count query on the next line, which opens and closes
        // it.
        databaseOperation = new DatabaseOperation(this);
        savedLoanCount = getTotalSavedLoanCalculations();
        maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

        Bundle extras = getIntent().getExtras();
        // Currency and saved-loan reference come from the launching intent's extras; the reference
        // is only meaningful when a saved comparison is being reopened.
        this.userCurrency = extras.getString("User_Currency");
        this.loanReference = extras.getString("User_Loan_Reference");

        // Null when starting a fresh comparison; a non-null value selects the saved-view branch
        // further down.
        this.comparisonBean = (LoanComparisonBean) getIntent().getSerializableExtra("LoanComparisonBeanKey");

        this.loanAmountEdit1 = findViewById(R.id.loanAmountEdit1);
        this.loanAmountEdit2 = findViewById(R.id.loanAmountEdit2);
        // Only the amount fields get the number watcher, and compareLoan parses them through
        // FormatUtils.parseDouble rather than Double.parseDouble, so their text may carry the
        // watcher's formatting.
        loanAmountEdit1.addTextChangedListener(new NumberTextWatcher(loanAmountEdit1));
        loanAmountEdit2.addTextChangedListener(new NumberTextWatcher(loanAmountEdit2));

        intRateEdit = findViewById(R.id.intRateEdit1);
        loanYearsEdit = findViewById(R.id.loanYearsEdit1);

        intRateEdit2 = findViewById(R.id.intRateEdit2);
        loanYearsEdit2 = findViewById(R.id.loanYearsEdit2);

        loanMonthsEdit = findViewById(R.id.loanMonthEdit1);
        loanMonthsEdit2 = findViewById(R.id.loanMonthEdit2);

        loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

        monthlyPaymentText = findViewById(R.id.monthlyPmt1);
        yearlyPaymentText = findViewById(R.id.yearlyPmt1);
        totalPaymentText = findViewById(R.id.totalPmt1);
        totalInterestText = findViewById(R.id.totalInt1);
        mortgageConstantText = findViewById(R.id.mortgageConstant1);

        monthlyPaymentText2 = findViewById(R.id.monthlyPmt2);
        yearlyPaymentText2 = findViewById(R.id.yearlyPmt2);
        totalPaymentText2 = findViewById(R.id.totalPmt2);
        totalInterestText2 = findViewById(R.id.totalInt2);
        mortgageConstantText2 = findViewById(R.id.mortgageConstant2);

        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);

        persistenceView = findViewById(R.id.persistenceView);
        deleteView = findViewById(R.id.deleteView);

        resetButton = findViewById(R.id.resetButton);
        compareLoanButton = findViewById(R.id.compareLoanButton);

        saveCalculationButton = findViewById(R.id.saveCalculationButton);
        showHideLoanPersistenceButton =  findViewById(R.id.showHideLoanPersistenceButton);

        // When loan 1's field loses focus and loan 2's matching field is still blank, the value is
        // copied across, so only differing values need typing; for example entering 50000 for
        // amount 1 and moving on fills 50000 for amount 2. The same rule is applied to years and
        // months below, but not to the rate.
        loanAmountEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if(StringUtils.isBlank(loanAmountEdit2.getText().toString())) {
                        loanAmountEdit2.setText(loanAmountEdit1.getText().toString());
                    }
                }
            }
        });

        loanYearsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if(StringUtils.isBlank(loanYearsEdit2.getText().toString())) {
                        loanYearsEdit2.setText(loanYearsEdit.getText().toString());
                    }
                }
            }
        });

        loanMonthsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if(StringUtils.isBlank(loanMonthsEdit2.getText().toString())) {
                        loanMonthsEdit2.setText(loanMonthsEdit.getText().toString());
                    }
                }
            }
        });

        // The Done or Next key on the reference field saves just as the save button does; the null
        // view is fine because saveLoanCalculation never reads its argument. Returning false lets
        // the keyboard's default handling of the action run as well.
        loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    saveLoanCalculation(null);
                    handled = false;
                }
                return handled;
            }
        });

        // Order matters: setLoanParameters fills the beans and numeric fields from comparisonBean,
        // setUIValues writes those fields into the inputs, and setResultValues reads the beans.
        // The buttons are then disabled so the saved comparison can be viewed and deleted but not
        // recomputed or saved again.
        if(this.comparisonBean != null) {

            setLoanParameters();
            setUIValues();
            setResultValues();

            deleteView.setVisibility(View.VISIBLE);
            compareLoanButton.setEnabled(false);
            resetButton.setEnabled(false);
            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);

        } else {

            // Fresh comparison: results and delete controls stay hidden until compareLoan
            // succeeds.
            calculationView.setVisibility(View.GONE);
            resultButtonView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);

            loanAmountEdit1.requestFocus();

        }

        // The save panel starts hidden in both modes and opens only through
        // showHideLoanPersistenceView.
        persistenceView.setVisibility(View.GONE);

    }

    /**
     * Clears all eight inputs and hides the result, save and delete panels; the beans and parsed
     * numeric fields keep their last values until the next compareLoan replaces them.
     */
    public void reset(View view) {
        this.loanAmountEdit1.setText(EMPTY);
        this.loanAmountEdit2.setText(EMPTY);

        this.intRateEdit.setText(EMPTY);
        this.loanYearsEdit.setText(EMPTY);

        this.intRateEdit2.setText(EMPTY);
        this.loanYearsEdit2.setText(EMPTY);

        this.loanMonthsEdit.setText(EMPTY);
        this.loanMonthsEdit2.setText(EMPTY);

        this.calculationView.setVisibility(View.GONE);
        this.resultButtonView.setVisibility(View.GONE);

        this.persistenceView.setVisibility(View.GONE);
        this.deleteView.setVisibility(View.GONE);

        this.loanAmountEdit1.requestFocus();
    }

    /**
     * Opens the amortization screen for loan 1; calculateSchedule2 below does the same for loan 2,
     * and both pass a single-loan bean under the same extra key.
     */
    public void calculateSchedule(View view) {

        Intent nextScreen = new Intent(this, LoanAmortizationDetailsActivity.class);
        nextScreen.putExtra("LoanCalculationBeanKey" ,this.calculationBean1);

        startActivity(nextScreen);
    }

    public void calculateSchedule2(View view) {

        Intent nextScreen = new Intent(this, LoanAmortizationDetailsActivity.class);
        nextScreen.putExtra("LoanCalculationBeanKey" ,this.calculationBean2);

        startActivity(nextScreen);
    }

    public void displayChart(View view) {

        // The chart screen receives the whole comparison rather than one loan.
        Intent nextScreen = new Intent(this, LoanPieChartActivity.class);
        nextScreen.putExtra("LoanComparisonBeanKey" ,this.comparisonBean);

        startActivity(nextScreen);
    }

    /**
     * Writes one CSV per loan into the "mortgageCalculator" folder under the app's files
     * directory, builds a text body with the inputs and side-by-side results, and offers the
     * message through a chooser.
     */
    public void sendEmail(View view) {

        String[] recipients = new String[]{EMPTY};
        String[] ccRecipients = new String[]{EMPTY};

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        String filePath = getApplicationContext().getFilesDir().getPath() + "/" + "mortgageCalculator";

        File file1 = CsvFileGeneratorHelper.generateCsvFile(filePath, "mortgage_amortization.csv", this.calculationBean1);
        File file2 = CsvFileGeneratorHelper.generateCsvFile(filePath, "mortgage_amortization_2.csv", this.calculationBean2);

        // Inputs are appended as raw double and int text, while results below pass through
        // FormatUtils.formatDouble.
        StringBuilder body = new StringBuilder(" Mortgage Amount 1: " + loanAmount1);
        body.append("\n Mortgage Amount 2: " + loanAmount2);

        body.append("\n Mortgage Term 1:\tYears: " + years + "\t Months: " + months);
        body.append("\n Mortgage Term 2:\tYears: " + years2 + "\t Months: " + months2);

        body.append("\n Rate(yearly) 1: " + rate);
        body.append("\n Rate(yearly) 2: " + rate2);

        body.append("\n\n Results \t Mortgage 1 \t\t   Mortgage 2");

        body.append("\n\n Monthly Payment: \t" + FormatUtils.formatDouble(this.calculationBean1.getEmi().doubleValue()) + "\t\t  "
                + FormatUtils.formatDouble(this.calculationBean2.getEmi().doubleValue()) );

        body.append("\n Yearly Payment: \t" + FormatUtils.formatDouble(this.calculationBean1.getYearlyPayment().doubleValue()) + "\t\t  "
                + FormatUtils.formatDouble(this.calculationBean2.getYearlyPayment().doubleValue()));

        body.append("\n Total Payment: \t" + FormatUtils.formatDouble(this.calculationBean1.getTotalPayment().doubleValue()) + "\t\t  "
                + FormatUtils.formatDouble(this.calculationBean2.getTotalPayment().doubleValue()));

        body.append("\n Total Interest: \t" + FormatUtils.formatDouble(this.calculationBean1.getTotalInterest().doubleValue()) + "\t\t  "
                + FormatUtils.formatDouble(this.calculationBean2.getTotalInterest().doubleValue()));

        body.append("\n Mortgage Constant: \t" + FormatUtils.formatDouble(this.calculationBean1.getMortgageConstant().doubleValue()) + "\t\t  "
                + FormatUtils.formatDouble(this.calculationBean2.getMortgageConstant().doubleValue()));

        body.append("\n\nCalculations provided by Brightfield Labs");
        body.append("\n\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");

        // Recipient and CC arrays hold only empty strings, so the user fills the addresses in the
        // chosen mail app.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        emailIntent.putExtra(Intent.EXTRA_CC, ccRecipients);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mortgages Comparison");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());

        ArrayList<Uri> uris = new ArrayList<Uri>();

        // Each file is attached only if it exists and is readable; if neither is, the list stays
        // empty and the message carries the body alone. FileProvider.getUriForFile throws
        // IllegalArgumentException unless the authority and this folder are declared in the app's
        // provider configuration.
        if (file1.exists() && file1.canRead()) {
            Uri attachmentUri = FileProvider.getUriForFile(
                    this,
                    "com.lanlato.mortgagecalculator.activity.provider",
                    file1);
            uris.add(attachmentUri);
        }

        if (file2.exists() && file2.canRead()) {
            Uri attachmentUri = FileProvider.getUriForFile(
                    this,
                    "com.lanlato.mortgagecalculator.activity.provider",
                    file2);
            uris.add(attachmentUri);
        }

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // With no matching activity the chooser start throws ActivityNotFoundException, which is
        // turned into a toast.
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Zeroing every input first makes a blank field count as zero instead of keeping the previous
     * run's value, and the results stay hidden unless this run succeeds.
     */
    public void compareLoan(View view) {

        this.loanAmount1 = 0D;
        this.loanAmount2 = 0D;
        this.rate = 0D;
        this.rate2 = 0D;
        this.years = 0;
        this.years2 = 0;
        this.months = 0;
        this.months2 = 0;

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        try{

            // Blank fields are skipped. Years and months must also pass isNumeric, so "1.5" or
            // "-2" leaves them at zero instead of throwing, while a non-number rate makes
            // Double.parseDouble throw. A digit string too large for an int still passes isNumeric
            // and makes parseInt throw.
            if(StringUtils.isNotBlank(loanAmountEdit1.getText())) {
                this.loanAmount1 = FormatUtils.parseDouble(loanAmountEdit1.getText().toString());
            }

            if(StringUtils.isNotBlank(loanAmountEdit2.getText())) {
                this.loanAmount2 = FormatUtils.parseDouble(loanAmountEdit2.getText().toString());
            }

            if(StringUtils.isNotBlank(intRateEdit.getText())) {
                this.rate = Double.parseDouble(intRateEdit.getText().toString());
            }

            if(StringUtils.isNotBlank(loanYearsEdit.getText()) && StringUtils.isNumeric(loanYearsEdit.getText())) {
                this.years = Integer.parseInt(loanYearsEdit.getText().toString());
            }

            if(StringUtils.isNotBlank(loanMonthsEdit.getText()) && StringUtils.isNumeric(loanMonthsEdit.getText())) {
                this.months = Integer.parseInt(loanMonthsEdit.getText().toString());
            }

            if(StringUtils.isNotBlank(intRateEdit2.getText())) {
                this.rate2 = Double.parseDouble(intRateEdit2.getText().toString());
            }

            if(StringUtils.isNotBlank(loanYearsEdit2.getText()) && StringUtils.isNumeric(loanYearsEdit2.getText())) {
                this.years2 = Integer.parseInt(loanYearsEdit2.getText().toString());
            }

            if(StringUtils.isNotBlank(loanMonthsEdit2.getText()) && StringUtils.isNumeric(loanMonthsEdit2.getText())) {
                this.months2 = Integer.parseInt(loanMonthsEdit2.getText().toString());
            }

        } catch(Exception e) {
            Toast.makeText(LoanComparisonActivity.this, "Error in parsing input data, please check", Toast.LENGTH_SHORT).show();
            return;
        }

        // For example 10 years and 5 months gives 125 months; a blank years field with 7 months
        // gives 7.
        this.totalMonths = (years * 12) + months;
        this.totalMonths2 = (years2 * 12) + months2;

        // Only loan 1's amount and both terms are required; loan 2's amount and either rate may be
        // zero. The int month counts are widened to double for the comparison.
        if(loanAmount1 == 0.0D || totalMonths == 0.0D || totalMonths2 == 0.0D) {
            ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
            loanAmountEdit1.requestFocus();
            return;
        }

        closeKeyboard();

        // The helper returns both calculations in one bean, and its halves are cached for display
        // and the per-loan actions.
        comparisonBean = LoanCalculationHelper.calculateLoanComparison(
                loanAmount1, rate, totalMonths, loanAmount2, rate2, totalMonths2);

        this.calculationBean1 = comparisonBean.getLoanCalculation1();
        this.calculationBean2 = comparisonBean.getLoanCalculation2();

        setResultValues();
        // Enabling both buttons here re-allows saving after a previous save disabled them.
        this.showHideLoanPersistenceButton.setEnabled(true);
        this.saveCalculationButton.setEnabled(true);

        // Each successful comparison bumps a counter stored in the database.
        updateCalculateDoneCounterIntoDB();
    }

    public void showHideLoanPersistenceView(View view) {

        // The limit is checked before toggling, so once savedLoanCount reaches maxSavedLoanCount
        // the panel cannot be opened until the activity is recreated with a lower count.
        if(savedLoanCount >= maxSavedLoanCount) {
            Toast.makeText(LoanComparisonActivity.this,
                    String.format("You have reached the max limit (%d) of saving mortgage calculations. Please delete some saved entries first", maxSavedLoanCount),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if(this.persistenceView.getVisibility() == View.GONE) {
            this.persistenceView.setVisibility(View.VISIBLE);
            loanPersistenceReferenceEdit.requestFocus();
        } else {
            this.persistenceView.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes comparisonBean with Jackson before the reference is checked, so a serialization
     * failure reaches the generic catch. The reference must be non-blank and at most 50
     * characters.
     */
    public void saveLoanCalculation(View view) {

        try {

            ObjectMapper mapper = new ObjectMapper();
            String loanDataJson = mapper.writeValueAsString(this.comparisonBean);

            String loanPersistenceReference = loanPersistenceReferenceEdit.getText().toString();

            if(StringUtils.isBlank(loanPersistenceReference)) {
                ValidationHelper.createAndShowErrorDialog("Reference Can't be empty", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            if(loanPersistenceReference.length() > 50) {
                ValidationHelper.createAndShowErrorDialog("Reference exceeds the maximum allowed length", this);
                loanPersistenceReferenceEdit.requestFocus();
                return;
            }

            closeKeyboard();

            // Summary columns come from loan 1 only: its term, its rate and its amount rounded
            // HALF_UP to 4 decimals, for example 50000.0 becomes 50000.0000. The full two-loan
            // data lives in the JSON, and "Loan_Comparison" marks the record type.
            LoanPersistenceBean loanPersistenceBean = new LoanPersistenceBean();
            loanPersistenceBean.setTotalMonths(totalMonths);
            loanPersistenceBean.setPrincipalAmount(new BigDecimal(loanAmount1).setScale(4, RoundingMode.HALF_UP));
            loanPersistenceBean.setInterestRate(rate);
            loanPersistenceBean.setReferenceName(loanPersistenceReference);
            loanPersistenceBean.setCalculationTypeCode("Loan_Comparison");
            loanPersistenceBean.setLoanJsonData(loanDataJson);

            // The finally block closes the database even when the insert throws; the exception
            // still reaches the catches below.
            databaseOperation.open();
            long rowId;
            try {
                rowId = databaseOperation.saveLoanCalculation(loanPersistenceBean);
            } finally {
                databaseOperation.close();
            }

            // The success toast depends on rowId being positive, while closing the panel,
            // disabling the buttons and incrementing the count happen for any returned rowId as
            // long as nothing was thrown.
            if(rowId > 0) {
                Toast.makeText(LoanComparisonActivity.this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();
            }

            saveCalculationButton.setEnabled(false);
            showHideLoanPersistenceButton.setEnabled(false);
            persistenceView.setVisibility(View.GONE);
            savedLoanCount += 1L;
        } catch (SQLiteConstraintException ex) {

            // A duplicate reference name is recognised by the SQLite message prefix for the unique
            // constraint and reported in plain words; any other constraint failure shows the raw
            // message.
            if(ex.getMessage().startsWith("UNIQUE constraint failed: Loan.Reference_Name")) {
                Toast.makeText(LoanComparisonActivity.this, "Error: Mortgage Reference already exist.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoanComparisonActivity.this, "Error in Saving Mortgage, error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(LoanComparisonActivity.this, "Error in Saving Mortgage, error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the record named by the intent's reference and, on success, leaves the screen
     * through onBackPressed; the delete panel is shown only in the saved-view mode.
     */
    public void deleteLoanCalculation(View view) {

        databaseOperation.open();
        boolean deleted = databaseOperation.deleteLoanCalculation(this.loanReference);
        databaseOperation.close();

        if(deleted) {
            Toast.makeText(LoanComparisonActivity.this, "Calculation deleted", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            Toast.makeText(LoanComparisonActivity.this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the five formatted figures for each loan and reveals the result panels; both beans
     * must already be set, by compareLoan or setLoanParameters.
     */
    private void setResultValues() {

        this.monthlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean1.getEmi().doubleValue()));
        this.yearlyPaymentText.setText(FormatUtils.formatDouble(this.calculationBean1.getYearlyPayment().doubleValue()));
        this.totalPaymentText.setText(FormatUtils.formatDouble(this.calculationBean1.getTotalPayment().doubleValue()));
        this.totalInterestText.setText(FormatUtils.formatDouble(this.calculationBean1.getTotalInterest().doubleValue()));
        this.mortgageConstantText.setText(FormatUtils.formatDouble(this.calculationBean1.getMortgageConstant().doubleValue()));

        this.monthlyPaymentText2.setText(FormatUtils.formatDouble(this.calculationBean2.getEmi().doubleValue()));
        this.yearlyPaymentText2.setText(FormatUtils.formatDouble(this.calculationBean2.getYearlyPayment().doubleValue()));
        this.totalPaymentText2.setText(FormatUtils.formatDouble(this.calculationBean2.getTotalPayment().doubleValue()));
        this.totalInterestText2.setText(FormatUtils.formatDouble(this.calculationBean2.getTotalInterest().doubleValue()));
        this.mortgageConstantText2.setText(FormatUtils.formatDouble(this.calculationBean2.getMortgageConstant().doubleValue()));

        calculationView.setVisibility(View.VISIBLE);
        resultButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the inputs back out of the saved beans; totalMonths is read from each bean rather
     * than recomputed from years and months.
     */
    private void setLoanParameters() {

        this.calculationBean1 = comparisonBean.getLoanCalculation1();
        this.calculationBean2 = comparisonBean.getLoanCalculation2();

        this.loanAmount1 = this.calculationBean1.getPrincipalAmount().doubleValue();
        this.rate = calculationBean1.getInterestRate();
        this.years = calculationBean1.getYears();
        this.months = calculationBean1.getMonths();
        this.totalMonths = calculationBean1.getTotalMonths();

        this.loanAmount2 = this.calculationBean2.getPrincipalAmount().doubleValue();
        this.rate2 = calculationBean2.getInterestRate();
        this.years2 = calculationBean2.getYears();
        this.months2 = calculationBean2.getMonths();
        this.totalMonths2 = calculationBean2.getTotalMonths();

    }

    private void setUIValues() {

        // String.valueOf gives plain Java text, for example "50000.0" for the amount and "12" for
        // years, which compareLoan can parse again.
        this.loanAmountEdit1.setText(String.valueOf(loanAmount1));
        this.intRateEdit.setText(String.valueOf(rate));
        this.loanYearsEdit.setText(String.valueOf(years));
        this.loanMonthsEdit.setText(String.valueOf(months));

        this.loanAmountEdit2.setText(String.valueOf(loanAmount2));
        this.intRateEdit2.setText(String.valueOf(rate2));
        this.loanYearsEdit2.setText(String.valueOf(years2));
        this.loanMonthsEdit2.setText(String.valueOf(months2));
    }

    /**
     * Called from onCreate once databaseOperation exists; the result seeds savedLoanCount.
     */
    private long getTotalSavedLoanCalculations() {

        databaseOperation.open();
        long totalSavedCalculations = databaseOperation.getTotalSavedLoansCount();
        databaseOperation.close();

        return totalSavedCalculations;
    }

    private void updateCalculateDoneCounterIntoDB() {
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    /**
     * Sample inputs: loan 1 is 50000 at 5.8% over 12 years 5 months (149 months), loan 2 is 50000
     * at 5.0% over 10 years 5 months (125 months).
     */
    private void populateTestData() {

        this.loanAmountEdit1.setText("50000");
        this.loanAmountEdit2.setText("50000");

        this.loanYearsEdit.setText("12");
        this.intRateEdit.setText("5.8");

        this.loanYearsEdit2.setText("10");
        this.intRateEdit2.setText("5.0");

        this.loanMonthsEdit.setText("5");
        this.loanMonthsEdit2.setText("5");

    }

    private void closeKeyboard() {
        // hide keyboard
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus, and the resulting exception
            // just ends the attempt.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            // failures while hiding the keyboard are ignored
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass call here, while onResume resumes it after the
        // superclass call.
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
        // Releases the ad view's resources before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
