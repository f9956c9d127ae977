/*
 * Robolectric tests of DatabaseOperation against the app's SQLite database. @Before creates and
 * opens a fresh instance and @After closes it, so every call in a test runs on an open connection.
 * The tests cover user settings, the counter of completed calculations, and saved loans keyed by
 * reference name.
 */
package com.lanlato.mortgagecalculator.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;

import com.lanlato.mortgagecalculator.bean.LoanPersistenceBean;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperationTest {

    private DatabaseOperation databaseOperation;

    @Before
    public void open() {
        databaseOperation = new DatabaseOperation(RuntimeEnvironment.getApplication());
        databaseOperation.open();
    }

    @After
    public void close() {
        databaseOperation.close();
    }

    @Test
    public void settingsAreInsertedOrUpdatedAndBlanksLeftOut() {
        // With nothing stored the map is null, not empty. Saving the same key twice keeps one
        // entry with the last value, and the blank value is not stored, which is why the size is
        // 1.
        assertNull(databaseOperation.retrieveAllUserSettingsAsMap());
        databaseOperation.updateSetting("User_Currency", "$");
        databaseOperation.updateSetting("User_Currency", "€");
        databaseOperation.updateSetting("Blank", "");

        Map<String, String> settings = databaseOperation.retrieveAllUserSettingsAsMap();
        assertEquals(1, settings.size());
        assertEquals("€", settings.get("User_Currency"));
    }

    @Test
    public void calculationCounterCountsAndResets() {
        // The counter starts at 0, reaches 2 after two increments and goes back to 0 on reset.
        assertEquals(0, databaseOperation.getTotalCalculationCompletedCount());
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.incrementCalculationCompletedCounter();
        assertEquals(2, databaseOperation.getTotalCalculationCompletedCount());
        databaseOperation.resetCalculationCompletedCounter();
        assertEquals(0, databaseOperation.getTotalCalculationCompletedCount());
    }

    @Test
    public void loansAreSavedListedCountedAndDeleted() {
        databaseOperation.saveLoanCalculation(loan("Home"));
        databaseOperation.saveLoanCalculation(loan("Flat"));
        try {
            // Reusing "Home" must throw android.database.SQLException instead of replacing the
            // row, so the reference name works as a unique key and the count stays 2.
            databaseOperation.saveLoanCalculation(loan("Home"));
            fail("a second save under the same reference was accepted");
        } catch (SQLException expected) {
        }

        assertEquals(2, databaseOperation.getTotalSavedLoansCount());
        // Loans are listed newest first: Flat, saved after Home, is at index 0.
        assertEquals("Flat", databaseOperation.retrieveAllLoans().get(0).getReferenceName());
        LoanPersistenceBean home = databaseOperation.retrieveLoan("Home");
        // The BigDecimal principal, month count and JSON text must read back as they were saved.
        assertEquals(50000, home.getPrincipalAmount().intValue());
        assertEquals(144, home.getTotalMonths());
        assertEquals("{}", home.getLoanJsonData());

        // Returns true when a row was removed, and false on the second call because no row matches
        // any more.
        assertTrue(databaseOperation.deleteLoanCalculation("Home"));
        assertFalse(databaseOperation.deleteLoanCalculation("Home"));
        assertEquals(1, databaseOperation.getTotalSavedLoansCount());
        databaseOperation.deleteAllLoanCalculations();
        // After deleting everything the list is empty rather than null.
        assertTrue(databaseOperation.retrieveAllLoans().isEmpty());
    }

    /**
     * 50,000 at 5.8% over 144 months. Only the reference name differs between the loans saved.
     */
    private static LoanPersistenceBean loan(String reference) {
        LoanPersistenceBean loan = new LoanPersistenceBean();
        loan.setCalculationTypeCode("Loan_Basic");
        loan.setReferenceName(reference);
        loan.setPrincipalAmount(new BigDecimal(50000));
        loan.setInterestRate(5.8);
        loan.setTotalMonths(144);
        loan.setLoanJsonData("{}");
        return loan;
    }
}
