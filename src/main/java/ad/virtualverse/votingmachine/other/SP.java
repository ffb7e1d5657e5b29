package ad.virtualverse.votingmachine.other;

import ad.virtualverse.votingmachine.Other;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Saved flags and keys. The control, cover and key preferences and DATAKEY come from the older
 * Other; the flags below belong to the newer home screen and account.
 */
public class SP extends Other {

    public static boolean saveIsFirst(Context c, Boolean key){
        return PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("isfirst", key).commit();
    }

    public static boolean getIsFirst(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("isfirst", true);
    }

    public static boolean setLocalAccountUpdated(Context c, Boolean key){
        return PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("accupdated", key).commit();
    }

    public static boolean getLocalAccountUpdated(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("accupdated", false);
    }

    public static boolean saveIsLostPasswordShown(Context c, Boolean key){
        return PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("lostpassshown", key).commit();
    }

    public static boolean getIsLostPasswordShown(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("lostpassshown", false);
    }
}
