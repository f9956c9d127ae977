/*
 * Robolectric tests for the list of other apps. They check that nine rows each carry an icon, that
 * tapping a row starts an intent for the store app or, when none is installed, for the store web
 * page, and that back opens the category list and finishes this screen.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAppListActivityTest {

    /**
     * Built fresh for each test, because JUnit creates a new instance per test method.
     */
    private final MyAppListActivity apps =
            Robolectric.buildActivity(MyAppListActivity.class).setup().get();

    @Test
    public void listsNineAppsWithIconsAndTapOpensTheMarketLink() {
        ListView list = apps.findViewById(R.id.myAppList);
        assertEquals(9, list.getCount());
        // Rendering each of the nine rows must give its icon ImageView a drawable.
        for (int i = 0; i < 9; i++) {
            assertNotNull(((ImageView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.icon)).getDrawable());
        }
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Kids Math", ((TextView) row.findViewById(R.id.mainItem)).getText());
        // Tapping row 3 ("Kids Math") must start an intent whose data is a market-scheme details
        // link for that app.
        list.performItemClick(row, 3, 3);
        assertEquals("market://details?id=com.kidsmath.crownplus.activity",
                started(apps).getDataString());
    }

    @Test
    public void withoutAStoreAppTapOpensTheStoreWebPage() {
        // After HomeActivityTest.noStoreAppButABrowser(), the same tap must fall back to the
        // store's web page for the same app id.
        HomeActivityTest.noStoreAppButABrowser();
        ListView list = apps.findViewById(R.id.myAppList);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals("https://play.google.com/store/apps/details?id=com.kidsmath.crownplus.activity",
                started(apps).getDataString());
    }

    @Test
    public void backOpensTheCategoryList() {
        // Back must start the category list and finish this activity.
        apps.onBackPressed();
        assertEquals(LoanCategoryListActivity.class.getName(),
                started(apps).getComponent().getClassName());
        assertTrue(apps.isFinishing());
    }
}
