/*
 * Shows the calculator menu and launches the calculator picked from it. onCreateView inflates the
 * layout, takes the host as HomeActivity and fills the list from that activity's gridDataList. The
 * click listener maps the clicked position to an activity class and an analytics event name. The
 * host owns all the state a click uses: the analytics instance, the interstitial ad, the user's
 * currency and the saved position. The fragment therefore works only inside HomeActivity, and the
 * order of gridDataList must match the position checks.
 */
package com.lanlato.mortgagecalculator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanlato.mortgagecalculator.activity.CompoundInterestCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.CreditCardRepaymentCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.GSTCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.HomeActivity;
import com.lanlato.mortgagecalculator.activity.LoanAffordActivity;
import com.lanlato.mortgagecalculator.activity.LoanComparisonActivity;
import com.lanlato.mortgagecalculator.activity.LoanEmiAdvanceCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.LoanEmiCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.LoanEmiFixedVariableRateActivity;
import com.lanlato.mortgagecalculator.activity.LoanEmiFixedVariableRateAdvanceActivity;
import com.lanlato.mortgagecalculator.activity.LoanPartialPaymentActivity;
import com.lanlato.mortgagecalculator.activity.LoanPartialPaymentAdvanceActivity;
import com.lanlato.mortgagecalculator.activity.LoanRefinanceActivity;
import com.lanlato.mortgagecalculator.activity.LoanRepaymentCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.R;
import com.lanlato.mortgagecalculator.activity.RecurringDepositCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.SimpleFixedDepositCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.SimpleInterestCalculatorActivity;
import com.lanlato.mortgagecalculator.activity.VATCalculatorActivity;
import com.lanlato.mortgagecalculator.adapter.HomeFragmentLoanCategoryListAdapter;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    private ListView categoryListView;
    private HomeFragmentLoanCategoryListAdapter listAdapter;
    /**
     * This is a field, not a local, so the intent built by one click stays set until a later click
     * replaces it. A position with no matching branch reuses the previous click's intent, or
     * leaves it null on the first click.
     */
    private Intent activityIntent;
    /**
     * Set in onCreateView from getActivity(); the click listener reads the host's public fields
     * through it, so it must be set before any click.
     */
    private HomeActivity homeActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        try {

            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself; attaching here as well would add it twice.
            final View view = inflater.inflate(R.layout.home_fragment, container, false);

            // The cast throws ClassCastException under any other host activity; the catch below
            // logs that failure and rethrows it.
            this.homeActivity = (HomeActivity) getActivity();

            // home_fragment must give its ListView the id android.R.id.list, or this returns null
            // and setAdapter below throws.
            this.categoryListView = view.findViewById(android.R.id.list);
            // The rows come from the host's gridDataList, read once when the view is created. A
            // row's index in that list is the position later passed to onItemClick.
            this.listAdapter = new HomeFragmentLoanCategoryListAdapter(getActivity(), this.homeActivity.gridDataList);

            categoryListView.setAdapter(listAdapter);

            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {

                    // The bundle is empty, so each logged event carries only its name.
                    Bundle bundle = new Bundle();

                    // Positions 0 to 16 each select one activity and one event name, and the chain
                    // must follow gridDataList's order. For example, position 3 builds an intent
                    // for LoanComparisonActivity and logs Mortgage_Compare_Clicked.
                    if (position == 0) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanEmiCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_Calc_Clicked", bundle);
                    } else if (position == 1) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanEmiAdvanceCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_Calc_Adv_Clicked", bundle);
                    } else if (position == 2) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanRepaymentCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_Repayment_Clicked", bundle);
                    } else if (position == 3) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanComparisonActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_Compare_Clicked", bundle);
                    } else if (position == 4) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanRefinanceActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_Refinance_Clicked", bundle);
                    } else if (position == 5) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanAffordActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_Afford_Clicked", bundle);
                    } else if (position == 6) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanPartialPaymentActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_PrePayment_Clicked", bundle);
                    } else if (position == 7) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanPartialPaymentAdvanceActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_PrePayment_Adv_Clicked", bundle);
                    } else if (position == 8) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanEmiFixedVariableRateActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_Fixed_Var_Clicked", bundle);
                    } else if (position == 9) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), LoanEmiFixedVariableRateAdvanceActivity.class);
                        homeActivity.fbAnalytics.logEvent("Mortgage_Fixed_Var_Adv_Clicked", bundle);
                    } else if (position == 10) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), CreditCardRepaymentCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("CreditCard_Repayment_Clicked", bundle);
                    } else if (position == 11) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), SimpleInterestCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("Simple_Interest_Clicked", bundle);
                    } else if (position == 12) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), CompoundInterestCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("Compound_Interest_Clicked", bundle);
                    } else if (position == 13) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), SimpleFixedDepositCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("Fixed_Deposit_Clicked", bundle);
                    } else if (position == 14) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), RecurringDepositCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("Recurring_Deposit_Clicked", bundle);
                    } else if (position == 15) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), VATCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("VAT_Clicked", bundle);
                    } else if (position == 16) {
                        activityIntent = new Intent(HomeFragment.this.getContext(), GSTCalculatorActivity.class);
                        homeActivity.fbAnalytics.logEvent("GST_Clicked", bundle);
                    }

                    // A loaded interstitial is shown first; the activity remembers the clicked position
                    if (homeActivity.interstitialAd != null && homeActivity.interstitialAd.isLoaded()) {
                        // On this path the intent built above is neither started nor passed on.
                        // Only the position reaches the host, which must launch the matching
                        // screen after the ad.
                        homeActivity.saveClickedPosition(position);
                        homeActivity.showInterstitialAd();
                    } else {
                        // The currency extra is added only on this direct path, right before the
                        // intent starts.
                        activityIntent.putExtra("User_Currency", homeActivity.userCurrency);
                        startActivity(activityIntent);
                    }
                }
            });

            return view;
        } catch (Exception e) {
            // Logs with the fragment's tag, then rethrows so view creation still fails. The try
            // body throws only unchecked exceptions, so Java's precise rethrow lets this compile
            // without a throws clause.
            Log.e(TAG, "onCreateView_home_fragment", e);
            throw e;
        }
    }
}
