/*
 * Stores and reads saved calculations in one SQLite table through a database handle supplied by
 * the caller. Each row is found and deleted by a unique reference name, and saving stamps a
 * creation time. The read methods map rows back through one parser that depends on the column
 * order of LOAN_COLUMNS, and every read closes its cursor before returning.
 */
package com.lanlato.mortgagecalculator.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanlato.mortgagecalculator.bean.LoanPersistenceBean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoanRepository {

    public static final String LOAN_TABLE = "Loan";
    public static final String INTEREST_RATE = "Rate";
    public static final String INTEREST_RATE_2 = "Rate_2";
    public static final String LOAN_AMOUNT = "Loan_Amount";
    public static final String LOAN_AMOUNT_2 = "Loan_Amount_2";
    public static final String TOTAL_MONTHS = "Total_Months";
    public static final String TOTAL_MONTHS_2 = "Total_Months_2";
    public static final String LOAN_JSON_DATA = "Loan_Json_Data";
    public static final String LOAN_CALCULATION_TYPE = "Calculation_Type";
    public static final String ROW_ID = "Id";

    public static final String CREATED_DATE = "Created_Date";
    public static final String LOAN_REFERENCE_NAME = "Reference_Name";

    private static String DATE_FORMAT_DD_MM_YYYY_HH_MM_SS = "dd-MM-yyyy HH:mm:ss";

    /**
     * Reference names are UNIQUE, so a second save under the same name fails, and the JSON payload
     * may not be null.
     */
    public static final String LOAN_TABLE_CREATE = "Create table " + LOAN_TABLE + "(" +
            ROW_ID + " integer primary key autoincrement, " +
            LOAN_CALCULATION_TYPE + " text not null," +
            LOAN_REFERENCE_NAME + " text not null UNIQUE," +
            CREATED_DATE + " text not null," +
            LOAN_AMOUNT + " decimal(30, 7) null," +
            INTEREST_RATE + " decimal(30, 7) null," +
            TOTAL_MONTHS + " integer null," +
            LOAN_AMOUNT_2 + " decimal(30, 7) null," +
            INTEREST_RATE_2 + " decimal(30, 7) null," +
            TOTAL_MONTHS_2 + " integer null," +
            LOAN_JSON_DATA + " blob not null" +
            ");";

    /**
     * Order matters: parseLoanPersistenceBean reads these columns by index 0 to 6.
     */
    private String[] LOAN_COLUMNS = new String[]{LOAN_CALCULATION_TYPE, LOAN_REFERENCE_NAME, CREATED_DATE, LOAN_AMOUNT, INTEREST_RATE, TOTAL_MONTHS, LOAN_JSON_DATA};

    private SQLiteDatabase database;

    public LoanRepository(SQLiteDatabase database) {
        this.database = database;
    }


    /**
     * Returns rows newest first by descending id, and an empty list, not null, when the table is
     * empty.
     */
    public List<LoanPersistenceBean> retrieveAllLoans() {
        List<LoanPersistenceBean> loans = new ArrayList<>();
        Cursor cursor = database.query(LOAN_TABLE,
                LOAN_COLUMNS, null, null, null, null, ROW_ID + " DESC ");
        if (cursor.getCount() <= 0) {
            cursor.close();
            return loans;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LoanPersistenceBean loanBean = this.parseLoanPersistenceBean(cursor);
            loans.add(loanBean);
            cursor.moveToNext();
        }
        cursor.close();
        return loans;
    }


    /**
     * Returns null when no row matches; the UNIQUE constraint means at most one row can.
     */
    public LoanPersistenceBean retrieveLoan(String referenceName) {
        Cursor cursor = database.query(LOAN_TABLE,
                LOAN_COLUMNS, LOAN_REFERENCE_NAME + " = ?", new String[]{String.valueOf(referenceName)}, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        LoanPersistenceBean loanBean = this.parseLoanPersistenceBean(cursor);
        cursor.close();
        return loanBean;
    }

    /**
     * insertOrThrow raises SQLException on a constraint failure, such as a duplicate reference
     * name, instead of returning -1 as insert does; on success it returns the new row id. The
     * principal goes in as a double, so any precision beyond a double is lost here.
     */
    public long saveLoanCalculation(LoanPersistenceBean loanPersistenceBean) {
        ContentValues values = new ContentValues();
        values.put(LOAN_CALCULATION_TYPE, loanPersistenceBean.getCalculationTypeCode());
        values.put(LOAN_REFERENCE_NAME, loanPersistenceBean.getReferenceName());
        values.put(LOAN_AMOUNT, loanPersistenceBean.getPrincipalAmount().doubleValue());
        values.put(INTEREST_RATE, loanPersistenceBean.getInterestRate());
        values.put(TOTAL_MONTHS, loanPersistenceBean.getTotalMonths());
        values.put(CREATED_DATE, getDateTime());
        values.put(LOAN_JSON_DATA, loanPersistenceBean.getLoanJsonData());
        return database.insertOrThrow(LOAN_TABLE, null, values);
    }

    /**
     * True when at least one row was removed; an unknown name gives false.
     */
    public boolean deleteLoanCalculation(String referenceName) {
        return database.delete(LOAN_TABLE, LOAN_REFERENCE_NAME + " = ?", new String[]{String.valueOf(referenceName)}) > 0;
    }

    /**
     * Removes every row but keeps the table; with AUTOINCREMENT, new ids continue after the
     * highest one ever used.
     */
    public void deleteAllLoans() {
        database.execSQL("delete from " + LOAN_TABLE);
    }

    /**
     * Counts rows with SELECT COUNT(*) without loading them.
     */
    public long retrieveSavedLoansCount() {
        return DatabaseUtils.queryNumEntries(database, LOAN_TABLE);
    }

    /*Utility methods below this*/

    private String getDateTime() {
        // Formats the current time as text in the default locale; a new formatter on each call
        // avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_DD_MM_YYYY_HH_MM_SS, Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    private LoanPersistenceBean parseLoanPersistenceBean(Cursor cursor) {
        LoanPersistenceBean loan = new LoanPersistenceBean();
        loan.setCalculationTypeCode(cursor.getString(0));
        loan.setReferenceName(cursor.getString(1));
        loan.setCreatedDate(cursor.getString(2));
        // BigDecimal.valueOf takes the double's shortest decimal form, so 0.1 reads back as 0.1.
        loan.setPrincipalAmount(BigDecimal.valueOf(cursor.getDouble(3)));
        loan.setInterestRate(cursor.getDouble(4));
        loan.setTotalMonths(cursor.getInt(5));
        loan.setLoanJsonData(cursor.getString(6));
        return loan;
    }
}
