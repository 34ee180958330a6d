/*
 * Adds up how long the device has run across boots and, once that total reaches a threshold, asks
 * MyApplication to show reminder type 2. On shutdown it stores the saved total plus this boot's
 * elapsedRealtime under "current_standby_time". On boot completion it adds the current
 * elapsedRealtime to that total and compares the result. All handling stops once
 * "mipop_long_clicked" or "standby_time_has_last_remind" is true.
 */
package com.android.mipop.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.mipop.api.MyApplication;

public class SmartRemindStandByReceiver extends BroadcastReceiver {

    private final boolean DEBUG = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        log("++++++intent.getAction()="+intent.getAction()+"++++++");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasLongClicked = preferences.getBoolean("mipop_long_clicked", false);
        boolean hasLastRemind = preferences.getBoolean("standby_time_has_last_remind",
                false);
        log("++++++hasLongClicked="+hasLongClicked+"  hasLastRemind="+hasLastRemind);
        // Either flag ends the tracking: no total is saved and no reminder is shown.
        if(!hasLongClicked && !hasLastRemind) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // standby time accumulated over previous boots, in milliseconds
            long lastStandByTime = preferences.getLong("current_standby_time", 0L);
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // elapsedRealtime counts from this boot, so at boot it adds only a little to the
                // saved total.
                long totalTime = lastStandByTime+ SystemClock.elapsedRealtime();
                log("++BOOT_ACTION++++totalTime="+totalTime+"  SystemClock.elapsedRealtime()="+SystemClock.elapsedRealtime());
                // Example: a saved 870000000 plus 30000 gives 870030000, which falls in this
                // range. The reminder shows, but no flag is written, so it shows again at each
                // later boot.
                if(totalTime>=864000000L
                        && totalTime<889032704L) {
                    MyApplication.getInstance().showSmartRemindDialog(2);
                }else if(totalTime>=889032704L) {
                    MyApplication.getInstance().showSmartRemindDialog(2);
                    editor.putBoolean("standby_time_has_last_remind", true);
                    editor.apply();
                }else {
                    log("++BOOT_ACTION++++totalTime>=STANDBY_TIME_TEN_DAYS");
                }
            }else if(intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                // Example: a saved 500000 plus 2000000 since boot stores 2500000.
                long hasStandBy = lastStandByTime+SystemClock.elapsedRealtime();
                log("++SHUTDOWN_ACTION++++hasStandBy="+hasStandBy+"  SystemClock.elapsedRealtime()="+SystemClock.elapsedRealtime());
                editor.putLong("current_standby_time", hasStandBy);
                editor.apply();
            }
        }

    }

    private void log(String msg) {
        Log.i("MIPop/StandByReceiver", msg);
    }
}
