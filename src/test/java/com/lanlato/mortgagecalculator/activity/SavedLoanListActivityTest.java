/*
 * Robolectric tests of the saved-calculations list screen, each assuming it starts with no saved
 * loans. open() writes rows through the shared DatabaseOperation before launching the activity, so
 * the list shows them when the screen first appears. Each test then drives the list rows or
 * buttons. It checks the rows shown, the database count read back through savedCount(), and the
 * intent the screen starts next.
 */
package com.lanlato.mortgagecalculator.activity;

import static com.lanlato.mortgagecalculator.Screens.idle;
import static com.lanlato.mortgagecalculator.Screens.press;
import static com.lanlato.mortgagecalculator.Screens.row;
import static com.lanlato.mortgagecalculator.Screens.started;
import static com.lanlato.mortgagecalculator.Screens.tap;
import static com.lanlato.mortgagecalculator.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.lanlato.mortgagecalculator.Screens;
import com.lanlato.mortgagecalculator.bean.LoanPersistenceBean;
import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedLoanListActivityTest {

    // 100,000 at 6% over 10 years, as the Mortgage Calculator saves it.
    private static final String HOUSE = "{\"principalAmount\":100000,\"interestRate\":6.0,\"years\":10,"
            + "\"totalMonths\":120,\"emi\":1110.21,\"monthlyPayment\":1110.21,\"yearlyPayment\":13322.46,"
            + "\"totalPayment\":133224.6,\"totalInterest\":33224.6,\"mortgageConstant\":13.32}";

    /**
     * Built on the Robolectric application context. savedCount() sees deletions made by the
     * activity, which shows both use the same database.
     */
    private final DatabaseOperation db = new DatabaseOperation(RuntimeEnvironment.getApplication());

    /**
     * Takes arguments in pairs: calculation type code, then reference name. An odd count reads
     * past the end and throws. Each pair becomes one row with the same 100,000 principal, 6% rate,
     * 120 months and HOUSE JSON, so rows differ only in type and name. With no arguments the list
     * starts empty.
     */
    private SavedLoanListActivity open(String... typeAndName) {
        db.open();
        for (int i = 0; i < typeAndName.length; i += 2) {
            LoanPersistenceBean bean = new LoanPersistenceBean();
            bean.setCalculationTypeCode(typeAndName[i]);
            bean.setReferenceName(typeAndName[i + 1]);
            bean.setPrincipalAmount(new BigDecimal("100000"));
            bean.setInterestRate(6.0);
            bean.setTotalMonths(120);
            bean.setLoanJsonData(HOUSE);
            db.saveLoanCalculation(bean);
        }
        db.close();
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), SavedLoanListActivity.class),
                SavedLoanListActivity.class);
    }

    /**
     * Opens and closes around the query, so the count comes from the database rather than from
     * what the list shows.
     */
    private long savedCount() {
        db.open();
        long count = db.getTotalSavedLoansCount();
        db.close();
        return count;
    }

    @Test
    public void savedCalculationsAreListedNewestFirst() {
        // Flat is saved second but appears in row 0, so the list is newest first. The type code
        // Loan_Refinance is shown as "Mortgage Refinance" and Loan_Simple as "Mortgage
        // Calculation".
        ListView list = open("Loan_Simple", "House", "Loan_Refinance", "Flat")
                .findViewById(R.id.savedMortgageList);
        assertEquals(2, list.getCount());
        assertEquals("Flat", row(list, 0, R.id.referenceNameText));
        assertEquals("Mortgage Refinance", row(list, 0, R.id.calculationTypeText));
        assertEquals("House", row(list, 1, R.id.referenceNameText));
        // The stored BigDecimal 100000 is shown with grouping and two decimals.
        assertEquals("100,000.00", row(list, 1, R.id.principalAmountText));
        assertEquals("Mortgage Calculation", row(list, 1, R.id.calculationTypeText));
    }

    @Test
    public void tappingOneOpensItsCalculatorReadOnlyWithItsValues() {
        SavedLoanListActivity saved = open("Loan_Simple", "House");
        ListView list = saved.findViewById(R.id.savedMortgageList);
        // The tapped row's intent is taken from started() and launched as the calculator. Its
        // figures come from the HOUSE JSON: emi 1110.21 shows as "1,110.21" and totalInterest
        // 33224.6 as "33,224.60". The amount field shows one decimal, "100,000.0", unlike the
        // row's two.
        tap(list, 0);
        LoanEmiCalculatorActivity emi = Screens.open(started(saved), LoanEmiCalculatorActivity.class);
        assertEquals("100,000.0", text(emi, R.id.loanAmountEdit));
        assertEquals("1,110.21", text(emi, R.id.monthlyPmt));
        assertEquals("33,224.60", text(emi, R.id.totalInt));
        // Both action buttons being disabled is what makes the reopened calculation read-only.
        assertFalse(emi.findViewById(R.id.calculateEmiButton).isEnabled());
        assertFalse(emi.findViewById(R.id.saveCalculationButton).isEnabled());
    }

    @Test
    public void rowDeleteButtonDeletesThatMortgage() {
        SavedLoanListActivity saved = open("Loan_Simple", "House", "Loan_Simple", "Flat");
        ListView list = saved.findViewById(R.id.savedMortgageList);
        // Child 1 is House, the older save, because rows run newest first. After the delete only
        // Flat is left, both in the database and in the list.
        list.getChildAt(1).findViewById(R.id.deleteMortgageButton).performClick();
        idle();
        assertEquals(1, savedCount());
        assertEquals(1, list.getCount());
        assertEquals("Flat", row(list, 0, R.id.referenceNameText));
    }

    @Test
    public void deleteAllDeletesOnlyAfterConfirmation() {
        SavedLoanListActivity saved = open("Loan_Simple", "House", "Loan_Simple", "Flat");
        press(saved, R.id.deleteAllButton);
        // The negative button must leave both rows in place. Only the positive button on the
        // second dialog deletes them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, savedCount());

        press(saved, R.id.deleteAllButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, savedCount());
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // After deleting everything the screen starts one with the HomeSettings extra set to true.
        // Launching it checks that HomeActivity accepts that intent.
        Intent next = started(saved);
        assertTrue(next.getBooleanExtra("HomeSettings", false));
        Screens.open(next, HomeActivity.class);
    }

    @Test
    public void withoutAStoreAppGetProOpensTheStoreWebPage() {
        HomeActivityTest.noStoreAppButABrowser();
        // Nothing is saved here, so only the pro button's behaviour is under test.
        SavedLoanListActivity saved = open();
        press(saved, R.id.proButton);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanlato.mortgagecalculator.pro.activity",
                started(saved).getDataString());
    }
}
