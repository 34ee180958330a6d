/*
 * Exposes the statistics SDK as static calls. init captures the application context, reads
 * manifest meta data and telephony details into GlobalInfo, and prepares PayloadManager and
 * MetricModule. The other calls delegate to ActionManager or PayloadManager. Each public call
 * holds the sync lock, and init must run first because the delegates use the stored appContext.
 */
package com.talletia.statistics.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.module.metric.MetricModule;
import com.talletia.statistics.sdk.offline.ActionManager;
import com.talletia.statistics.sdk.offline.PayloadManager;
import com.talletia.statistics.sdk.util.Util;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * public API library
 */
public class ZTEStatistics {
	private static Context appContext = null;
	/**
	 * Shared lock for all public calls; the empty array serves only as a monitor.
	 */
	public static final Byte sync[] = {};

	private ZTEStatistics(){}

	/**
	 * init method
	 * @param context the context
	 */
	public static void init(final Context context) {
		synchronized(sync) {
			appContext = context.getApplicationContext();
			init();
		}
	}

	/**
	 * clear all stored statistics data
	 */
	public static void clear() {
		synchronized(sync) {
			ActionManager.clearPerfs(appContext);
		}
	}

	/**
	 * increase launch information
	 */
	public static void increaseUseTimes() {
		synchronized(sync) {
			ActionManager.increaseAppUse(appContext);
		}
	}

	/**
	 * send collected data, with callback function called
	 * @param csr callback called after sending
	 */
	public static void sendCollectionInfo(CollectionSendResult csr) {
		synchronized(sync) {
			PayloadManager.getInstance().ensureRunning(csr);
		}
	}

	/**
	 * internal init method, reads manifest meta data and device/network info
	 */
	private static void init() {
		if(GlobalInfo.initialized) {
			Log.v("Already initialized...");
		} else {
			Log.v("Initializing...");
			// Only the first initialization selects the default URL, so a URL set later stays
			// when init is called again.
			setCloudUrl(null);
			// Calendar months are zero-based, so this is 1 February 2000 00:00 GMT; criterion
			// holds that instant in seconds.
			GregorianCalendar cal = new GregorianCalendar(2000, 1, 1, 0, 0, 0);
			SimpleTimeZone stz = new SimpleTimeZone(0, "GMT");
			cal.setTimeZone(stz);
			GlobalInfo.criterion = cal.getTimeInMillis()/1000;
			String apiKey = null;
			String market = null;

			try {
				ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

				if(ai != null && ai.metaData != null && ai.metaData.containsKey("appuid")) {
					apiKey = ai.metaData.getString("appuid");
				}

				if(ai != null && ai.metaData != null && ai.metaData.containsKey("marketinfo")) {
					market = ai.metaData.getString("marketinfo");
				}

			} catch (Exception e) {
				Log.e("Unexpected error while reading application info.", e);
			}

			// A missing key is only logged; initialization continues and stores the null or empty
			// key.
			if(apiKey == null || apiKey.equals("")) {
				Log.e("No ZTEStatistics api key specified. Please make sure you have specified your api key in your AndroidManifest.xml");
			}

			if (market == null || market.equals("")) {
				market = "preload";
			}

			GlobalInfo.apiKey = apiKey;
			GlobalInfo.market = market;
			TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			GlobalInfo.carrier = tm.getSimOperatorName();
			GlobalInfo.currentCarrier = tm.getNetworkOperatorName();
			GlobalInfo.networkType = tm.getNetworkType();

			GlobalInfo.userEmail = Util.getUserEmail(appContext);
			GlobalInfo.userPhone = Util.getUserPhone(appContext);
			// When no device id is available, a fixed default from ConstantDefine is used, and
			// either value then passes through transferDid.
			if(tm.getDeviceId() != null) {
				GlobalInfo.imei = tm.getDeviceId();
			} else {
				Log.e("NO IMEI");
				GlobalInfo.imei = ConstantDefine.defualtIMEI;
			}
			GlobalInfo.imei = Util.transferDid(GlobalInfo.imei);

			PayloadManager.getInstance().setContext(appContext);
			PayloadManager.getInstance().init();


			MetricModule.setContext(appContext);

			try {
				int versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
				// The version code lands in the same STATISTICS preferences file that
				// ActionManager and MetricModule read and clear.
				appContext.getSharedPreferences("STATISTICS", 0).edit().putInt("app_version_code", versionCode).commit();
				GlobalInfo.version = Integer.toString(versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				Log.v(e.toString());
			}

			// Set only after every step completes, so an exception thrown earlier leaves the flag
			// false and the next init call repeats the whole sequence.
			GlobalInfo.initialized = true;
			Log.v("Done initializing...");
		}
	}

	/**
	 * set target publish data url
	 * @param url the target publish url, default url used when null or empty
	 */
	   public static void setCloudUrl(String url) {
	            // Null and the empty string both select the default URL.
	            if ((url != null && !url.equals(""))) {
	                GlobalInfo.URL_BASE = url;
	            } else {
	                GlobalInfo.URL_BASE = ConstantDefine.defualtUrl;
	            }
	    }
}
