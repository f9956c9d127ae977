/*
 * Puts the loan and settings repositories behind one object, so callers hold a single database
 * handle. The constructor only builds the open helper. open() gets the writable database and binds
 * both repositories to it. Every other method forwards to one of those repositories. Callers must
 * call open() before any data method and close() when finished.
 */
package com.lanlato.mortgagecalculator.dbhelper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlato.mortgagecalculator.bean.LoanPersistenceBean;
import com.lanlato.mortgagecalculator.bean.UserSettingBean;
import com.lanlato.mortgagecalculator.repository.LoanRepository;
import com.lanlato.mortgagecalculator.repository.SettingsRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DatabaseOperation {

    private DataBaseWrapper dbHelper;
    private SQLiteDatabase database;
    private LoanRepository loanRepository;
    private SettingsRepository settingsRepository;

    public DatabaseOperation(Context context) {
        dbHelper = new DataBaseWrapper(context);
    }

    /**
     * getWritableDatabase creates the tables on first use through the helper's onCreate. Both
     * repositories are rebuilt on every call, so they hold the handle just obtained. Before the
     * first call the repository fields are null and each forwarding method throws
     * NullPointerException.
     */
    public void open()
            throws SQLException {
        database = dbHelper.getWritableDatabase();

        loanRepository = new LoanRepository(database);
        settingsRepository = new SettingsRepository(database);
    }

    /**
     * Closes the helper's database while the repositories still refer to it, so open() must run
     * again before further use.
     */
    public void close() {
        dbHelper.close();
    }

    public long saveLoanCalculation(final LoanPersistenceBean loanPersistenceBeanObj) {

        return this.loanRepository.saveLoanCalculation(loanPersistenceBeanObj);
    }

    public LoanPersistenceBean retrieveLoan(final String referenceName) {
        return this.loanRepository.retrieveLoan(referenceName);
    }

    public long getTotalSavedLoansCount() {
        return this.loanRepository.retrieveSavedLoansCount();
    }

    public List<LoanPersistenceBean> retrieveAllLoans() {
        return this.loanRepository.retrieveAllLoans();
    }

    public boolean deleteLoanCalculation(final String loanReferenceName) {
        return this.loanRepository.deleteLoanCalculation(loanReferenceName);
    }

    public void deleteAllLoanCalculations() {
        this.loanRepository.deleteAllLoans();
    }

    public void incrementCalculationCompletedCounter() {
        this.settingsRepository.incrementCalculationCompletedCounter();
    }

    public void resetCalculationCompletedCounter() {
        this.settingsRepository.resetCalculationCompletedCounter();
    }

    public int getTotalCalculationCompletedCount() {
        return this.settingsRepository.getTotalCalculationCompletedCount();
    }

    public void updateSetting(final String settingKey, final String settingValue) {
        this.settingsRepository.updateSetting(settingKey, settingValue);
    }

    /**
     * Returns null, not an empty map, when the repository gives null or no rows; the map can still
     * be empty if every row is skipped. Rows with an empty or null key or value are skipped, and a
     * repeated key keeps the last value, as HashMap.put replaces. Example: rows (k1,v1), (k2,"")
     * and (k1,v3) give {k1=v3}.
     */
    public Map<String, String> retrieveAllUserSettingsAsMap() {

        final List<UserSettingBean> settingList = this.settingsRepository.retrieveAllSettings();

        Map<String, String> settingsMap = null;

        if (settingList != null && !settingList.isEmpty()) {
            settingsMap = new HashMap<>();
            for (final UserSettingBean settingBeanObj : settingList) {
                final String settingKey = settingBeanObj.getKey();
                final String settingValue = settingBeanObj.getValue();

                if (StringUtils.isNotEmpty(settingKey) && StringUtils.isNotEmpty(settingValue)) {
                    settingsMap.put(settingKey, settingValue);
                }
            }
        }
        return settingsMap;
    }
}
