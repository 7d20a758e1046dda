/*
 * Every instance opens the same private preferences file through the application context, so all
 * instances see each other's writes. Writes use apply, which updates the in-memory values at once
 * and saves to disk in the background. SIM records are JSON strings stored under "sim_" plus the
 * ICCID, and CallLogLoader reads them to fill in a call's SIM fields.
 */
package app.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.common.model.SimInfo;

/**
 * The app's stored settings, one SharedPreferences file for every screen and service. Plain values
 * read 0, false or null when unset; the flags kept as text read the string "null" when unset.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "app_settings";
    private static final String LANGUAGE = "language";
    private static final String SYNC_STATUS = "sync_status";
    private static final String INTRO_SHOWN = "intro_shown";
    private static final String LAST_DATE = "last_date";
    private static final String SIM_PREFIX = "sim_";

    private final SharedPreferences preferences;

    public PrefsHelper(Context context) {
        // Using the application context keeps an instance from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // Each put applies its own editor, so several keys are not written together as one change.
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** 1 en, 2 ru, 3 es, 4 de, 5 fr, 6 tr; -1 while none is chosen. */
    public int getLanguage() {
        // Unlike getInt, an unset language reads -1, which BaseActivity treats as the device's
        // language.
        return preferences.getInt(LANGUAGE, -1);
    }

    public void setLanguage(int language) {
        putInt(LANGUAGE, language);
    }

    /** The sync flag: "1" once a sync succeeded, "null" before. */
    public String getSavedValue() {
        // The default is the text "null", not a null reference, so callers compare strings.
        return preferences.getString(SYNC_STATUS, "null");
    }

    public void setSyncStatus(String value) {
        putString(SYNC_STATUS, value);
    }

    /** "1" once the intro has been gone through, "null" before. */
    public String getIntroShown() {
        return preferences.getString(INTRO_SHOWN, "null");
    }

    public void setIntroShown(String value) {
        putString(INTRO_SHOWN, value);
    }

    /** Epoch milliseconds as text, "null" while unset. */
    public String getLastDate() {
        return preferences.getString(LAST_DATE, "null");
    }

    public void setLastDate(String millis) {
        putString(LAST_DATE, millis);
    }

    /** The SIM record stored under this ICCID, null when there is none. */
    public SimInfo getSimInfo(String iccId) {
        // The key is SIM_PREFIX followed by the ICCID exactly as given.
        String json = preferences.getString(SIM_PREFIX + iccId, null);
        if (json == null) return null;
        try {
            JSONObject object = new JSONObject(json);
            SimInfo info = new SimInfo();
            // optString and optInt give "" and 0 for missing fields, so a record that lacks a
            // field still loads.
            info.setNumber(object.optString("number"));
            info.setCountryCode(object.optString("countryCode"));
            info.setCarrierName(object.optString("carrierName"));
            info.setSlot(object.optInt("slot"));
            info.setIccId(object.optString("iccId"));
            return info;
        } catch (JSONException e) {
            // Text that is not a JSON object counts as no record.
            e.printStackTrace();
            return null;
        }
    }

    public void saveSimInfo(SimInfo info, String iccId) {
        try {
            JSONObject object = new JSONObject();
            // Null fields are saved as "", so text fields read back from a saved record are never
            // null.
            object.put("number", info.getNumber() == null ? "" : info.getNumber());
            object.put("countryCode", info.getCountryCode() == null ? "" : info.getCountryCode());
            object.put("carrierName", info.getCarrierName() == null ? "" : info.getCarrierName());
            object.put("slot", info.getSlot());
            object.put("iccId", iccId == null ? "" : iccId);
            // Saving under an ICCID that already has a record replaces the whole record.
            putString(SIM_PREFIX + iccId, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The number stored for this ICCID, null when there is no record or its number is empty. */
    public String getSimNumber(String iccId) {
        SimInfo info = getSimInfo(iccId);
        // A missing record and an empty number both give null, so callers need only a null check.
        return info == null || StringUtils.isEmpty(info.getNumber()) ? null : info.getNumber();
    }
}
