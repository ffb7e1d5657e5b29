/*
 * Collects static helpers used across the app: settings in shared preferences, a timestamp for
 * vote rows, hiding the soft keyboard, deleting a file tree, checking connectivity and formatting
 * device details. The methods keep no state of their own. Persisted values live in two preference
 * stores: a private file opened by name and the app's default preferences.
 */
package ad.virtualverse.votingmachine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Other {

    public static final String AD_API_KEY  = "YOUR_PLACEMENT_ID";
    public static String DATAKEY = "voting";


    /**
     * Writes to the private store named "higher". apply saves in the background, so the call
     * returns before the write reaches disk.
     */
    public static void savePreference(Context c, String key, String value){
        SharedPreferences pref = c.getSharedPreferences("higher", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Reads from the same store as savePreference, returning an empty string when the key is
     * absent.
     */
    public static String getPreference(Context c, String key){
        SharedPreferences pref = c.getSharedPreferences("higher", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String k = pref.getString(key, "");
        editor.apply();
        return k;
    }

    /**
     * These flag and key setters use the default preferences with commit, which writes
     * synchronously and returns whether the write succeeded.
     */
    public static boolean saveClose(Context c, Boolean key){
        return PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("locked", key).commit();
    }

    /**
     * Defaults to true when the flag was never saved, while the two cover flags default to false.
     */
    public static boolean getClose(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("locked", true);
    }

    public static boolean saveCoverIsOpen1(Context c, Boolean key){
        return PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("bcvr1", key).commit();
    }

    public static boolean getCoverIsOpen1(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("bcvr1", false);
    }

    public static boolean saveCoverIsOpen2(Context c, Boolean key){
        return PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("bcvr2", key).commit();
    }

    public static boolean getCoverIsOpen2(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("bcvr2", false);
    }

    public static boolean saveControlKey(Context c, String key){
        return PreferenceManager.getDefaultSharedPreferences(c).edit().putString("ckey", key).commit();
    }

    /**
     * Returns an empty string when no control key is stored, and WelcomeActivity treats any
     * non-empty value as set.
     */
    public static String getControlKey(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("ckey", "");
    }

    public static boolean saveControllerKey(Context c, String key){
        return PreferenceManager.getDefaultSharedPreferences(c).edit().putString("crkey", key).commit();
    }

    public static String getControllerKey(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("crkey", "");
    }



    /**
     * Formats the current local time as zero-padded year-month-day and 24-hour time, so sorting
     * the stored text also sorts by time. A new formatter per call means no SimpleDateFormat is
     * shared between threads.
     */
    public static String getDateTime(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Hides the keyboard for the given view and again for the focused view, if there is one. Any
     * exception, such as from a null view, is printed and ignored.
     */
    public static void closeKeyboard(Activity a, View view) {
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if (a.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes depth-first: children go before their directory because a directory must be empty to
     * be deleted.
     */
    public static void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }


    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean checkNetwork(Context c){

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Builds five "label : value" lines from Build fields and a fixed app version string.
     */
    public static String getDeviceInfo(){

        String deviceInfo =  String.format("Brand : %s\nModel : %s\nVersionName : %s\nAndroidOs : %s\nAppVersionNo. : %s",
                    Build.BRAND, Build.MODEL,  Build.VERSION.SDK_INT, Build.VERSION.RELEASE, "1.1.1");

        return deviceInfo;
    }

}
