/*
 * Checks the category list screen. Each row's label, colour and target must match the Home list,
 * the toolbar buttons must start the expected intents, and the back button must need two quick
 * presses to exit. Every test starts from a freshly built list activity with "$" cached as the
 * user currency.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.home;
import static com.lanlato.mortgagecalculator.Screens.open;
import static com.lanlato.mortgagecalculator.Screens.press;
import static com.lanlato.mortgagecalculator.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlato.mortgagecalculator.constant.LoanConstant;
import com.lanlato.mortgagecalculator.helper.CachingHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanCategoryListActivityTest {

    private LoanCategoryListActivity list;

    @Before
    public void openList() {
        // The currency is cached before the activity is built, and the GST row check at the end of
        // the first test reads it back from the started screen.
        CachingHelper.addUserCurrencyToCache("$");
        list = Robolectric.buildActivity(LoanCategoryListActivity.class).setup().get();
    }

    /** Each row shows its name and a colour and opens the screen of the same Home list row. */
    @Test
    public void everyRowHasAColourAndOpensTheCalculatorItNames() {
        HomeActivity home = home("$", false);
        ListView homeList = home.findViewById(android.R.id.list);
        ListView rows = list.findViewById(R.id.categoryList);
        // Seventeen rows are expected, and the loop uses the same position to index the name
        // table, the colour table and the Home list.
        assertEquals(17, rows.getCount());
        for (int i = 0; i < 17; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(list.getString(LoanConstant.CATEGORY_NAMES[i]),
                    ((TextView) row.findViewById(R.id.mainItem)).getText().toString());
            int colour = ((ColorDrawable) row.findViewById(R.id.textIcon).getBackground()).getColor();
            // Colours repeat every nine rows, so row 10 takes the colour of row 1 and row 16 that
            // of row 7.
            assertEquals(list.getResources().getIntArray(R.array.categoryColors)[i % 9], colour);
            // Clicking the same position first in Home and then in this list lets the test compare
            // the component each one started, row by row.
            homeList.performItemClick(null, i, i);
            Intent fromHome = started(home);
            rows.performItemClick(null, i, i);
            assertEquals(fromHome.getComponent(), started(list).getComponent());
        }
        // Row 16, the last one, must also pass the cached "$" to the GST calculator as the
        // User_Currency extra.
        rows.performItemClick(null, 16, 16);
        assertEquals("$", open(started(list), GSTCalculatorActivity.class)
                .getIntent().getStringExtra("User_Currency"));
    }

    @Test
    public void handlersStartTheirIntents() {
        press(list, R.id.shareButton);
        // Share goes through a chooser, so the ACTION_SEND intent is found inside the started
        // intent's EXTRA_INTENT.
        Intent share = started(list).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        press(list, R.id.myAppsButton);
        assertEquals(MyAppListActivity.class.getName(), started(list).getComponent().getClassName());
        press(list, R.id.settingsButton);
        Intent settings = started(list);
        // Settings reuses HomeActivity and marks the request with the HomeSettings flag.
        assertEquals(HomeActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("HomeSettings", false));
        press(list, R.id.downloadAppButton);
        assertEquals("market://details?id=com.kidsmath.crownplus.activity",
                started(list).getDataString());
        press(list, R.id.proButton);
        assertEquals("market://details?id=com.lanlato.mortgagecalculator.pro.activity",
                started(list).getDataString());
    }

    @Test
    public void withoutAStoreAppDownloadsOpenTheStoreWebPage() {
        // When only a browser can handle the store link, both buttons fall back to the https store
        // page for the same package ids.
        HomeActivityTest.noStoreAppButABrowser();
        press(list, R.id.downloadAppButton);
        assertEquals("https://play.google.com/store/apps/details?id=com.kidsmath.crownplus.activity",
                started(list).getDataString());
        press(list, R.id.proButton);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.pro.activity",
                started(list).getDataString());
    }

    @Test
    public void backTwiceExits() {
        list.onBackPressed();
        assertEquals("Press again to exit !", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void backAfterTheExitWindowOnlyShowsTheHintAgain() {
        list.onBackPressed();
        // Idling the main looper for three seconds lets the exit window run out. Resetting the
        // toast record ensures the assertion sees a new hint rather than the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowToast.reset();
        list.onBackPressed();
        assertEquals("Press again to exit !", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }
}
