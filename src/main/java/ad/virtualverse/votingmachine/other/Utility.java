/*
 * Small helpers for toasts, Gmail address checks, the current date as text and network state; two
 * of them hand the call to Other.
 */
package ad.virtualverse.votingmachine.other;

import ad.virtualverse.votingmachine.MyApp;
import ad.virtualverse.votingmachine.Other;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Utility {

    private static final Pattern GMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@gmail\\.com", Pattern.CASE_INSENSITIVE);

    public static void showToast(String msg, boolean isLong) {
        Toast.makeText(MyApp.getAppContext(), msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidGmail(String email) {
        return GMAIL.matcher(email.trim()).matches();
    }

    public static String getDateTime() {
        return Other.getDateTime();
    }

    public static String getDate(String pattern) {
        // Formats with the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static boolean isNetworkAvailable(Context c) {
        return Other.checkNetwork(c);
    }
}
