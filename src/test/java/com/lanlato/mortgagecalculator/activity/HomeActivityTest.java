/*
 * Drives the Home screen through several features. These are the seventeen-row calculator list and
 * what each tap starts, and an interstitial shown once the stored calculation counter reaches the
 * cached threshold. Other tests cover the bottom tabs with back-button handling, the currency
 * dialog, and the settings tab's saved count and store links. The share tab's intents and the My
 * Apps list are checked last. Tests write to the app database through a DatabaseOperation opened
 * and closed around each use, and some set CachingHelper values that Home reads when built.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.home;
import static com.lanlato.mortgagecalculator.Screens.idle;
import static com.lanlato.mortgagecalculator.Screens.open;
import static com.lanlato.mortgagecalculator.Screens.press;
import static com.lanlato.mortgagecalculator.Screens.pressAndOpen;
import static com.lanlato.mortgagecalculator.Screens.row;
import static com.lanlato.mortgagecalculator.Screens.shown;
import static com.lanlato.mortgagecalculator.Screens.started;
import static com.lanlato.mortgagecalculator.Screens.tap;
import static com.lanlato.mortgagecalculator.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanlato.mortgagecalculator.bean.LoanPersistenceBean;
import com.lanlato.mortgagecalculator.constant.LoanConstant;
import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.CachingHelper;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One helper per test instance over the Robolectric application. Each use is bracketed by
     * open() and close().
     */
    private final DatabaseOperation db = new DatabaseOperation(RuntimeEnvironment.getApplication());

    /**
     * Selecting a bottom navigation item swaps the content Home shows. idle() runs what the switch
     * queued before views are read.
     */
    private static void tab(HomeActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
    }

    /**
     * Both the calculator list and the My Apps list use android.R.id.list, so this returns
     * whichever tab's list is showing.
     */
    private static ListView list(HomeActivity home) {
        return home.findViewById(android.R.id.list);
    }

    @Test
    public void homeListNamesSeventeenCalculatorsAndOpensTheTappedOne() {
        HomeActivity home = home("€", false);
        ListView list = list(home);
        assertEquals(17, list.getCount());
        // Each row must show the string at the same index of CATEGORY_NAMES, which ties list
        // positions to that array.
        for (int i = 0; i < 17; i++) {
            assertEquals(home.getString(LoanConstant.CATEGORY_NAMES[i]), row(list, i, R.id.mainItem));
        }
        assertEquals("GST Calculator", row(list, 16, R.id.mainItem));

        // Tapping the last row must start the GST screen carrying the € Home was built with.
        tap(list, 16);
        GSTCalculatorActivity gst = open(started(home), GSTCalculatorActivity.class);
        assertEquals("€", gst.getIntent().getStringExtra("User_Currency"));
    }

    @Test
    public void interstitialAtConfiguredCountResetsCounterAndOpensTappedCalculator() {
        // A threshold of 2 is cached and the stored counter is raised twice to meet it, so Home
        // has an interstitial loaded once built.
        CachingHelper.addCalculationCountAdvertLoadToCache(2);
        db.open();
        db.incrementCalculationCompletedCounter();
        db.incrementCalculationCompletedCounter();
        db.close();
        HomeActivity home = home("€", false);
        assertTrue(home.interstitialAd.isLoaded());

        // Row 5 is affordability. Tapping it must show the ad, reset the stored counter to 0 and
        // still start that calculator with the currency.
        tap(list(home), 5);
        assertFalse(home.interstitialAd.isLoaded()); // shown: the stand-in unloads it
        db.open();
        assertEquals(0, db.getTotalCalculationCompletedCount());
        db.close();
        Intent next = started(home);
        assertEquals(LoanAffordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("€", next.getStringExtra("User_Currency"));
        // Clears the cached threshold so it does not carry into later tests.
        CachingHelper.clearCache();
    }

    @Test
    public void tabsSwitchBackReturnsHomeAndTwoBacksWithinTwoSecondsExit() {
        HomeActivity home = home("€", false);
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        // Each tab is recognised by a view only it has: the saved button for settings, the rate
        // button for share, and a 12-row list for My Apps.
        tab(home, R.id.navigation_settings);
        assertNotNull(home.findViewById(R.id.savedMortgagesButton));
        tab(home, R.id.navigation_share);
        assertNotNull(home.findViewById(R.id.rateAppButton));
        tab(home, R.id.navigation_my_apps);
        assertEquals(12, list(home).getCount());

        // Back from another tab returns to the home tab and its 17 rows instead of leaving.
        home.onBackPressed();
        idle();
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
        assertEquals(17, list(home).getCount());

        // The first back on the home tab only warns with a toast.
        home.onBackPressed();
        assertEquals("Press again to exit !", ShadowToast.getTextOfLatestToast());
        // Once two seconds have passed, the next back counts as a first press again, so it only
        // warns and Home stays open. The back right after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void currencyDialogPreselectsCurrentAndOkSavesChosen() {
        // Built on the settings tab with €, so the dialog must open with the euro button checked.
        HomeActivity home = home("€", true);
        press(home, R.id.changeCurrencyButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.currencyRadioGroup);
        assertEquals(R.id.euroRadio, group.getCheckedRadioButtonId());

        // Choosing pound and pressing OK must store £ both in the settings table under
        // User_Currency and in the cache.
        group.check(R.id.poundRadio);
        dialog.findViewById(R.id.dialogOkButton).performClick();
        db.open();
        assertEquals("£", db.retrieveAllUserSettingsAsMap().get("User_Currency"));
        db.close();
        assertEquals("£", CachingHelper.getUserCurrency());
    }

    @Test
    public void settingsShowSavedCountOpenSavedListOrToastNoneAndProLink() {
        HomeActivity home = home("€", true);
        // With no saved rows the count reads 0, and the button only toasts and starts nothing.
        assertEquals("Saved Mortgages (0)", text(home, R.id.savedMortgagesButton));
        press(home, R.id.savedMortgagesButton);
        assertEquals("No saved Mortgages", ShadowToast.getTextOfLatestToast());
        assertNull(started(home));

        // A minimal saved calculation: a type code, a reference, a principal and an empty JSON
        // object.
        LoanPersistenceBean bean = new LoanPersistenceBean();
        bean.setCalculationTypeCode("Loan_Simple");
        bean.setReferenceName("House");
        bean.setPrincipalAmount(BigDecimal.TEN);
        bean.setLoanJsonData("{}");
        db.open();
        db.saveLoanCalculation(bean);
        db.close();
        // Leaving the settings tab and returning rebuilds it, which rereads the count as 1 and
        // makes the button open the saved list.
        tab(home, R.id.navigation_home);
        tab(home, R.id.navigation_settings);
        assertEquals("Saved Mortgages (1)", text(home, R.id.savedMortgagesButton));
        pressAndOpen(home, R.id.savedMortgagesButton, SavedLoanListActivity.class);

        // The pro button first reveals the pro panel, and tapping the panel opens the market link
        // of the pro package.
        press(home, R.id.proVersionButton);
        assertEquals(View.VISIBLE, shown(home, R.id.proVersionView));
        press(home, R.id.proVersionView);
        assertEquals("market://details?id=com.lanlato.mortgagecalculator.pro.activity",
                started(home).getDataString());
    }

    /** A device with no store app: market links resolve to nothing, a browser opens https pages. */
    static void noStoreAppButABrowser() {
        // With activity checking on, starting an intent that no activity resolves fails. A market
        // link then cannot open, and the code has to use an https link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A browser component is registered with a default-category VIEW filter for https, so it
        // is the only handler for such links.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    @Test
    public void withoutAStoreAppProPanelAndMyAppsOpenTheStoreWebPage() {
        // Both the pro panel and a My Apps row must fall back to the https store page for the same
        // package their market link names.
        noStoreAppButABrowser();
        HomeActivity home = home("€", true);
        press(home, R.id.proVersionButton);
        press(home, R.id.proVersionView);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.pro.activity",
                started(home).getDataString());
        tab(home, R.id.navigation_my_apps);
        tap(list(home), 9);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanlato.loancalculator.activity",
                started(home).getDataString());
    }

    @Test
    public void savedCountIsReadAgainWhenHomeComesBack() {
        // Built by hand instead of through home() so the controller can take Home through stop and
        // restart.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("User_Currency", "€").putExtra("HomeSettings", true)).setup();
        idle();
        // The row is saved while Home is stopped. Restarting and resuming must reread the count,
        // or the button would still see 0 and only toast instead of opening the list.
        controller.pause().stop();
        LoanPersistenceBean bean = new LoanPersistenceBean();
        bean.setCalculationTypeCode("Loan_Simple");
        bean.setReferenceName("House");
        bean.setPrincipalAmount(BigDecimal.TEN);
        bean.setLoanJsonData("{}");
        db.open();
        db.saveLoanCalculation(bean);
        db.close();
        controller.restart().start().resume();
        idle();
        HomeActivity home = controller.get();
        press(home, R.id.savedMortgagesButton);
        assertEquals(SavedLoanListActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void shareTabStartsFeedbackEmailShareAndRate() {
        HomeActivity home = home("€", false);
        tab(home, R.id.navigation_share);
        // Feedback is a chooser wrapping a SENDTO email with this subject, and the wrapped intent
        // is read from EXTRA_INTENT.
        press(home, R.id.sendEmailButton);
        Intent email = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Feedback from Mortgage Calculator", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Share is a chooser over ACTION_SEND whose text ends with this app's store details link.
        press(home, R.id.shareAppButton);
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=com.lanlato.mortgagecalculator.activity"));

        // Rate opens this app's market link directly, without a chooser.
        press(home, R.id.rateAppButton);
        assertEquals("market://details?id=com.lanlato.mortgagecalculator.activity",
                started(home).getDataString());
    }

    @Test
    public void myAppsListsJsonInSequenceOrderAndOpensMarketLink() {
        HomeActivity home = home("€", false);
        tab(home, R.id.navigation_my_apps);
        ListView list = list(home);
        // Twelve entries come from the JSON asset. Rows 0, 9 and 11 carry these headings, the last
        // one with a line break inside its name.
        assertEquals(12, list.getCount());
        assertEquals("Start With", row(list, 0, R.id.heading));
        assertEquals("Loan EMI Calculator", row(list, 9, R.id.heading));
        assertEquals("Mortgage \n Calculator Pro", row(list, 11, R.id.heading));

        // Tapping row 9 must open the market link of the package that row lists.
        tap(list, 9);
        assertEquals("market://details?id=com.lanlato.loancalculator.activity", started(home).getDataString());
    }
}
