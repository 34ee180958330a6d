/*
 * Drives a one-button home-screen widget that flips the "MIPOP" system setting between 1 and 0. A
 * tap sends the "widgetMipopUpdate" broadcast back to this provider, and onReceive writes the
 * inverse of the stored state. It then rebuilds the RemoteViews from Settings and applies them
 * to every placed instance. A content observer on the setting sends an update broadcast, so
 * changes made outside the widget also redraw it.
 */
package com.android.mipop.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.mipop.R;
import com.android.mipop.api.MyApplication;

public class SingleGridAppWidget extends AppWidgetProvider{

    private static String TAG = "Suhao.SingleGridAppWidget";
    private static boolean DBG = true;
    /**
     * Holds the MIPOP state as of the last updateUI, which draws from it. It starts as true until
     * the first read.
     */
    private static boolean statusMipop = true;
    private int[] mWidgetIds; 
    private static Context mContext = null;
    private AppWidgetManager mWidgetManager = null;

    /**
     * Any change to the MIPOP setting, including this widget's own writes, sends
     * ACTION_APPWIDGET_UPDATE back to this provider so onReceive redraws all instances. It is
     * static because onDisabled, which unregisters it, runs on a new receiver object.
     */
    private static ContentObserver mMipopObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            if (DBG) {
                Log.i(TAG, "ContentObserver onChange()");
            }
            Intent intent = new Intent(mContext, SingleGridAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            mContext.sendBroadcast(intent);
        }
    };

    private void log(String msg) {
        if (DBG) {
            Log.i(TAG, msg);
        }
    }


    private void modifyDatabaseMipop(boolean value) {
        if (DBG) {
            Log.i(TAG, "modifyDatabaseMipop() value = " + value);
        }
        ContentResolver cr = mContext.getContentResolver();
        if (value) {
            Settings.System.putInt(cr, "MIPOP", MyApplication.SHOW);
        } else {
            Settings.System.putInt(cr, "MIPOP", MyApplication.HIDE);
        }
    }
    
    /**
     * Falls back to the R.integer.mipop resource value when the setting has never been written.
     */
    private int getDatabaseMipop() {
        int mipopContent = Settings.System.getInt(mContext.getContentResolver(), 
             "MIPOP", mContext.getResources().getInteger(R.integer.mipop));
         if (DBG) {
             Log.i(TAG, "singelWidget getDatabaseMipop() mipopContent = " + mipopContent);
         }
         return mipopContent;
     }

    @Override
    public void onEnabled (Context context) {
        if (DBG) {
            Log.i(TAG, "onEnabled() context = " + context);
        }
        super.onEnabled(context); 
        setup(context);
        ContentResolver cr = mContext.getContentResolver();
        cr.registerContentObserver(Settings.System.getUriFor("MIPOP"), 
                true, mMipopObserver);
    }

    @Override
    public void onDisabled(Context context) {
        log("onDisabled()");
        super.onDisabled(context); 
        setup(context);
        mContext.getContentResolver().unregisterContentObserver(mMipopObserver);
    }

    private RemoteViews buildUpdate() {
        Log.i(TAG, "singlegrid: buildUpdate() packageName = " + mContext.getPackageName());
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.singlegridappwidget_layout);
        Intent intent = new Intent(mContext, SingleGridAppWidget.class);
        intent.setAction("widgetMipopUpdate");
        // The whole bg_btns area acts as the toggle button.
        views.setOnClickPendingIntent(R.id.bg_btns, PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        updateUI(views);
        return views;
    }

    private void updateUI(RemoteViews views) {
        int mipopContent = getDatabaseMipop();
        // Only exactly SHOW counts as on. Any other stored or default value shows the off view.
        if (MyApplication.SHOW == mipopContent) {
            statusMipop = true;
        } else {
            statusMipop = false;
        }
        
        if (DBG) {
            Log.i(TAG, "singlegrid: updateUI()  statusMipop = " + statusMipop);
        }

        if (statusMipop) {
            views.setViewVisibility(R.id.singleWidgetOn, View.VISIBLE);
            views.setViewVisibility(R.id.singleWidgetOff, View.GONE);
        } else {
            views.setViewVisibility(R.id.singleWidgetOn, View.GONE);
            views.setViewVisibility(R.id.singleWidgetOff, View.VISIBLE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Refreshes mContext and the instance ids on every broadcast, because the receiver object
        // may be new and widgets may have been added or removed.
        setup(context);

        Log.i(TAG, "singlegrid: onReceive action = " + intent.getAction());

        if (intent.getAction().equals("widgetMipopUpdate")) {
            widgetMipopStatusChanged(context);
        }

        RemoteViews views = buildUpdate();
        for(int widgetId : mWidgetIds) {
            mWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    private void setup(Context context) {
        mContext = context;
        if (DBG) {
            Log.i(TAG, "setup()  context = " + mContext);
        }
        mWidgetManager = AppWidgetManager.getInstance(mContext);
        mWidgetIds = mWidgetManager.getAppWidgetIds(new ComponentName(
                mContext, SingleGridAppWidget.class));
    }

    /**
     * Writes the inverse of the stored state, read afresh because a new process starts statusMipop
     * at true. For example, with 1 stored this writes 0, and the rebuild in onReceive then shows
     * singleWidgetOff.
     */
    private void widgetMipopStatusChanged(Context context) {
        if (DBG) {
            Log.i(TAG, "singlegrid: : widgetMipopStatusChanged");
        }
        modifyDatabaseMipop(MyApplication.SHOW != getDatabaseMipop());
    }
}
