/*
 * Takes a loan amount, a yearly interest rate and a monthly repayment, works out how long
 * repayment takes, and shows the monthly, yearly, total and interest figures. onCreate picks one
 * of two modes. If the intent carries a LoanCalculationBean, the screen shows that saved
 * calculation with input buttons disabled and offers delete. Otherwise it waits for input.
 * calculateRepayment fills calculationBean, which setResultValues, sendEmail, goSchedulePage,
 * displayChart and saveLoanCalculation all read, so a calculation must be done or loaded before
 * those run. Every database call here opens DatabaseOperation and closes it straight after, and
 * savedLoanCount plus maxSavedLoanCount gate the save panel.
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
import com.lanlato.mortgagecalculator.helper.CreditCardCalculationHelper;
import com.lanlato.mortgagecalculator.helper.CsvFileGeneratorHelper;
import com.lanlato.mortgagecalculator.utils.FormatUtils;
import com.lanlato.mortgagecalculator.utils.NumberTextWatcher;
import com.lanlato.mortgagecalculator.utils.ValidationHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * Button handlers take a View argument and are wired from the layout; they all share the fields
 * below as screen state.
 */
public class LoanRepaymentCalculatorActivity extends AppCompatActivity {

	private DatabaseOperation databaseOperation;

	/**
	 * Reference of the saved calculation being viewed, read from the intent; deleteLoanCalculation
	 * deletes by this value.
	 */
	private String loanReference;

	/**
	 * Count of saved calculations read from the database in onCreate, plus one for each save made
	 * on this screen; showHideLoanPersistenceView compares it with maxSavedLoanCount.
	 */
	private long savedLoanCount;
	
	private static final String TAG = "LoanRepaymentCalculator";
	
	private static final String EMPTY = "";
	
	/**
	 * Result of the last calculation, or the bean passed in the intent; reset sets it to null.
	 */
	private LoanCalculationBean calculationBean;
	
	private EditText loanAmountEdit, monthlyRepaymentAmountEdit, rateEdit, loanPersistenceReferenceEdit;
	
	/**
	 * loanAmount, rate and monthlyRepaymentAmount are set either by calculateRepayment from the
	 * inputs or by setLoanParameters from a loaded bean; sendEmail prints them and
	 * saveLoanCalculation stores rate.
	 */
	private double loanAmount;
	
	private double rate;
	
	private String userCurrency;
	
	private double monthlyRepaymentAmount;
	
	private BigDecimal emi;
	
	private int years, months, totalMonths;
	
	private TextView monthlyPaymentText, yearlyPaymentText, totalPaymentText, totalInterestText, resultHeadingValueText;
	
	/**
	 * Set by setResultValues and reused by sendEmail for the pay-off time line.
	 */
	private String repaymentTotalTimeFormatted;
	
	private View calculationView, resultButtonView, persistenceView, deleteView;
	
	private Button calculateButton, resetButton, saveCalculationButton, showHideLoanPersistenceButton;
	
	// A MAX Limit to save calculations
	private int maxSavedLoanCount;
	
	/**
	 * getFormattedTime makes these singular by replacing the words "Years" and "Months", so
	 * rewording them breaks that step.
	 */
	private static final String MORTGAGE_REPAYMENT_YEARS_MONTHS = "%d Years and %d Months";
	
	private static final String MORTGAGE_REPAYMENT_MONTHS = "%d Months";
	
