/*
 * Drives a home-screen widget with two toggles, one for the "MIPOP" system setting (stored as 1 or
 * 0) and one for the "showNavigationBar" setting (stored as "show" or "hide"). A tap sends a
 * broadcast with a custom action back to this provider. onReceive then writes the new value to
 * Settings, rebuilds one RemoteViews from the stored values and pushes it to every placed
 * instance. Content observers on both settings send an update broadcast, so changes made elsewhere
 * also redraw the widget. Hiding the navigation bar always turns MIPOP on, and MIPOP taps are
 * ignored while the bar is hidden.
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

public class AppWidget extends AppWidgetProvider {
    private static String TAG = "Suhao.AppWidget";
    private static final boolean DBG = true;
    private int[] mWidgetIds; 
    private static Context mContext = null;
    private AppWidgetManager mWidgetManager = null;
    /**
     * These are static so the values last read by buildUpdate survive between broadcasts, because
     * the receiver object can be created anew for each one. updateUI draws from them, and in a new
     * process both start as false, so the tap handlers read Settings afresh.
     */
    private static boolean mMipopStatus = false;
    private static boolean mNavbarStatus = false;


    /**
     * Any change to the MIPOP setting, including writes made by this class, sends
     * ACTION_APPWIDGET_UPDATE back to this provider so that onReceive redraws every instance.
     * Both observers are static because onDisabled, which unregisters them, runs on a new
     * receiver object.
     */
    private static ContentObserver mMipopObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            log("mMipopObserver ContentObserver onChange()");
            Intent intent = new Intent(mContext, AppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            mContext.sendBroadcast(intent);
        }
    };

    /**
     * Uses the same refresh path as mMipopObserver, but for the navigation bar setting.
     */
    private static ContentObserver mNavbarObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            log("mNavbarObserver ContentObserver onChange()");
            Intent intent = new Intent(mContext, AppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            mContext.sendBroadcast(intent);
        }
    };

    private static void log(String msg) {
        if (DBG) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Stores the flag as 1 or 0. getMipopStatus treats any positive value as on.
     */
    private void modifyDatabaseMipop(boolean value) {
        ContentResolver cr = mContext.getContentResolver();
        if (value) {
            Settings.System.putInt(cr, "MIPOP", MyApplication.SHOW);
        } else {
            Settings.System.putInt(cr, "MIPOP", MyApplication.HIDE);
        }
    }

    private String getNavbarStateInDb() {
        String isShow = Settings.System.getString(mContext.getContentResolver(),
                    "showNavigationBar");
        log("getNavbarStateInDb() = " + isShow);
        return isShow;
    }

    /**
     * Writes only when the stored value differs, so a repeated request does not fire the observer.
     * Hiding the bar also forces MIPOP to 1. For example, with "show" stored and hasNavbar false,
     * it writes "hide" and then MIPOP 1.
     */
    private void modifyDatabaseNavbar(boolean hasNavbar) {
        ContentResolver cr = mContext.getContentResolver();
        String navbar = getNavbarStateInDb();
        if (hasNavbar) {
            if (!"show".equals(navbar)) {
                Settings.System.putString(cr,
                        "showNavigationBar",
                        "show");
            }
        } else {
            if (!"hide".equals(navbar)) {
                Settings.System.putString(cr,
                        "showNavigationBar",
                        "hide");
                modifyDatabaseMipop(true); // set mipop on.
            }
        }
    }

    /**
     * Both cached statuses are read fresh from Settings before drawing, so the picture always
     * shows the stored values and not the toggle that was just requested.
     */
    private RemoteViews buildUpdate() {
        log("buildUpdate() mNavbarStatus = " + mNavbarStatus);
        mMipopStatus = getMipopStatus();
        mNavbarStatus = getNavbarStatus();

        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_layout);
        Intent mipopIntent = new Intent(mContext, AppWidget.class);
        mipopIntent.setAction("widgetMipopStatusUpdate");
        // The two PendingIntents share request code 0 but have different actions, so the system
        // keeps them apart. FLAG_UPDATE_CURRENT reuses a matching existing one and replaces its
        // extras.
        views.setOnClickPendingIntent(R.id.widgetMiPop, PendingIntent.getBroadcast(mContext, 0, mipopIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent navbarIntent = new Intent(mContext, AppWidget.class);
        navbarIntent.setAction("widgetNavbarStatusUpdate");
        views.setOnClickPendingIntent(R.id.widgetFullScreen, PendingIntent.getBroadcast(mContext, 0, navbarIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        updateUI(views);
        return views;
    }

    /**
     * While the bar is hidden, the MIPOP button and its layout are drawn at alpha 100 out of 255
     * so they look disabled, which matches widgetMipopStatusChanged ignoring taps then. Showing
     * the bar brings them back to 255.
     */
    private void updateUI(RemoteViews views) {
        if (!mNavbarStatus) {
            views.setViewVisibility(R.id.widgetFullOn, View.GONE);
            views.setViewVisibility(R.id.widgetFullOff, View.VISIBLE);
            views.setFloat(R.id.widgetOn, "setAlpha", 100 / 255f);
            views.setFloat(R.id.mipopLayout, "setAlpha", 100 / 255f);
            views.setFloat(R.id.widgetFullOff, "setAlpha", 255 / 255f);
            views.setFloat(R.id.fullLayout, "setAlpha", 255 / 255f);
        } else {
            views.setViewVisibility(R.id.widgetFullOn, View.VISIBLE);
            views.setViewVisibility(R.id.widgetFullOff, View.GONE);
            views.setFloat(R.id.widgetOn, "setAlpha", 255 / 255f);
            views.setFloat(R.id.mipopLayout, "setAlpha", 255 / 255f);
        }

        if (mMipopStatus) {
            views.setViewVisibility(R.id.widgetOn, View.VISIBLE);
            views.setViewVisibility(R.id.widgetOff, View.GONE);
        } else {
            views.setViewVisibility(R.id.widgetOn, View.GONE);
            views.setViewVisibility(R.id.widgetOff, View.VISIBLE);
        }
    }

    /**
     * super.onReceive calls this before onReceive reaches its own setup call, so setup is needed
     * here to give mContext a value before the observers are registered. Both URIs are watched
     * with notifyForDescendants set to true.
     */
    @Override
    public void onEnabled(Context context) {
        Log.i(TAG, "onEnabled() context = " + context);
        super.onEnabled(context);
        setup(context);

        ContentResolver cr = mContext.getContentResolver();
        cr.registerContentObserver(Settings.System.getUriFor("MIPOP"), 
                true, mMipopObserver);
        cr.registerContentObserver(Settings.System.getUriFor("showNavigationBar"), 
                true, mNavbarObserver);
    }

    @Override
    public void onDisabled(Context context) {
        log("onDisabled()");
        super.onDisabled(context); 
        setup(context);
        mContext.getContentResolver().unregisterContentObserver(mMipopObserver);
        mContext.getContentResolver().unregisterContentObserver(mNavbarObserver);
    }

    /**
     * Every action, including the framework's update, enable and disable broadcasts, ends by
     * applying one rebuilt RemoteViews to all instance ids. The two custom actions change Settings
     * first, so the rebuild reflects the new value.
     */
    @Override  
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        log("onReceive action = " + intent.getAction());
        setup(context);

        if (intent.getAction().equals("widgetMipopStatusUpdate")) {
            widgetMipopStatusChanged();
        }
        if (intent.getAction().equals("widgetNavbarStatusUpdate")) {
            widgetNavbarStatusChanged();
        }

        RemoteViews views = buildUpdate();
        for(int widgetId : mWidgetIds) {
            mWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    private void setup(Context context) {
        Log.i(TAG, "setup()  context = ");
        mContext = context;
        mWidgetManager = AppWidgetManager.getInstance(mContext);
        // Holds the ids of every placed instance of this provider. An empty array makes the update
        // loop in onReceive do nothing.
        mWidgetIds = mWidgetManager.getAppWidgetIds(new ComponentName(mContext, AppWidget.class));
    }

    private boolean getMipopStatus() {
        return getDatabaseMipop() > 0;
    }

    /**
     * Returns -1 when the setting is missing or cannot be read, and getMipopStatus maps that to
     * off.
     */
    private int getDatabaseMipop() {
        int mipopContent = -1;
        try {
            mipopContent = Settings.System.getInt(
                    mContext.getContentResolver(), "MIPOP");
            Log.d(TAG, "singelWidget getDatabaseMipop mipopContent = " + mipopContent);
         } catch(Exception e) {
             Log.e(TAG, "singelWidget mipop SettingNotFoundException");
         }
         Log.i(TAG, "singelWidget getDatabaseMipop() mipopContent = " + mipopContent);
         return mipopContent;
    }

    /**
     * Only the exact string "show" counts as shown. A null or any other value returns false and is
     * logged as an error.
     */
    private boolean getNavbarStatus() {
        boolean status = false;

        String navbar = getNavbarStateInDb();
        log("getNavbarStatus() navbar = " + navbar);

        if ("show".equals(navbar)) {
            status = true;
        } else if ("hide".equals(navbar)) {
            status = false;
        } else {
            Log.e(TAG, "getNavbarStatus() navbar in data base is null");
        }

        return status;
    }

    /**
     * Toggles from a fresh read of Settings, not from the mNavbarStatus cached by the last
     * buildUpdate.
     */
    private void widgetNavbarStatusChanged() {
        boolean hasNavbar = !getNavbarStatus();
        log("widgetNavbarStatusChanged = " + mNavbarStatus);
        modifyDatabaseNavbar(hasNavbar);
    }

    /**
     * The bar state is read again first, so a MIPOP tap changes nothing while the bar is hidden.
     * With the bar shown and MIPOP stored as 0, MIPOP is written as 1.
     */
    private void widgetMipopStatusChanged() {
        log("widget: widgetMipopStatusChanged");
        mNavbarStatus = getNavbarStatus();
        if (mNavbarStatus) {
            modifyDatabaseMipop(!getMipopStatus());
        }
    }

}
