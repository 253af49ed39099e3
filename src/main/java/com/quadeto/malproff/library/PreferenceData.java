/*
 * Static getters and setters over the app's default SharedPreferences, one key per setting, plus
 * two date helpers. Each setter opens an editor, puts one value and calls commit(), which writes
 * synchronously on the calling thread; its boolean result is ignored. Getters return a fixed
 * default when a key was never written: null for customer ID and card, an empty string for the
 * new-customer fields and image URL, 0 for timestamps and true for first-time access. No state is
 * kept beyond what SharedPreferences holds.
 */
package com.quadeto.malproff.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PreferenceData {

    /**
     * Every accessor goes through here, so all keys share the package's one default preferences
     * file.
     */
    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static final String CURRENT_LANGUAGE="current_language";
    public static void setCurrentLanguage(Context context, int languageCode) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(CURRENT_LANGUAGE, languageCode);
        editor.commit();
    }

    public static int getCurrentLanguage(Context context) {
        // Falls back to Global.LAG_CODE_ENGLISH until a language has been stored.
        return getSharedPreferences(context).getInt(CURRENT_LANGUAGE, Global.LAG_CODE_ENGLISH);
    }

    //Customer ID
    public static void setCustomerID(Context context, String customerid) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("customerid", customerid);
        editor.commit();
    }

    public static String getCustomerID(Context context) {
        // Returns null rather than an empty string when unset, unlike the new-customer getters, so
        // callers must check for null.
        return getSharedPreferences(context).getString("customerid", null);
    }

    //Customer Card
    public static void setCustomerCARD(Context context, String card) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("customercard", card);
        editor.commit();
    }

    public static String getCustomerCARD(Context context) {
        return getSharedPreferences(context).getString("customercard", null);
    }

    //FirstTime
    private static final String PREF_FIRSTTIME = "firsttime";
    public static void setFirstTimeAccess(Context context, boolean firsttime) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_FIRSTTIME, firsttime);
        editor.commit();
    }

    public static boolean getFirstTimeAccess(Context context) {
        // Defaults to true, so a fresh install reports first access until false has been stored.
        return getSharedPreferences(context).getBoolean(PREF_FIRSTTIME, true);
    }

    //TimeStamp
    public static void setWebAccessTime(Context context, long accesstime) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong("timemillis", accesstime);
        editor.commit();
    }

    public static long getWebAccessTime(Context context) {
        // Uses a different key from the last-synced timestamp, so the two times are stored
        // separately.
        return getSharedPreferences(context).getLong("timemillis", 0);
    }

    //New Customer Field Value
    public static void setNewCustomerField1(Context context, String fld1) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("newcustomerfield1", fld1);
        editor.commit();
    }

    public static String getNewCustomerField1(Context context) {
        return getSharedPreferences(context).getString("newcustomerfield1", "");
    }

    public static void setNewCustomerField2(Context context, String fld2) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("newcustomerfield2", fld2);
        editor.commit();
    }

    public static String getNewCustomerField2(Context context) {
        return getSharedPreferences(context).getString("newcustomerfield2", "");
    }

    public static void setNewCustomerField3(Context context, String fld3) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("newcustomerfield3", fld3);
        editor.commit();
    }

    public static String getNewCustomerField3(Context context) {
        return getSharedPreferences(context).getString("newcustomerfield3", "");
    }

    public static void setNewCustomerField3Content(Context context, String fld3content) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("newcustomerfield3content", fld3content);
        editor.commit();
    }

    public static String getNewCustomerField3Content(Context context) {
        return getSharedPreferences(context).getString("newcustomerfield3content", "");
    }

    public static void setNewCustomerURL(Context context, String newcustomerurl) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("newcustomerurl", newcustomerurl);
        editor.commit();
    }

    public static String getNewCustomerURL(Context context) {
        return getSharedPreferences(context).getString("newcustomerurl", "");
    }

    //Image url
    private static final String PREF_IMG_URL = "pref_imgUrl";

    public static void setImageURL(Context context, String newimage) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_IMG_URL, newimage);
        editor.commit();
    }

    public static String getImageURL(Context context) {
        return getSharedPreferences(context).getString(PREF_IMG_URL, "");
    }


    //Time Stamp
    private static final String PREF_TIMESTAMP = "pref_timestamp";
    public static void setLastSyncedTimeStamp(Context context, long time) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(PREF_TIMESTAMP, time);
        editor.commit();
    }

    public static long getLastSyncedTimeStamp(Context context) {
        return getSharedPreferences(context).getLong(PREF_TIMESTAMP, 0);
    }

    private static final String PREF_SYNCED = "pref_synced";

    /**
     * hh is the 12-hour hour (01–12) with no AM/PM field, and the default time zone applies.
     * Example: 0 ms in UTC formats as 01/01/1970 12:00:00.000.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd/MM/yyyy hh:mm:ss.SSS");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Returns today's date at 06:30:00 in the default time zone, and the result can lie in the
     * past. MILLISECOND is not reset, so a call at 14:20:07.345 yields 06:30:00.345 today. The
     * literals 06 and 00 are octal but equal 6 and 0.
     */
    public static long serverUpdateFixedTime(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY,06);
        cal.set(Calendar.MINUTE,30);
        cal.set(Calendar.SECOND,00);

        // Printed to standard output, not through Logger.
        System.out.println("===== TimeStamp : " +cal.getTime());

        return cal.getTimeInMillis();
    }
}
