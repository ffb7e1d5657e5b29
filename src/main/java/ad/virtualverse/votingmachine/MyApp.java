/*
 * Keeps process-wide static handles to the Application and its context, both set in onCreate and
 * null before it runs. It also holds a current-activity slot, which keeps whatever a caller last
 * passed to setCurrentActivity and is null until then.
 */
package ad.virtualverse.votingmachine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class MyApp extends Application {

    private static MyApp mInstance;
    private Activity mCurrentActivity = null;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        appContext = getApplicationContext();
    }

    public static synchronized MyApp getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }
}
