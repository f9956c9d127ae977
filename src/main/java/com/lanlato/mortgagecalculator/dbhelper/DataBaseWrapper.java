package com.lanlato.mortgagecalculator.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanlato.mortgagecalculator.repository.LoanRepository;
import com.lanlato.mortgagecalculator.repository.SettingsRepository;

/**
 * Opens the mortgage calculator's SQLite file, holding the Loan and Settings tables.
 */
public class DataBaseWrapper extends SQLiteOpenHelper {

    public static final String MORTGAGE_DATABASE_NAME = "MortgageCalculator.db";

    private static final int DATABASE_VERSION = 1;

    public DataBaseWrapper(Context context) {

        // A null cursor factory gives the default cursors. A higher DATABASE_VERSION reaches
        // onUpgrade, which here only logs and leaves both tables as they are.
        super(context, MORTGAGE_DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        // Reference_Name is UNIQUE, so a second loan saved under an existing name fails the
        // insert.
        // This runs only when the database file does not exist yet.
        db.execSQL(LoanRepository.LOAN_TABLE_CREATE);
        db.execSQL(SettingsRepository.SETTINGS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.e("onUpgrade", "Inside onUpgrade() - method entry");

        Log.e("onUpgrade", "Inside onUpgrade() - method exit");
    }
}
