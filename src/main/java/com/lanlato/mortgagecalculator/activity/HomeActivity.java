/*
 * Hosts the app's bottom-navigation shell. It swaps one of four tab fragments into a single
 * container, shows the banner ad strip only on some tabs, and handles the clicks for the email,
 * share, rate, currency and saved-list buttons. Counts of saved loans and completed calculations
 * are read from DatabaseOperation in onCreate and again in every onStart. onStart builds the
 * interstitial ad only once the completed count reaches the threshold read from CachingHelper.
 * When that ad closes, the counter is reset and the calculator whose grid position was last stored
 * by saveClickedPosition is started, so the position must be saved before showInterstitialAd is
 * called.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanlato.mortgagecalculator.bean.AppConfigBean;
import com.lanlato.mortgagecalculator.bean.GridDataBean;
import com.lanlato.mortgagecalculator.constant.LoanConstant;
import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.fragment.HomeFragment;
import com.lanlato.mortgagecalculator.fragment.MyAppsListFragment;
import com.lanlato.mortgagecalculator.fragment.SettingsFragment;
import com.lanlato.mortgagecalculator.fragment.ShareAndRateFragment;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.lanlato.mortgagecalculator.helper.CachingHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also receives bottom-navigation selections. Every tab change builds a new fragment instance
 * rather than reusing an earlier one.
 */
