/*
 * Robolectric tests of app start-up. StartActivity reads the saved settings, puts config values
 * into CachingHelper and starts HomeActivity with the user's currency as an extra. Each test idles
 * the main looper so posted work finishes before the started intent is read. startWithStore points
 * the config read at a file through the firestore.store system property and restores the property
 * afterwards. When no config is found the values stay 3 and 20, against 5 and 25 when the property
 * is left unset.
 */
package com.lanlato.mortgagecalculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.CachingHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startReadsSettingsFetchesConfigAndOpensHome() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Without idling, work posted to the main thread may not have run yet, and no next
        // activity would be recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // No currency was saved in this test, so "$" is what start-up passes by default.
        assertEquals("$", next.getStringExtra("User_Currency"));
        assertEquals(5, (int) CachingHelper.getCalculationCountAdvertLoad());
        assertEquals(25, (int) CachingHelper.getMaxSavedLoanCalculations());

        // Launching HomeActivity with the exact intent checks that it starts from what
        // StartActivity sends. The result is not examined further.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the app with the Firestore stand-in reading {@code store}; returns what it opens. */
    private static Intent startWithStore(String store) {
        // The old value is kept so the finally block can restore it. Otherwise later tests would
        // read this test's file, which TemporaryFolder removes.
        String saved = System.getProperty("firestore.store");
        System.setProperty("firestore.store", store);
        try {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(activity).getNextStartedActivity();
        } finally {
            if (saved == null) {
                System.clearProperty("firestore.store");
            } else {
                System.setProperty("firestore.store", saved);
            }
        }
    }

    @Test
    public void startWithoutConfigDocumentKeepsDefaultsAndReadsSavedCurrency() throws Exception {
        DatabaseOperation db = new DatabaseOperation(RuntimeEnvironment.getApplication());
        db.open();
        db.updateSetting("User_Currency", "£");
        db.close();
        File store = folder.newFile("store.json");
        // "{}" is valid JSON holding no config, so the defaults 3 and 20 stay. The "£" saved above
        // is still read.
        Files.write(store.toPath(), "{}".getBytes());

        Intent next = startWithStore(store.getPath());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("£", next.getStringExtra("User_Currency"));
        assertEquals(3, (int) CachingHelper.getCalculationCountAdvertLoad());
        assertEquals(20, (int) CachingHelper.getMaxSavedLoanCalculations());
    }

    @Test
    public void unreadableConfigStoreToastsAndStillOpensHomeWithDefaults() {
        // The file is never created. Start-up reports it in a toast naming the file and still
        // reaches HomeActivity.
        Intent next = startWithStore(new File(folder.getRoot(), "missing.json").getPath());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.json"));
        assertEquals(3, (int) CachingHelper.getCalculationCountAdvertLoad());
        assertEquals(20, (int) CachingHelper.getMaxSavedLoanCalculations());
    }
}
