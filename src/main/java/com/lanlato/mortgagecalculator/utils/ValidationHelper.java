package com.lanlato.mortgagecalculator.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Helper class to create and display popUP of Errors.
 */
public class ValidationHelper {

    /**
     * Show an error dialog with the given message.
     */
    public static void createAndShowErrorDialog(String ErrorMessage, Activity context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Error Dialog");
        alertDialog.setMessage(ErrorMessage);
        // The listener does nothing on purpose, since AlertDialog dismisses itself when its button
        // is tapped.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        alertDialog.show();
    }
}
