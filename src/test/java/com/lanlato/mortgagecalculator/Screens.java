package com.lanlato.mortgagecalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlato.mortgagecalculator.activity.HomeActivity;

import org.robolectric.Robolectric;

/**
 * Drives the real screens as a user does: opens a calculator from the Home list, types into
 * fields, presses buttons (which runs their android:onClick handlers) and reads what is shown.
 */
public class Screens {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row {@code position} of the Home list and builds the calculator it starts. */
    public static <T extends Activity> T openFromHome(int position, Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("User_Currency", "$")).setup().get();
        idle();
        ListView list = home.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
        return open(shadowOf(home).getNextStartedActivity(), screen);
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

    /** The activity the screen started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