public class HomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Public list filled once in onCreate by populateGridData, with one entry per name in
     * LoanConstant.CATEGORY_NAMES and in the same order.
     */
    public List<GridDataBean> gridDataList;
    /**
     * Stays null until an onStart finds the completed calculation count at or above the threshold.
     * Each such onStart replaces it with a new instance.
     */
    public InterstitialAd interstitialAd;
    public DatabaseOperation databaseOperation;
    public FirebaseAnalytics fbAnalytics;
    public MediaPlayer mediaPlayer;
    /**
     * Refreshed in onCreate and on every onStart, then checked by goSavedMortgagesPage before the
     * saved list is opened.
     */
    public long totalSavedLoanCount;
    /**
     * Taken from the "HomeSettings" extra. True opens the settings tab first; false, or no extras
     * at all, opens the home tab.
     */
    public boolean displaySettings;

    //for user and app setting
    public String backgroundColor;
    /**
     * Currency symbol from the "User_Currency" extra, or the rupee sign when the intent has no
     * extras. It is changed by the currency dialog and passed on to every calculator started by
     * executeClickAction.
     */
    public String userCurrency;
    public String language;

    //ui
    private View adLayoutView;
    private ProgressDialog progressDialog;

    //ad
    private AdView mAdView;
    /**
     * Read once in onCreate. With a value of 0 or less the interstitial is never set up. With 5, a
     * completed count of 5 or more sets it up in onStart, while 4 does not.
     */
    private int calculationCountAdvertLoad;
    /**
     * Refreshed from the database in onCreate and onStart, and set to 0 in memory when the
     * interstitial closes.
     */
    private int totalCalculationCompleted;

    //for exit
    private Handler mExitHandler = new Handler();
    // resets the double back press state once the exit window has passed
    private Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            mRecentlyBackPressed = false;
        }
    };
    /**
     * True only during the two seconds after a first back press on the home tab. mExitRunnable
     * clears it when that window ends.
     */
    private boolean mRecentlyBackPressed;

    //firebase
    private CollectionReference wordsCollectionReference;
    private FirebaseFirestore firestoreDb;
    private DocumentReference appConfigDocumentReference;
    private CollectionReference enCollectionReference;

    //data
    private Map<String, String> userSettingsMap;
    private AppConfigBean appConfigBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or the banner, ad strip and
        // navigation lookups would find nothing.
        setContentView(R.layout.home_activity);

        fbAnalytics = FirebaseAnalytics.getInstance(this);
        // The banner is requested whatever the calculation threshold is. Tab changes only toggle
        // the visibility of its surrounding adLayout.
        mAdView = findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = AdRequestHelper.buildAdRequest();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        //get currency symbol
        final Bundle extras = getIntent().getExtras();
        // If extras exist but hold no "User_Currency" key, Bundle.getString returns null.
        // userCurrency is then null instead of the default symbol, and the currency dialog
        // preselects its first button for it.
        if (extras != null) {
            displaySettings = extras.getBoolean("HomeSettings");
            userCurrency = extras.getString("User_Currency");
        } else {
            this.userCurrency = "₹";
        }

        //ads loading
        calculationCountAdvertLoad = CachingHelper.getCalculationCountAdvertLoad();
        adLayoutView = findViewById(R.id.adLayout);
        databaseOperation = new DatabaseOperation(this);

        //get count of saved loans
        databaseOperation.open();
        // Both counts are read within one open/close pair, so the database is not left open after
        // onCreate.
        totalSavedLoanCount = databaseOperation.getTotalSavedLoansCount();
        // to handle ad limit reset
        totalCalculationCompleted = databaseOperation.getTotalCalculationCompletedCount();
        databaseOperation.close();

        //get grid data
        gridDataList = populateGridData();

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The listener is registered before the initial tab is selected. setSelectedItemId acts
        // like a tap, so that selection also runs onNavigationItemSelected, which sets the ad
        // strip visibility for the chosen tab.
        navigation.setOnNavigationItemSelectedListener(this);

        //go to settings or home page initially
        if (displaySettings) {
            loadFragment(new SettingsFragment());
            setSettingsNavigationSelected(this);
            adLayoutView.setVisibility(View.VISIBLE);
        } else {
            loadFragment(new HomeFragment());
            adLayoutView.setVisibility(View.GONE);
            setHomeNavigationSelected(this);
        }
    }

    /**
     * Send email to the email id
     *
     * @param view - view
     */
    public void sendEmail(View view) {

        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email. If no app
        // can handle it, the catch below shows a toast instead of crashing.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@calculator.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Mortgage Calculator");
        intent.putExtra(Intent.EXTRA_TEXT, "Please write your feedback here.......");

        try {
            startActivityForResult(Intent.createChooser(intent, "Send Email..."), 0);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Share the app.
     *
     * @param view - view
     */
    public void shareApp(View view) {
        final Bundle bundle = new Bundle();
        fbAnalytics.logEvent("Setting_Share_App_Clicked", bundle);
        // On API level 23 exactly, no share intent is built. The attempt is logged as its own
        // analytics event and a toast is shown instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            fbAnalytics.logEvent("Home_Share_Marshmallow_Issue", bundle);
            Toast.makeText(this, "sorry, problem in sharing app", Toast.LENGTH_SHORT).show();
        } else {
            // The store link is built from this fixed string, not from getPackageName() as rateApp
            // does.
            final String appPackageName = "com.lanlato.mortgagecalculator.activity";
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // FLAG_ACTIVITY_NO_HISTORY keeps the started share target out of the back stack once
            // the user leaves it.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // Add data to the intent, the receiving app will decide
            // what to do with it.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Mortgage Repayment Calculator - share");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Mortgage Repayment Calculator" + "\n\n Find at - \n https://play.google.com/store/apps/details?id=" + appPackageName);

            final Intent chooserIntent = Intent.createChooser(shareIntent, "Share using");
            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "There is no app to share", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "problem in sharing app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * First tries the market: scheme, which only a store app handles. If no activity accepts it,
     * the same listing is opened as a web page instead.
     */
    public void rateApp(View view) {
        final Bundle bundle = new Bundle();
        fbAnalytics.logEvent("Setting_Rate_App", bundle);
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Preselects the current symbol in the dialog. OK stores the checked button's tag in three
     * places: this field, the database setting "User_Currency" and the cache. Cancel leaves all
     * three unchanged.
     */
    public void openChangeCurrencyDialog(View view) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.currency_selection_dialog);
        dialog.setTitle("Select Currency");

        Button cancelDialogButton = dialog.findViewById(R.id.dialogCancelButton);
        Button okDialogButton = dialog.findViewById(R.id.dialogOkButton);

        final RadioGroup currencyRadioGroup = dialog.findViewById(R.id.currencyRadioGroup);
        setCurrencyRadioGroupSelected(currencyRadioGroup, this.userCurrency);

        okDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userCurrencySelected;

                final int radioButtonId = currencyRadioGroup.getCheckedRadioButtonId();
                final RadioButton radioButton = currencyRadioGroup.findViewById(radioButtonId);
                // A button is always checked at this point. setCurrencyRadioGroupSelected checks
                // one before the dialog shows, and radio buttons in a group cannot be unchecked by
                // tapping.
                userCurrencySelected = radioButton.getTag().toString();

                //update user currency
                HomeActivity.this.userCurrency = userCurrencySelected;

                //update user currency
                databaseOperation.open();
                databaseOperation.updateSetting("User_Currency", userCurrencySelected);
                databaseOperation.close();

                //update cache
                CachingHelper.addUserCurrencyToCache(userCurrencySelected);

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Currency selected Successfully", Toast.LENGTH_SHORT).show();
            }
        });
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        // Makes the dialog span the full screen width, while its height follows the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void goSavedMortgagesPage(View view) {
        // This count is read again on every start, and by the settings tab when it is built.
        if (totalSavedLoanCount <= 0) {
            Toast.makeText(this, "No saved Mortgages", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, SavedLoanListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Maps a symbol to a child index by case-insensitive match against string resources: rupee
     * gives 3, euro 2, pound 1, and anything else, including null, gives 0. The layout's button
     * order must follow these indexes.
     */
    private void setCurrencyRadioGroupSelected(RadioGroup radioGroup, String userCurrency) {
        if (getString(R.string.indianRupeeSymbol).equalsIgnoreCase(userCurrency)) {
            final View view = radioGroup.getChildAt(3);
            radioGroup.check(view.getId());
        } else if (getString(R.string.euroSymbol).equalsIgnoreCase(userCurrency)) {
            final View view = radioGroup.getChildAt(2);
            radioGroup.check(view.getId());
        } else if (getString(R.string.poundSymbol).equalsIgnoreCase(userCurrency)) {
            final View view = radioGroup.getChildAt(1);
            radioGroup.check(view.getId());
        } else {
            final View view = radioGroup.getChildAt(0);
            radioGroup.check(view.getId());
        }
    }

    /**
     * Pairs each category name with a color, cycling through the color array. With 7 names and 5
     * colors, j runs 0 to 4 and then wraps, so names 5 and 6 get colors 0 and 1. An empty color
     * array makes the first lookup throw.
     */
    private List<GridDataBean> populateGridData() {
        List<GridDataBean> gridDataList = new ArrayList<GridDataBean>();

        int[] categoryColors = getResources().getIntArray(R.array.categoryColors);
        String categoryName;
        int categoryColor;
        for (int i = 0, j = 0; i < LoanConstant.CATEGORY_NAMES.length; i++) {
            categoryName = getString(LoanConstant.CATEGORY_NAMES[i]);
            if (j > categoryColors.length - 1) {
                j = 0;
            }
            categoryColor = categoryColors[j];
            GridDataBean gridDataBean = new GridDataBean(categoryName, categoryColor);
            gridDataList.add(gridDataBean);
            j++;
        }

        return gridDataList;
    }

    private void initializeMediaPlayer() {
        // volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The banner strip is shown only on the settings and share tabs. An unknown item id leaves
     * fragment null, so loadFragment returns false and the navigation view does not mark that item
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        Fragment fragment = null;

        switch (item.getItemId()) {
            case R.id.navigation_home:
                fragment = new HomeFragment();
                adLayoutView.setVisibility(View.GONE);
                break;

            case R.id.navigation_settings:
                fragment = new SettingsFragment();
                adLayoutView.setVisibility(View.VISIBLE);
                break;

            case R.id.navigation_share:
                fragment = new ShareAndRateFragment();
                adLayoutView.setVisibility(View.VISIBLE);
                break;

            case R.id.navigation_my_apps:
                fragment = new MyAppsListFragment();
                adLayoutView.setVisibility(View.GONE);
                break;
        }

        return loadFragment(fragment);
    }

    /**
     * replace keeps at most one fragment in the container. No back-stack entry is added, so back
     * presses are handled by onBackPressed below instead of popping fragments.
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * From any other tab, back returns to the home tab instead of leaving. On the home tab, the
     * first press opens a window of 2 * 1000 ms, and a second press within that window finishes
     * through super.
     */
    @Override
    public void onBackPressed() {
        final BottomNavigationView navigation = findViewById(R.id.navigation);
        if (R.id.navigation_home != navigation.getSelectedItemId()) {
            HomeActivity.setHomeNavigationSelected(this);
        } else {
            if (mRecentlyBackPressed) {
                // The pending reset is removed before leaving, so the runnable does not run after
                // this press.
                mExitHandler.removeCallbacks(mExitRunnable);
                mExitHandler = null;
                super.onBackPressed();
            } else {
                mRecentlyBackPressed = true;
                Toast.makeText(this, "Press again to exit !", Toast.LENGTH_SHORT).show();
                mExitHandler.postDelayed(mExitRunnable, 2 * 1000);
            }
        }
    }

    /**
     * Hides the ad strip directly as well. The selection then runs the listener, which loads a new
     * HomeFragment and hides the strip again.
     */
    private static void setHomeNavigationSelected(Activity activity) {
        activity.findViewById(R.id.adLayout).setVisibility(View.GONE);
        final BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_home);
    }

    private static void setSettingsNavigationSelected(Activity activity) {
        final BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_settings);
    }

    /*
     * Method to show or load Ad
     * */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            //Ad is not yet loaded so load it
            loadInterstitialAd();
        }
    }

    /**
     * Load the Interstitial Ad
     */
    private void loadInterstitialAd() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ad.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Runs again each time a calculator returns here, so counts raised there are seen. With a
     * threshold of 3 and 3 completed calculations, the ad is set up. After it closes, the counter
     * is 0, the next onStart skips setup, and the existing instance stays in interstitialAd.
     */
    @Override
    public void onStart() {
        super.onStart();

        // to handle ad limit reset
        databaseOperation.open();
        totalCalculationCompleted = databaseOperation.getTotalCalculationCompletedCount();
        // Calculators save and the saved list deletes while this one is stopped, so the saved count
        // is read again too.
        totalSavedLoanCount = databaseOperation.getTotalSavedLoansCount();
        databaseOperation.close();

        //ads
        if (calculationCountAdvertLoad > 0 && calculationCountAdvertLoad <= totalCalculationCompleted) {
            //init advert
            MobileAds.setRequestConfiguration(AdRequestHelper.buildAdvertRequestConfig());

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            //ads
            // Initialize the Interstitial Ad and set the adUnit Id and set the AdListener
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    final Bundle bundle = new Bundle();
                    fbAnalytics.logEvent("Advert_Loading_Failed", bundle);

                }

                @Override
                public void onAdOpened() {
                    final Bundle bundle = new Bundle();
                    fbAnalytics.logEvent("Advert_Opened", bundle);
                }

                @Override
                public void onAdClicked() {
                    final Bundle bundle = new Bundle();
                    fbAnalytics.logEvent("Advert_got_Clicked", bundle);
                }

                @Override
                public void onAdLeftApplication() {
                    final Bundle bundle = new Bundle();
                    fbAnalytics.logEvent("Advert_Left_App", bundle);
                }

                // If the ad is closed then go to the clicked activity
                @Override
                public void onAdClosed() {

                    // The counter is reset both in memory and in the database, so the next onStart
                    // compares the threshold with zero.
                    totalCalculationCompleted = 0;
                    //handle ad limit reset
                    databaseOperation.open();
                    databaseOperation.resetCalculationCompletedCounter();
                    databaseOperation.close();


                    final Bundle bundle = new Bundle();
                    fbAnalytics.logEvent("Advert_Closed", bundle);

                    // Without any saved position this returns 0, which opens the first calculator.
                    int clickedPosition = loadClickedPosition();
                    executeClickAction(clickedPosition);
                }
            });

            //initial load of ad
            loadInterstitialAd();
        }
    }

    /**
     * Saves the position when the user clicks it
     *
     * @param position of clicked item
     */
    public void saveClickedPosition(int position) {
        // Stores the position in the "SAVING" preferences file under "positionId". apply updates
        // the in-memory copy at once, so a later loadClickedPosition in the same process sees it
        // even before the disk write finishes.
        SharedPreferences sharedPreferences = getSharedPreferences("SAVING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("positionId", position);
        editor.apply();
    }

    /**
     * Positions 0 to 16 each start one calculator, and any other value returns without starting
     * anything. The current symbol is sent as the same "User_Currency" extra that this activity
     * reads in onCreate.
     */
    private void executeClickAction(int clickedPosition) {
        Intent intent;
        switch (clickedPosition) {
            case 0:
                intent = new Intent(this, LoanEmiCalculatorActivity.class);
                break;
            case 1:
                intent = new Intent(this, LoanEmiAdvanceCalculatorActivity.class);
                break;
            case 2:
                intent = new Intent(this, LoanRepaymentCalculatorActivity.class);
                break;
            case 3:
                intent = new Intent(this, LoanComparisonActivity.class);
                break;
            case 4:
                intent = new Intent(this, LoanRefinanceActivity.class);
                break;
            case 5:
                intent = new Intent(this, LoanAffordActivity.class);
                break;
            case 6:
                intent = new Intent(this, LoanPartialPaymentActivity.class);
                break;
            case 7:
                intent = new Intent(this, LoanPartialPaymentAdvanceActivity.class);
                break;
            case 8:
                intent = new Intent(this, LoanEmiFixedVariableRateActivity.class);
                break;
            case 9:
                intent = new Intent(this, LoanEmiFixedVariableRateAdvanceActivity.class);
                break;
            case 10:
                intent = new Intent(this, CreditCardRepaymentCalculatorActivity.class);
                break;
            case 11:
                intent = new Intent(this, SimpleInterestCalculatorActivity.class);
                break;
            case 12:
                intent = new Intent(this, CompoundInterestCalculatorActivity.class);
                break;
            case 13:
                intent = new Intent(this, SimpleFixedDepositCalculatorActivity.class);
                break;
            case 14:
                intent = new Intent(this, RecurringDepositCalculatorActivity.class);
                break;
            case 15:
                intent = new Intent(this, VATCalculatorActivity.class);
                break;
            case 16:
                intent = new Intent(this, GSTCalculatorActivity.class);
                break;
            default:
                return;
        }
        intent.putExtra("User_Currency", this.userCurrency);
        startActivity(intent);
    }

    /**
     * @return Loads the position of the item clicked by the user
     */
    private int loadClickedPosition() {
        SharedPreferences sharedPreferences = getSharedPreferences("SAVING", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("positionId", 0);
    }

    /**
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {
        // The banner is paused before super.onPause, and in onResume it is resumed only after
        // super.onResume, so it runs only while the activity is in front.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The player is released and the field nulled, so a second release is skipped by the null
        // check.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
