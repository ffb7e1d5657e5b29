/*
 * Runs one piece of work off the main thread and then its follow-up on the given activity's main
 * thread, always in that order.
 */
package ad.virtualverse.votingmachine.other;

import android.app.Activity;

/**
 * Runs doInBackground on a new thread, then onPostExecute on the activity's main thread.
 */
public abstract class BackgroundTask {

    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // Posted only after doInBackground returns; if doInBackground throws, the thread
                // ends and onPostExecute never runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }
}
