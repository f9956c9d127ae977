/*
 * Lists the mortgage calculations stored in the local database and reopens a tapped entry in the
 * calculator screen that produced it. The stored list is read in onCreate and read again in
 * onStart. The savedLoansList field both feeds the adapter and resolves taps and deletions by row
 * position, so it must stay in step with what the ListView shows. A tap turns the stored JSON back
 * into a bean with the shared Jackson mapper and passes it, with the entry's reference name, to
 * the matching activity. Other View-taking handlers delete one or all entries, log analytics
 * events and open other screens.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlato.mortgagecalculator.adapter.SavedLoanListAdapter;
import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.bean.LoanComparisonBean;
import com.lanlato.mortgagecalculator.bean.LoanPersistenceBean;
import com.lanlato.mortgagecalculator.constant.LoanConstant;
import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class SavedLoanListActivity extends AppCompatActivity {

	private final String TAG = SavedLoanListActivity.class.getSimpleName();

	// Firebase Analytics
	private FirebaseAnalytics fbAnalytics;
	
	// Saved Loan data
	private List<LoanPersistenceBean> savedLoansList;
	
	// Database Operations
	private DatabaseOperation databaseOperation;
	
	// Json Object Mapper
	private final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	
	// List view and Adapter
	private ListView loanList;
	private String [] categoryItemNames = null;
	/**
	 * One string resource id per category; its length sizes categoryItemNames and imgColors in
	 * onCreate.
	 */
	private int [] itemNames = LoanConstant.CATEGORY_NAMES;
	private Integer [] imgColors = null;


	/**
	 * Rebuilt by every list tap before it is started, so it only ever holds the last intent
	 * launched from the list.
	 */
	private Intent activityIntent = null;
	
	// Google Ads
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_loan_list_activity);
		
		// ActionBar title
		if(getSupportActionBar() != null) {
			getSupportActionBar().setTitle("Saved Mortgages");
		}	
		
	    // Google Ads
        mAdView = findViewById(R.id.adView);
        // The ad loads as soon as the layout is set; onPause, onResume and onDestroy later pause,
        // resume and destroy the same AdView.
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);
        fbAnalytics =FirebaseAnalytics.getInstance(this);
		// Retrieve all the loans
		databaseOperation = new DatabaseOperation(this);
		// The database is open only around the read; savedLoansList keeps the result, and both the
		// adapter and the click listener index into it.
		databaseOperation.open();
		savedLoansList = databaseOperation.retrieveAllLoans();
		databaseOperation.close();
		
		// Preparing for List View
		categoryItemNames = new String[itemNames.length];
		imgColors = new Integer [itemNames.length];
		for (int i = 0; i < itemNames.length; i++) {	
			categoryItemNames[i] = this.getString(itemNames[i]);
			// The colours go into fixed slots 0 to 8, so CATEGORY_NAMES must hold at least nine
			// ids or these writes throw ArrayIndexOutOfBoundsException.
			imgColors[0] = getResources().getColor(R.color.purple_color);
			imgColors[1] = getResources().getColor(R.color.orange_color);
			imgColors[2] = getResources().getColor(R.color.blue_color);
			imgColors[3] = getResources().getColor(R.color.brown_color);
			imgColors[4] = getResources().getColor(R.color.dark_pink_color);
			imgColors[5] = getResources().getColor(R.color.red_color);
			imgColors[6] = getResources().getColor(R.color.light_green_color);
			imgColors[7] = getResources().getColor(R.color.dark_yellow);
			imgColors[8] = getResources().getColor(R.color.textBlack);
		}

		// Create a custom listAdapter
		SavedLoanListAdapter adapter = new SavedLoanListAdapter(SavedLoanListActivity.this, savedLoansList);
		loanList = findViewById(R.id.savedMortgageList);

		// Set the adapter for listview
		loanList.setAdapter(adapter);

		// The position indexes straight into savedLoansList, the same list the adapter was given,
		// so row order and list order match.
		loanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try {
					LoanPersistenceBean loanPersistenceBean = savedLoansList.get(position);
					
					// The stored type code is compared case-insensitively. Loan_Comparison is the
					// only code decoded as LoanComparisonBean; every other code decodes as
					// LoanCalculationBean under the key LoanCalculationBeanKey. A null code throws
					// here and ends in the catch block below.
					if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Comparison")) {
						LoanComparisonBean loanComparisonBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanComparisonBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanComparisonActivity.class);
						activityIntent.putExtra("LoanComparisonBeanKey", loanComparisonBean);
					} else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Repayment")) {						
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanRepaymentCalculatorActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					} else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Refinance")) {						
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanRefinanceActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					} else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Afford")) {						
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanAffordActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					} else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Partial_Payment")) {						
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanPartialPaymentActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					} else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Partial_Payment_Advanced")) {						
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanPartialPaymentAdvanceActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					} else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Fixed_Variable_Rate")) {						
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanEmiFixedVariableRateActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					} else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Fixed_Variable_Advanced_Rate")) {						
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanEmiFixedVariableRateAdvanceActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					} else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Advanced")) {						
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanEmiAdvanceCalculatorActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					} else  {	// LoanEmiCalculatorActivity			
						LoanCalculationBean loanCalculationBean =  OBJECT_MAPPER.readValue(loanPersistenceBean.getLoanJsonData(), LoanCalculationBean.class);
						activityIntent = new Intent(SavedLoanListActivity.this, LoanEmiCalculatorActivity.class);
						activityIntent.putExtra("LoanCalculationBeanKey", loanCalculationBean);
					}
					
					// Set the reference for all the loans
					activityIntent.putExtra("User_Loan_Reference", loanPersistenceBean.getReferenceName());
					startActivity(activityIntent);					
				} catch (Exception e) {
					// A failure anywhere in the tap, such as JSON that Jackson cannot map onto the
					// bean, shows a short toast with the exception message instead of crashing the
					// screen.
					Toast.makeText(SavedLoanListActivity.this, "Error in retrieving data - "+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It logs an event with an empty bundle
	 * before opening the app list.
	 */
	public void showMyApps(View v) {
		Bundle params=new Bundle();
		fbAnalytics.logEvent("Home_My_Apps", params);
		Intent app_list_intent = new Intent(SavedLoanListActivity.this, MyAppListActivity.class);
		startActivity(app_list_intent);
	}
	
	/**
	 * Settings are reached through HomeActivity with the HomeSettings flag set to true, not
	 * through a separate screen.
	 */
	public void goSettingsPage(View v) {
		Bundle params=new Bundle();
		fbAnalytics.logEvent("Home_Setting_Clicked", params);
		Intent settings_intent = new Intent(SavedLoanListActivity.this, HomeActivity.class);
		settings_intent.putExtra("HomeSettings", true);
		startActivity(settings_intent);
	}	
	
	/**
	 * Nothing is deleted until the user confirms. Yes clears every saved calculation, logs an
	 * event and returns to HomeActivity with the same HomeSettings flag that goSettingsPage uses.
	 * The list on this screen is not refreshed here; onStart reloads it if the user comes back.
	 */
	public void deleteAllLoans(View v) {
		new AlertDialog.Builder(SavedLoanListActivity.this)
	    .setMessage("Do you want to delete all saved mortgages?")
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	    		// Delete all the loans
	    		databaseOperation.open();
	    		databaseOperation.deleteAllLoanCalculations();
	    		databaseOperation.close();
	    		
	    		Toast.makeText(SavedLoanListActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
	    		
				Intent homeIntent = new Intent(SavedLoanListActivity.this, HomeActivity.class);
				homeIntent.putExtra("HomeSettings", true);
				Bundle params=new Bundle();
				fbAnalytics.logEvent("All_Mortgages_Deleted", params);
		        startActivity(homeIntent);				
	        }
	    })
	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	        // No only dismisses the dialog; the database is not touched.
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
		        // do nothing
		    }
	    }).show();
	}
	
	public void downloadMortgagePro(View v) {
		Bundle params=new Bundle();
		fbAnalytics.logEvent("Home_Download_Pro_Clicked", params);
		Intent i = new Intent(Intent.ACTION_VIEW);
		try {
			// The store app's market URI is tried first. startActivity throws
			// ActivityNotFoundException when nothing handles it, which drives the fallback below.
			i.setData(Uri.parse("market://details?id=com.lanlato.mortgagecalculator.pro.activity"));
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			// No store app handles the market link, so the store's web page opens instead.
			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.pro.activity"));
			startActivity(i);
		}
	}
	
	public void deleteMortgage(View view) {
		// The row's position tells which saved mortgage the tapped icon belongs to.
		databaseOperation.open();
		// getPositionForView maps the tapped child view back to its row index. The row is deleted
		// by its reference name.
		databaseOperation.deleteLoanCalculation(savedLoansList.get(loanList.getPositionForView(view)).getReferenceName());
		// Re-reading after the delete and installing a fresh adapter keeps row positions aligned
		// with savedLoansList for later taps and deletes.
		savedLoansList = databaseOperation.retrieveAllLoans();
		databaseOperation.close();
		loanList.setAdapter(new SavedLoanListAdapter(SavedLoanListActivity.this, savedLoansList));
	}
	
	@Override
	public void onStart() {
	   super.onStart();
	   
		// Retrieve all the loans
		databaseOperation = new DatabaseOperation(this);
		databaseOperation.open();
		savedLoansList = databaseOperation.retrieveAllLoans();
		databaseOperation.close();
		
		// Update the adapter
		SavedLoanListAdapter adapter = new SavedLoanListAdapter(SavedLoanListActivity.this, savedLoansList);
		
		// Set the adapter for listview
		loanList.setAdapter(adapter);		
	    
	}
	

	@Override
    public void onPause() {
        // The ad is paused before super.onPause(), and onDestroy likewise destroys it before
        // super.onDestroy().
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
