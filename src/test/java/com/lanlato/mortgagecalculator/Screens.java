package com.lanlato.mortgagecalculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanlato.mortgagecalculator.activity.HomeActivity;
import com.lanlato.mortgagecalculator.activity.R;
import com.lanlato.mortgagecalculator.activity.SavedLoanListActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the real screens as a user does: opens a calculator from the Home list, types into
 * fields, presses buttons (which runs their android:onClick handlers) and reads what is shown.
 */
public class Screens {

    /** The mortgage schedule the Email button attaches, without its ".csv". */
    public static final String CSV = "content://com.lanlato.mortgagecalculator.activity.provider/"
            + "mortgage_schedules/mortgage_amortization";

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the Home screen with this currency, on its settings tab if {@code settings}. */
    public static HomeActivity home(String currency, boolean settings) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra("User_Currency", currency).putExtra("HomeSettings", settings)).setup().get();
        idle();
        return home;
    }

    /** Taps row {@code position} of the Home list and builds the calculator it starts. */
    public static <T extends Activity> T openFromHome(int position, Class<T> screen) {
        HomeActivity home = home("$", false);
        tap(home.findViewById(android.R.id.list), position);
        return open(started(home), screen);
    }

    /** Builds the activity an intent names, checking it is the expected screen. */
    public static <T extends Activity> T open(Intent intent, Class<T> screen) {
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Presses {@code button} and builds the screen it starts. */
    public static <T extends Activity> T pressAndOpen(Activity activity, int button, Class<T> screen) {
        press(activity, button);
        return open(started(activity), screen);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visibility of a view: View.VISIBLE, INVISIBLE or GONE. */
    public static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The activity the screen started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the latest alert dialog. */
    public static String error() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps row {@code position} of a list. */
    public static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** The text of view {@code id} in row {@code position} of a list. */
    public static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Presses Email and returns the email the chooser offers. FileProvider caches its roots per
     * JVM, but each test has its own files dir, so the cache is cleared first.
     */
    public static Intent emailed(Activity activity) throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        press(activity, R.id.emailButton);
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Opens the loan-amount dialog with {@code button}, fills its fields in order, calculates. */
    public static void calculateLoanAmount(Activity activity, int button, String... values) {
        press(activity, button);
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.propertyValueEditText, R.id.downPaymentEditText, R.id.lenderFeeEditText,
                R.id.brokerageFeeEditText, R.id.homeInsuranceEditText, R.id.stampDutyEditText};
        for (int i = 0; i < values.length; i++) {
            ((TextView) d.findViewById(ids[i])).setText(values[i]);
        }
        d.findViewById(R.id.dialogLoanAmtCalculate).performClick();
    }

    /** Saves the calculation under {@code reference}; returns the toast it shows. */
    public static String saved(Activity activity, String reference) {
        press(activity, R.id.showHideLoanPersistenceButton);
        type(activity, R.id.loanPersistenceReferenceEdit, reference);
        press(activity, R.id.saveCalculationButton);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The list of a newly built Saved Mortgages screen. */
    public static ListView savedList() {
        return Robolectric.buildActivity(SavedLoanListActivity.class).setup().get()
                .findViewById(R.id.savedMortgageList);
    }

    /** Taps the newest saved calculation and builds the calculator it reopens. */
    public static <T extends Activity> T reopenSaved(Class<T> screen) {
        ListView rows = savedList();
        tap(rows, 0);
        return open(started((Activity) rows.getContext()), screen);
    }
}
