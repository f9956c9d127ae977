/*
 * Runs the home screen: a list of calculator categories, a banner ad, pulsing promo views and
 * buttons for sharing, settings, other apps and store listings. onCreate loads the ad, starts one
 * shared fade animation, builds parallel arrays of row titles and colors for
 * LoanCategoryListAdapter, and wires a click listener that maps each row index to one calculator
 * activity. Each row tap and most buttons log an analytics event with an empty bundle before
 * starting their intent. The AdView follows the activity's pause, resume and destroy callbacks.
 * Leaving by Back needs two presses within two seconds, tracked by a flag that a delayed Runnable
 * clears.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlato.mortgagecalculator.adapter.LoanCategoryListAdapter;
import com.lanlato.mortgagecalculator.constant.LoanConstant;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.lanlato.mortgagecalculator.helper.CachingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LoanCategoryListActivity extends Activity {
    /**
     * Resolved row titles, filled in onCreate from the resource ids in itemNames; index i here and
     * in imgColors describes the same list row.
     */
    private String[] categoryItemNames = null;
    /**
     * String resource ids; their order fixes which row index the click listener turns into which
     * calculator screen.
     */
    private int[] itemNames = LoanConstant.CATEGORY_NAMES;
    private AdView mAdView;
    private TextView mAdTextViewStatus;
    /**
     * Created with the activity, so the Runnable posted from onBackPressed runs on the looper of
     * the thread that built the activity and can safely touch mRecentlyBackPressed.
     */
    private Handler mExitHandler = new Handler();
    private Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            mRecentlyBackPressed = false;
        }
    };
    /**
     * True only between a first Back press and either a second press or the Runnable firing two
     * seconds later.
     */
    private boolean mRecentlyBackPressed = false;
    private ListView categoryList;
    private Integer[] imgColors = null;
    /**
     * Written by the click listener on every handled tap, then given the currency extra and
     * started.
     */
    private Intent activityIntent = null;
    private TextView similarAppTextView = null;
    private ImageView downloadAppButton = null;
    private FirebaseAnalytics fbAnalytics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_list);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        similarAppTextView = findViewById(R.id.similarApp);
        downloadAppButton = findViewById(R.id.downloadAppButton);
        // Alpha from 0 to 1 over 1500 ms, reversed and repeated forever, so each view fades in for
        // 1.5 s and out for 1.5 s; both views share this one Animation object, so they pulse in
        // step.
        Animation fadeInAndOut = new AlphaAnimation(0f, 1f);
        fadeInAndOut.setDuration(1500);
        fadeInAndOut.setStartOffset(20);
        fadeInAndOut.setRepeatMode(android.view.animation.Animation.REVERSE);
        fadeInAndOut.setRepeatCount(android.view.animation.Animation.INFINITE);
        similarAppTextView.startAnimation(fadeInAndOut);
        downloadAppButton.startAnimation(fadeInAndOut);

        // Both arrays are sized from itemNames before the loop, so every index the loop writes
        // exists.
        categoryItemNames = new String[itemNames.length];
        imgColors = new Integer[itemNames.length];

        // Writes color slots 0 through 8 directly, so LoanConstant.CATEGORY_NAMES must hold at
        // least nine entries or this throws ArrayIndexOutOfBoundsException. Slot i colors the row
        // whose title is category i; slots past 8 reuse those nine colors in a cycle.
        for (int i = 0; i < itemNames.length; i++) {
            categoryItemNames[i] = getString(itemNames[i]);
            imgColors[0] = getResources().getColor(R.color.purple_color);
            imgColors[1] = getResources().getColor(R.color.orange_color);
            imgColors[2] = getResources().getColor(R.color.blue_color);
            imgColors[3] = getResources().getColor(R.color.brown_color);
            imgColors[4] = getResources().getColor(R.color.dark_pink_color);
            imgColors[5] = getResources().getColor(R.color.red_color);
            imgColors[6] = getResources().getColor(R.color.light_green_color);
            imgColors[7] = getResources().getColor(R.color.dark_yellow);
            imgColors[8] = getResources().getColor(R.color.textBlack);
            // For i up to 8 this copies a slot onto itself; for i = 10 it sets imgColors[10] to
            // imgColors[1], the orange color.
            imgColors[i] = imgColors[i % 9];
        }

        // The adapter receives colors and titles as parallel arrays, so the row at position p
        // shows title p in color p.
        LoanCategoryListAdapter categoryListAdapter = new LoanCategoryListAdapter(
                this, imgColors, categoryItemNames);
        categoryList = findViewById(R.id.categoryList);
        categoryList.setAdapter(categoryListAdapter);

        categoryList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // An empty Bundle means each logged event carries only its name and no
                        // parameters.
                        Bundle bundle = new Bundle();
                        // position is the adapter row index, which equals the index into
                        // CATEGORY_NAMES; reordering that constant without changing this chain
                        // would open the wrong screens. Rows 0 to 16 each pick one target activity
                        // and its event name.
                        if (position == 0) {
                            // Calculator
                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanEmiCalculatorActivity.class);
                            fbAnalytics.logEvent("Mortgage_Calc_Clicked", bundle);
                        } else if (position == 1) {
                            // Calculator Advance
                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanEmiAdvanceCalculatorActivity.class);
                            fbAnalytics.logEvent("Mortgage_Calc_Adv_Clicked", bundle);
                        } else if (position == 2) {
                            activityIntent = new Intent(LoanCategoryListActivity.this, LoanRepaymentCalculatorActivity.class);
                            fbAnalytics.logEvent("Mortgage_Repayment_Clicked", bundle);
                        } else if (position == 3) {
                            // Compare Mortgage

                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanComparisonActivity.class);
                            fbAnalytics.logEvent("Mortgage_Compare_Clicked", bundle);
                        } else if (position == 4) {
                            // Mortgage Refinance
                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanRefinanceActivity.class);
                            fbAnalytics.logEvent("Mortgage_Refinance_Clicked", bundle);
                        } else if (position == 5) {
                            // Mortgage affordability
                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanAffordActivity.class);
                            fbAnalytics.logEvent("Mortgage_Afford_Clicked", bundle);
                        } else if (position == 6) {
                            // Mortgage Part Payment
                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanPartialPaymentActivity.class);
                            fbAnalytics.logEvent("Mortgage_PrePayment_Clicked", bundle);
                        } else if (position == 7) {
                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanPartialPaymentAdvanceActivity.class);
                            fbAnalytics.logEvent("Mortgage_PrePayment_Adv_Clicked", bundle);
                        } else if (position == 8) {
                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanEmiFixedVariableRateActivity.class);
                            fbAnalytics.logEvent("Mortgage_Fixed_Var_Clicked", bundle);
                        } else if (position == 9) {
                            activityIntent = new Intent(
                                    LoanCategoryListActivity.this,
                                    LoanEmiFixedVariableRateAdvanceActivity.class);
                            fbAnalytics.logEvent("Mortgage_Fixed_Var_Adv_Clicked", bundle);
                        } else if (position == 10) {
                            activityIntent = new Intent(LoanCategoryListActivity.this, CreditCardRepaymentCalculatorActivity.class);
                            fbAnalytics.logEvent("CreditCard_Repayment_Clicked", bundle);
                        } else if (position == 11) {
                            activityIntent = new Intent(LoanCategoryListActivity.this, SimpleInterestCalculatorActivity.class);
                            fbAnalytics.logEvent("Simple_Interest_Clicked", bundle);
                        } else if (position == 12) {
                            activityIntent = new Intent(LoanCategoryListActivity.this, CompoundInterestCalculatorActivity.class);
                            fbAnalytics.logEvent("Compound_Interest_Clicked", bundle);
                        } else if (position == 13) {
                            activityIntent = new Intent(LoanCategoryListActivity.this, SimpleFixedDepositCalculatorActivity.class);
                            fbAnalytics.logEvent("Fixed_Deposit_Clicked", bundle);
                        } else if (position == 14) {
                            activityIntent = new Intent(LoanCategoryListActivity.this, RecurringDepositCalculatorActivity.class);
                            fbAnalytics.logEvent("Recurring_Deposit_Clicked", bundle);
                        } else if (position == 15) {
                            activityIntent = new Intent(LoanCategoryListActivity.this, VATCalculatorActivity.class);
                            fbAnalytics.logEvent("VAT_Clicked", bundle);
                        } else if (position == 16) {
                            activityIntent = new Intent(LoanCategoryListActivity.this, GSTCalculatorActivity.class);
                            fbAnalytics.logEvent("GST_Clicked", bundle);
                        }
                        // The currency is read from CachingHelper at tap time, so a change made in
                        // settings reaches the next calculator opened; each target screen gets it
                        // under the "User_Currency" key.
                        activityIntent.putExtra("User_Currency", CachingHelper.getUserCurrency());
                        startActivity(activityIntent);
                    }
                });
    }

    /**
     * Logs the share event, then offers the app's share subject and store text to any app that
     * accepts plain-text ACTION_SEND.
     */
    public void shareNow(View view) {
        Bundle bundle = new Bundle();
        fbAnalytics.logEvent("Home_Share_App", bundle);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // With this flag, when the task is reset from the launcher the share target opened from
        // here is cleared, and the user comes back to this app instead of the share screen.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        String shareSubject = "Mortgage Repayment Calculator - share";
        String shareBody = "An amazing app to calculate, understand and track your " +
                "EMI (Monthly payments). Find at - \n " +
                "https://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.activity";

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // Wrapping in a chooser makes the picker show on every share, even if the user has set a
        // default app for plain text.
        startActivity(Intent.createChooser(sharingIntent, "How do you want to share?"));
    }

    /**
     * Logs the event and opens MyAppListActivity with no extras.
     */
    public void showMyApps(View view) {
        Bundle bundle = new Bundle();
        fbAnalytics.logEvent("Home_My_Apps", bundle);
        Intent activityIntent = new Intent(this, MyAppListActivity.class);
        startActivity(activityIntent);
    }

    /**
     * Opens HomeActivity with the boolean extra "HomeSettings" set to true, which is how this
     * screen asks it for its settings view.
     */
    public void goSettingsPage(View view) {
        Bundle bundle = new Bundle();
        fbAnalytics.logEvent("Home_Setting_Clicked", bundle);
        startActivity(new Intent(LoanCategoryListActivity.this,
                HomeActivity.class).putExtra("HomeSettings", true));
    }

    /**
     * Tries the store app's market: link first; unlike downloadMortgagePro, no analytics event is
     * logged for this button.
     */
    public void downloadMathApp(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("market://details?id=com.kidsmath.crownplus.activity"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // No store app handles the market link, so the store's web page opens instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.kidsmath.crownplus.activity"));
            startActivity(intent);
        }
    }

    /**
     * Logs the event, then follows the same market: link first, web page on
     * ActivityNotFoundException order as downloadMathApp.
     */
    public void downloadMortgagePro(View view) {
        Bundle bundle = new Bundle();
        fbAnalytics.logEvent("Home_Download_Pro_Clicked", bundle);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("market://details?id=com.lanlato.mortgagecalculator.pro.activity"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // No store app handles the market link, so the store's web page opens instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.pro.activity"));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s sets the flag, shows the toast and posts the reset for 2 s; a
        // press at 1.5 s lands here and exits, while a press at 2.5 s finds the flag already
        // cleared and starts a new two-second window.
        if (mRecentlyBackPressed) {
            // Removing the pending reset before finishing keeps the Runnable from running after
            // the activity has gone.
            mExitHandler.removeCallbacks(mExitRunnable);
            mExitHandler = null;
            super.onBackPressed();
        } else {
            mRecentlyBackPressed = true;
            Toast.makeText(LoanCategoryListActivity.this,
                    "Press again to exit !", Toast.LENGTH_SHORT).show();
            // The Runnable clears the flag after 2000 ms, which sets the window for the second
            // press.
            mExitHandler.postDelayed(mExitRunnable, 2000);
        }
    }

    @Override
    public void onPause() {
        // Pauses the ad before super.onPause so it stops work while the screen is not visible; the
        // null check covers a view that was never found.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // super.onResume runs first and the ad resumes after, mirroring the order used in onPause.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the ad before super.onDestroy, releasing the view's ad resources while the
        // activity still exists.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
