/*
 * Implements the stored-data actions behind ZTEStatistics: clearing the STATISTICS preferences,
 * and counting launches. Launches are throttled by the time kept under ITL and passed to
 * MetricModule with market, version and device id from GlobalInfo.
 */
package com.talletia.statistics.sdk.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.module.metric.MetricModule;
import com.talletia.statistics.sdk.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MANAGER class for encapsulation bottom module actions, top layer is the public APIs(ZTEStatistics)
 *
 */
public class ActionManager {
	
	private static Context appContext = null;
	

	private static void init(Context context) {
		// Only the first context's application context is kept.
		if(appContext == null) {
			appContext = context.getApplicationContext();
		}
	}
	
	private static SharedPreferences getPrefs() {
		return appContext.getSharedPreferences("STATISTICS", 0);
	}

	public static void clearPerfs(Context context) {
		init(context);
		getPrefs().edit().clear().commit();
	}

	public static void increaseAppUse(Context context) {
		init(context);
		long lastIncreaseTime = getPrefs().getLong("ITL", 0L);
		// offsetTime is parsed as an int, so its text must be a decimal integer.
		long presentTime = Integer.valueOf(Util.offsetTime()).intValue();
		// With ITL unset the comparison is against 0; afterwards a launch counts only once
		// interval has passed since the last counted one.
		if(presentTime - lastIncreaseTime >= ConstantDefine.interval) {


			int counts = getUseTimes("launch");
			counts = counts + 1;
			getPrefs().edit().putLong("ITL", presentTime).commit();
			Map<String, String> map = new HashMap<String, String>();
			map.put("count", counts + "");
			map.put("market", GlobalInfo.market);
			map.put("app_version", GlobalInfo.version);			
			map.put("did", GlobalInfo.imei);
			
			MetricModule.increaseLaunchInfo(map, ConstantDefine.RecordType.LAUNCH);
		}
	}

	

	/**
	 * Returns the count of the first key containing type, or 0 when none exists. An unparsable
	 * first match is removed, and since the flag is already set, every later match is deleted as a
	 * duplicate.
	 */
	private static int getUseTimes(String type) {
		boolean containLaunchLabel = false;
		String info;
		int useNumbers = 0;
		Set<String> keySet = getPrefs().getAll().keySet();
		for(String key : keySet) {
			if(key.contains(type)) {
				if(containLaunchLabel == false) {
					containLaunchLabel = true;
					info = getPrefs().getString(key, "");

					try {
						JSONObject jsonObject = new JSONObject(info);
						useNumbers = Integer.parseInt(jsonObject.getString("count"));
					} catch (JSONException e) {
						e.printStackTrace();
						getPrefs().edit().remove(key).commit();							
						continue;
					}
				} else {
					// only the first matching entry is kept; duplicates are removed
					getPrefs().edit().remove(key).commit();					
				}
			} 
		}		
		return useNumbers;
	}


}