	private AdView mAdView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loan_repayment_activity);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("Mortgage Repayment Calculator");
		}
		// Load google AD
		mAdView = findViewById(R.id.adView);
		final AdRequest adRequest = AdRequestHelper.buildAdRequest();
		mAdView.loadAd(adRequest);

		// One DatabaseOperation serves the whole activity; each use below opens and closes it.
		databaseOperation = new DatabaseOperation(this);
		
		// Get count of saved calculations from DB
		savedLoanCount = getTotalSavedLoanCalculations();
		// Both values are read once per screen; a save here adds one to the count.
		maxSavedLoanCount = CachingHelper.getMaxSavedLoanCalculations();

		// Both string extras come from the launching intent; loanReference is needed only in the
		// saved-calculation mode, where delete uses it.
		final Bundle extras = getIntent().getExtras();
		userCurrency = extras.getString("User_Currency");
		loanReference = extras.getString("User_Loan_Reference");
		
		// The same "LoanCalculationBeanKey" extra name is used when this activity passes its bean
		// on to the schedule and chart screens.
		calculationBean = (LoanCalculationBean) getIntent().getSerializableExtra("LoanCalculationBeanKey");

		loanAmountEdit = findViewById(R.id.loanAmountEdit);
		monthlyRepaymentAmountEdit = findViewById(R.id.monthlyRepaymentAmountEdit);
		rateEdit = findViewById(R.id.intRateEdit);
		loanPersistenceReferenceEdit = findViewById(R.id.loanPersistenceReferenceEdit);

		monthlyPaymentText = findViewById(R.id.monthlyPmt);
		yearlyPaymentText = findViewById(R.id.yearlyPmt);
		totalPaymentText = findViewById(R.id.totalPmt);
		totalInterestText = findViewById(R.id.totalInt);
		
		resultHeadingValueText = findViewById(R.id.resultHeadingValueText);

		calculationView = findViewById(R.id.calculationView);
		resultButtonView = findViewById(R.id.resultButtonView);
		persistenceView = findViewById(R.id.persistenceView);
		deleteView = findViewById(R.id.deleteView);
		
		calculateButton = findViewById(R.id.calculateButton);
		resetButton = findViewById(R.id.resetButton);
		saveCalculationButton = findViewById(R.id.saveCalculationButton);
		showHideLoanPersistenceButton = findViewById(R.id.showHideLoanPersistenceButton);

		// Add Thousand separators
		loanAmountEdit.addTextChangedListener(new NumberTextWatcher(loanAmountEdit));
		monthlyRepaymentAmountEdit.addTextChangedListener(new NumberTextWatcher(monthlyRepaymentAmountEdit));

		loanAmountEdit.requestFocus();
		
		// Returning false leaves the event unconsumed, so the keyboard's own handling of the
		// action still runs after the save attempt.
		loanPersistenceReferenceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Save the calculation on the keyboard's Next or Done action
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					saveLoanCalculation(null);
				}
				return false;
			}
		});			
		
		// A calculation bean was passed in, so show an already saved calculation
		if (calculationBean != null) {
			// setLoanParameters must run before setUIValues, because setUIValues reads the fields
			// it fills; the buttons are then disabled so a loaded calculation is only viewed,
			// emailed or deleted.
			setLoanParameters();
			setUIValues();
			setResultValues();
			deleteView.setVisibility(View.VISIBLE);
			calculateButton.setEnabled(false);
			resetButton.setEnabled(false);
			showHideLoanPersistenceButton.setEnabled(false);
		} else {
			// Result panels stay hidden until a calculation succeeds and setResultValues shows
			// them.
			calculationView.setVisibility(View.GONE);
			resultButtonView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			loanAmountEdit.requestFocus();
		}
		// The save panel starts hidden in both modes; showHideLoanPersistenceView opens it.
		persistenceView.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the screen to its empty input state; the result buttons hide with resultButtonView,
	 * so the null calculationBean is not read again until a new calculation sets it.
	 */
	public void reset(final View view) {
		loanAmountEdit.setText(EMPTY);
		rateEdit.setText(EMPTY);
		monthlyRepaymentAmountEdit.setText(EMPTY);
		
		calculationView.setVisibility(View.GONE);
		resultButtonView.setVisibility(View.GONE);
		persistenceView.setVisibility(View.GONE);
		saveCalculationButton.setEnabled(false);
		showHideLoanPersistenceButton.setEnabled(false);
		loanAmountEdit.requestFocus();
		calculateButton.setEnabled(true);
		resetButton.setEnabled(true);
		calculationBean = null;
	}

	public void sendEmail(final View view) {
		// Empty recipient entries leave To and Cc for the user to fill in within the mail app.
		String[] mailto = { EMPTY };
		String[] cc = { EMPTY };
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		// The CSV is written under the app's private files directory; the existence and
		// readability check below decides whether it is attached.
		File file = CsvFileGeneratorHelper.generateCsvFile(getApplicationContext().getFilesDir().getPath() + "/mortgageCalculator", "mortgage_amortization.csv", calculationBean);
		
		StringBuilder data = new StringBuilder();
		data.append(" Loan Amount: " + loanAmount)
				.append("\n Interest Rate (%): " + rate + " yearly")
		
				.append("\n Repayment Monthly: " + monthlyRepaymentAmount)
		
				.append("\n\n Results")
				.append("\n\n Total Time to pay off: "
						+ repaymentTotalTimeFormatted)
				.append("\n\n Monthly Payment: "
						+ FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()))
				.append("\n Yearly Payment: "
						+ FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()))
				.append("\n Total Payment: "
						+ FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()))
				.append("\n Total Interest: "
						+ FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()))
				.append("\n\nCalculations provided by Northwind Labs")
				.append("\n\nhttps://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity&hl=en_us");

		sendIntent.setData(Uri.parse("mailto:"));
		sendIntent.setType("text/email");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		sendIntent.putExtra(Intent.EXTRA_CC, cc);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mortgage Repayment Calculations");
		sendIntent.putExtra(Intent.EXTRA_TEXT, data.toString());
		// If csv file exists, load it to attach to mail
		if (file.exists() && file.canRead()) {
			// FileProvider turns the private file into a content URI the mail app can read; the
			// authority string must match the provider declared for this app.
			Uri uri = FileProvider.getUriForFile(this, "com.lanlato.mortgagecalculator.activity.provider", file);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		
		try {
			// The chooser lists every app that handles the send intent; if none exists,
			// ActivityNotFoundException leads to the toast.
			startActivityForResult(Intent.createChooser(sendIntent,
					"Choose an Email client :"), 0);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "There is no email client installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passes the current bean under the same key onCreate reads, so the schedule screen works on
	 * this calculation.
	 */
	public void goSchedulePage(View v) {
		Intent intent = new Intent(this,
				LoanAmortizationDetailsActivity.class);
		intent.putExtra("LoanCalculationBeanKey", calculationBean);
		startActivity(intent);
	}

	public void calculateRepayment(View v) {
		// Zeroing first means a blank field leaves its value at 0 and fails the check below,
		// instead of keeping the previous calculation's input.
		loanAmount = 0;
		rate = 0;
		monthlyRepaymentAmount = 0;

		calculationView.setVisibility(View.GONE);
		resultButtonView.setVisibility(View.GONE);

		try {
			// Amount and repayment go through FormatUtils.parseDouble because NumberTextWatcher
			// adds thousand separators to them; rateEdit has no watcher, so Double.parseDouble
			// reads it directly.
			if (StringUtils.isNotBlank(loanAmountEdit.getText())) {
				loanAmount = FormatUtils.parseDouble(loanAmountEdit.getText()
						.toString());
			}
			if (StringUtils.isNotBlank(rateEdit.getText())) {
				rate = Double.parseDouble(rateEdit.getText().toString());
			}
			if (StringUtils.isNotBlank(monthlyRepaymentAmountEdit.getText())) {
				monthlyRepaymentAmount = FormatUtils.parseDouble(monthlyRepaymentAmountEdit.getText()
						.toString());
			}
			
			// The amount and repayment must be non-zero, and the rate must not be negative, so a
			// 0% rate passes. Example: amount "200,000" with a blank repayment leaves
			// monthlyRepaymentAmount at 0, and the dialog opens.
			if (loanAmount == 0 || monthlyRepaymentAmount == 0 || rate < 0) {
				ValidationHelper.createAndShowErrorDialog(
						"Please input all values.", this);
				loanAmountEdit.requestFocus();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this,
					"Error in calculating, please try again", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Calculate and Reset are disabled while the result is computed, then enabled again below.
		calculateButton.setEnabled(false);
		resetButton.setEnabled(false);
		closeKeyboard();

		// Now calculate the emiResults
		calculationBean = CreditCardCalculationHelper.calculateMonthlyRepayments(loanAmount, rate, 0.0, monthlyRepaymentAmount);

		// null means the repayment never covers the monthly interest, so the loan is never paid off.
		if (calculationBean == null) {
			Toast.makeText(this, "Problem occurred while calculating EMI", Toast.LENGTH_SHORT).show();
		} else {
			setResultValues();
		}
		
		// These lines run whether or not a result was produced, so the completed-calculation
		// counter grows once per call that passes validation.
		calculateButton.setEnabled(true);
		resetButton.setEnabled(true);
		showHideLoanPersistenceButton.setEnabled(true);
		saveCalculationButton.setEnabled(true);
		updateCalculateDoneCounterIntoDB();
	}
	
	/**
	 * Sends the current bean to the chart screen under the shared extra key.
	 */
	public void displayChart(View v) {
		Intent intent = new Intent(this, LoanPieChartActivity.class);
		intent.putExtra("LoanCalculationBeanKey", calculationBean);		
		startActivity(intent);
	}
	
	public void showHideLoanPersistenceView(View v) {
		// The limit check comes before the toggle. Example: with a limit of 10 and 10 calculations
		// saved, only the toast shows and the panel does not open.
		if (savedLoanCount >= maxSavedLoanCount) {
			Toast.makeText(this, String.format("You have reached the max limit (%d) of saving mortgage calculations. Please delete some saved entries first", maxSavedLoanCount), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (persistenceView.getVisibility() == View.GONE) {
			persistenceView.setVisibility(View.VISIBLE);
			loanPersistenceReferenceEdit.requestFocus();
		}	else {
			persistenceView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called from the save button, or with a null view from the reference field's keyboard action;
	 * the view is never read.
	 */
	public void saveLoanCalculation(final View v) {
		try {
			// Serialize the Calculation Bean
			ObjectMapper mapper = new ObjectMapper();
			String calculationJSON = mapper.writeValueAsString(calculationBean);
			
			final String referenceName = loanPersistenceReferenceEdit.getText().toString();

			// A blank reference, or one over 50 characters, is rejected before any database work,
			// and focus returns to the field.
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
			
			LoanPersistenceBean persistenceBean = new LoanPersistenceBean(); 
			persistenceBean.setTotalMonths(calculationBean.getTotalMonths());
			persistenceBean.setPrincipalAmount(calculationBean.getPrincipalAmount());
			// The rate comes from the activity field, which calculateRepayment or
			// setLoanParameters set, not from the bean.
			persistenceBean.setInterestRate(this.rate);
			persistenceBean.setReferenceName(referenceName);
			persistenceBean.setCalculationTypeCode("Loan_Repayment");
			persistenceBean.setLoanJsonData(calculationJSON);
			
			// Closing in finally keeps the database from staying open when the insert throws; the
			// exception then reaches the catch blocks below.
			databaseOperation.open();
			long id;
			try {
				id = databaseOperation.saveLoanCalculation(persistenceBean);
			} finally {
				databaseOperation.close();
			}
			
			if (id > 0) {
				Toast.makeText(this, "Calculation saved Successfully", Toast.LENGTH_SHORT).show();
			}

			// This step runs whenever the save returns without throwing. The panel closes and the
			// save buttons lock, so one calculation is saved at most once per result.
			saveCalculationButton.setEnabled(false);
			showHideLoanPersistenceButton.setEnabled(false);
			persistenceView.setVisibility(View.GONE);
			// Keeps the local count in step, so the limit check sees this save without reading the
			// database again.
			savedLoanCount++;
		} catch (SQLiteConstraintException sce) {
			// A duplicate reference is recognised by SQLite's unique-constraint message for
			// Loan.Reference_Name; any other constraint failure shows its raw message.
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
	 * Deletes the record named by loanReference; on success the activity leaves through
	 * onBackPressed, otherwise it stays with a toast.
	 */
	public void deleteLoanCalculation(final View v) {
		databaseOperation.open();
		final boolean isDeleted = databaseOperation.deleteLoanCalculation(loanReference);
		databaseOperation.close();
		
		if (isDeleted) {
			Toast.makeText(this, "Calculation deleted", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			Toast.makeText(this, "There is problem in deleting this calculation", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the four amounts from calculationBean, derives the pay-off time from its total months,
	 * then reveals the result panels.
	 */
	private void setResultValues() {
		monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getMonthlyPayment().doubleValue()));
		yearlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getYearlyPayment().doubleValue()));
		totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
		totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
		
		repaymentTotalTimeFormatted = getFormattedTime(calculationBean.getTotalMonths());	
		
		resultHeadingValueText.setText(String.format(repaymentTotalTimeFormatted));
		
		calculationView.setVisibility(View.VISIBLE);
		resultButtonView.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies a loaded bean into the input fields; the bean's emi serves as the monthly repayment.
	 */
	private void setLoanParameters() {
		loanAmount = calculationBean.getPrincipalAmount().doubleValue();
		rate = calculationBean.getInterestRate();
		years = calculationBean.getYears();
		months = calculationBean.getMonths();
		totalMonths = calculationBean.getTotalMonths();
		emi = calculationBean.getEmi();
		monthlyRepaymentAmount = emi.doubleValue();
	}

	/**
	 * Writes raw values back into the inputs, e.g. a loanAmount of 5000 appears as "5000.0".
	 */
	private void setUIValues() {
		loanAmountEdit.setText(String.valueOf(loanAmount));
		rateEdit.setText(String.valueOf(rate));
		monthlyRepaymentAmountEdit.setText(String.valueOf(emi));
	}
	
	/**
	 * Example: 25 months gives 2 years and 1 month, "2 Years and 1 Months", then "2 Years and 1
	 * Month". 12 gives "1 Year and 0 Months". 7 gives "7 Months", and 1 gives "1 Month".
	 */
	private String getFormattedTime(final int totalMonth) {
		int years = 0;
		int remainingMonths = totalMonth;
		if (totalMonth >= 12) {
			years = totalMonth / 12;
			remainingMonths = totalMonth % 12;
		}

		String repaymentTime = years == 0 ? 
				String.format(MORTGAGE_REPAYMENT_MONTHS, remainingMonths)
				: String.format(MORTGAGE_REPAYMENT_YEARS_MONTHS, years, remainingMonths);
		
		// If only 1 month, then make it singular
		repaymentTime = remainingMonths == 1 
				? repaymentTime.replace("Months", "Month") : repaymentTime;
		
		// If only 1 years, then make it singular
		repaymentTime = years == 1 ? 
				repaymentTime.replace("Years", "Year")
				: repaymentTime;
		
		return repaymentTime;
	}
	
	/**
	 * Opens, counts and closes; onCreate calls this once to seed savedLoanCount.
	 */
	private long getTotalSavedLoanCalculations() {
		databaseOperation.open();
		final long savedLoansCount = databaseOperation.getTotalSavedLoansCount();
		databaseOperation.close();
		
		return savedLoansCount;
	}
	
	/**
	 * Opens the database only long enough to increment the stored completed-calculation counter.
	 */
	private void updateCalculateDoneCounterIntoDB() {
		databaseOperation.open();
		// Update this record into DB
		databaseOperation.incrementCalculationCompletedCounter();
		databaseOperation.close();
	}
	
	@SuppressWarnings("unused")
	// Function to populate data for Test cases
	private void populateTestData() {
		loanAmountEdit.setText("5000");
		rateEdit.setText("5.0");
		monthlyRepaymentAmountEdit.setText("1000");
	}
	
	private void closeKeyboard() {
		try {
			// Hides the soft keyboard using the window token of the view that currently has focus.
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			// Ignore failures, e.g. when no view has focus
		}
	}
	
    /**
     * The ad view follows the activity lifecycle: pause before super.onPause, resume after
     * super.onResume, destroy before super.onDestroy.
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
