/*
 * Builds launch metric payloads. The stored launch record's semicolon-separated time list is
 * extended with the current offset time, checked against its count and capped at
 * ConstantDefine.maxUseTimes, then the payload is handed to PayloadManager. setContext must be
 * called before increaseLaunchInfo, which reads the STATISTICS preferences.
 */
package com.talletia.statistics.sdk.module.metric;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.offline.PayloadManager;
import com.talletia.statistics.sdk.util.Util;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * module for recording launch and event info
 */
public class MetricModule {

	private static Context appContext = null;

	public static void setContext(Context appContext) {
		MetricModule.appContext = appContext;
	}

	

	/**
	 * data for increase or initialize launch payload, the map lists the launch data
	 * if a stored launch entry exists, its times are extended, otherwise the current time starts a new list
	 * @param inputmap the input data map
	 * @param recordType the record type
	 */
	public static void increaseLaunchInfo(Map<String, String> inputmap, ConstantDefine.RecordType recordType) {
		SharedPreferences prefs = appContext.getSharedPreferences("STATISTICS", 0);
		// Metrics default to enabled when the flag was never stored.
		boolean metrics_enabled = prefs.getBoolean("appConfiguration.metrics_enabled", true);
		if(metrics_enabled == false) {
			return;
		}
		
		MetricPayload metricPayload = new MetricPayload(recordType);
		String times = null;
		boolean containLaunchLabel = false;
		String info= null;
		Set<String> keySet = prefs.getAll().keySet();
		// Only the first key containing launch is read, and it is removed from preferences here.
		for(String key : keySet) {
			if(key.contains("launch")) {
				containLaunchLabel = true;
				info = prefs.getString(key, "");
				prefs.edit().remove(key).commit();
				break;					
			} 
		}
		if(containLaunchLabel) {
			try {
				JSONObject jsonObject = new JSONObject(info);
				int useNumbers = Integer.parseInt(jsonObject.getString("count"));
				times = jsonObject.getString("times");
				// Count and list length must agree. For example, count 3 with times a;b;c becomes
				// a;b;c;now, while count 3 with a;b restarts the list at now with count 1.
				int subNumbers = Util.containSubs(times, ";") + 1;
				String offset = Util.offsetTime();
				times = times + ";" + offset;
				if(useNumbers != subNumbers) times = faultTolerant(inputmap);
				times = maxTimesInvestigate(inputmap, times, useNumbers);
			} catch (Exception e) {
				e.printStackTrace();
				times = faultTolerant(inputmap);
			}

		} else {
			times = Util.offsetTime();
		}

	
			metricPayload.putTime(times);
		

		// The time is set regardless, but the payload is queued only when inputmap is non-null.
		if(inputmap != null) {
			for(String key:inputmap.keySet()) {
				metricPayload.increaseAppUsePutData(key, inputmap.get(key));
			}
			PayloadManager.getInstance().putPayload(metricPayload);
		}
	}
	private static String maxTimesInvestigate(Map<String, String> inputmap, String times, int useNumbers) {
		// With maximum M and useNumbers M+2 the list holds M+3 entries, so the loop drops the
		// first three and leaves M.
		if(useNumbers > ConstantDefine.maxUseTimes) {
			// drop the oldest entries so the list is capped at the maximum
			for(int i = 0; i <= useNumbers - ConstantDefine.maxUseTimes; i++) {
				int index = times.indexOf(";");
				times = times.substring(index + 1);
			}
			String useNum = Integer.toString(ConstantDefine.maxUseTimes);
			if (inputmap != null && inputmap.containsKey("count")) {
				inputmap.remove("count");
				inputmap.put("count", useNum);
			}

			return times;
		} else {
			return times;
		}
	}
	/**
	 * Discards the stored history: returns only the current time and resets count to 1 if there is
	 * a map and it has one.
	 */
	private static String faultTolerant(Map<String, String> inputmap) {
		String times;
		String offset = Util.offsetTime();
		times = offset;
		if(inputmap != null && inputmap.containsKey("count")) {
			inputmap.remove("count");
			inputmap.put("count", "1");
		}
		return times;
	}

}
