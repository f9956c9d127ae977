package com.lanlato.mortgagecalculator.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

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
        String createLoanTableSql = "Create table Loan(Id integer primary key autoincrement, Calculation_Type text not null,"
                + "Reference_Name text not null UNIQUE,"
                + "Created_Date text not null,"
                + "Loan_Amount decimal(30, 7) null,"
                + "Rate decimal(30, 7) null,"
                + "Total_Months integer null,"
                + "Loan_Amount_2 decimal(30, 7) null,"
                + "Rate_2 decimal(30, 7) null,"
                + "Total_Months_2 integer null,"
                + "Loan_Json_Data blob not null"
                + ");";

        String createSettingsTableSql =
                "Create table Settings(Id integer primary key autoincrement, Setting_Key text unique not null,Setting_Value text not null);";

        // This runs only when the database file does not exist yet.
        db.execSQL(createLoanTableSql);
        db.execSQL(createSettingsTableSql);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.e("onUpgrade", "Inside onUpgrade() - method entry");

        Log.e("onUpgrade", "Inside onUpgrade() - method exit");
    }
}
