/*
 * Keeps named string settings in a key-value SQLite table and builds a completed-calculations
 * counter on top of it. Writes go through updateSetting, which looks the key up first and then
 * inserts or updates, so callers never need to know whether a key exists. The counter stores its
 * number as decimal text under one fixed key.
 */
package com.lanlato.mortgagecalculator.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlato.mortgagecalculator.bean.UserSettingBean;

import java.util.ArrayList;
import java.util.List;

public class SettingsRepository {

    public static final String SETTINGS_TABLE = "Settings";
    public static final String KEY_VALUE = "Setting_Value";
    public static final String KEY_NAME = "Setting_Key";
    public static final String KEY_ID = "Id";

    /**
     * Setting_Key is unique, so each name holds at most one value.
     */
    public static final String SETTINGS_TABLE_CREATE = "Create table " + SETTINGS_TABLE + "(" +
            KEY_ID + " integer primary key autoincrement, " +
            KEY_NAME + " text unique not null," +
            KEY_VALUE + " text not null" +
            ");";
    /**
     * parseUserSettings reads key then value by index, so this order must hold.
     */
    private String[] SETTINGS_TABLE_COLUMNS = new String[]{KEY_NAME, KEY_VALUE};

    private SQLiteDatabase database;

    public SettingsRepository(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Unlike the loan list, an empty table yields null here, not an empty list, so callers must
     * check for null.
     */
    public List<UserSettingBean> retrieveAllSettings() {
        List<UserSettingBean> userSettings = new ArrayList<UserSettingBean>();
        Cursor cursor = database.query(SETTINGS_TABLE,
                SETTINGS_TABLE_COLUMNS, null, null, null, null, null);

        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserSettingBean userSetting = this.parseUserSettings(cursor);
            userSettings.add(userSetting);
            cursor.moveToNext();
        }
        cursor.close();
        return userSettings;
    }

    /**
     * A read-then-write upsert: an absent key is inserted and an existing one is updated in place,
     * with the key column rewritten to the same name.
     */
    public void updateSetting(String name, String value) {
        UserSettingBean userSettingBean = this.retrieveSetting(name);
        if (userSettingBean == null) {
            this.insertSetting(name, value);
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, name);
            values.put(KEY_VALUE, value);
            database.update(SETTINGS_TABLE, values, KEY_NAME + " = ?", new String[]{String.valueOf(name)});
        }
    }

    /**
     * A missing key starts from 0, so the first call stores "1", and a stored "4" becomes "5".
     * Integer.parseInt throws NumberFormatException if the stored text is not a whole number.
     */
    public void incrementCalculationCompletedCounter() {
        int currentVal = 0;
        UserSettingBean userSettingBean = this.retrieveSetting("TotalCalculationsCompleted");
        if (userSettingBean != null) {
            currentVal = Integer.parseInt(userSettingBean.getValue());
        }
        currentVal++;
        this.updateSetting("TotalCalculationsCompleted", String.valueOf(currentVal));
    }

    public void resetCalculationCompletedCounter() {
        this.updateSetting("TotalCalculationsCompleted", String.valueOf(0));
    }

    /**
     * Returns 0 when the counter has never been written.
     */
    public int getTotalCalculationCompletedCount() {
        UserSettingBean userSettingBean = this.retrieveSetting("TotalCalculationsCompleted");
        if (userSettingBean == null) return 0;
        return Integer.parseInt(userSettingBean.getValue());
    }



    /* Utility Methods Below */

    private UserSettingBean retrieveSetting(String settingKeyName) {
        Cursor cursor = database.query(SETTINGS_TABLE,
                SETTINGS_TABLE_COLUMNS, KEY_NAME + " = ?", new String[]{String.valueOf(settingKeyName)}, null, null, null);

        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        UserSettingBean userSetting = this.parseUserSettings(cursor);

        cursor.close();
        return userSetting;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row, since insert does not throw.
     */
    private long insertSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_VALUE, value);
        return database.insert(SETTINGS_TABLE, null, values);
    }


    private UserSettingBean parseUserSettings(Cursor cursor) {
        UserSettingBean userSetting = new UserSettingBean();
        userSetting.setKey(cursor.getString(0));
        userSetting.setValue(cursor.getString(1));
        return userSetting;
    }


}
