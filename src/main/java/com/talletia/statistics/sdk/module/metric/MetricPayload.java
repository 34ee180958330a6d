/*
 * A Payload holding one metric record: the constructor stores the record type and version info,
 * and the helpers add key/value data and the launch time list.
 */
package com.talletia.statistics.sdk.module.metric;

import android.os.Build;

import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.offline.Payload;

import org.json.JSONException;

/**
 * class for recording launch and event info
 * launch record contains the version and model information
 * event info only contains version, no information of model
 *
 */
public class MetricPayload extends Payload {

	MetricPayload(ConstantDefine.RecordType recordType) {

		try {
			// A JSONException from any of these steps is printed, and the payload keeps whatever
			// was already set.
			setString(recordType.getTypeValue(), "type");
			// Only event records leave out the device model.
			if(!recordType.getTypeValue().equals("event")) {
				setString(Build.MODEL, "model");
			} 
			setVersionInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * adds a key/value pair, logging failures instead of throwing
	 */
	void increaseAppUsePutData(String key, String value) {
		try {
			// setString takes the value first and the key second.
			setString(value, key);
		} catch (Exception e) {
			Log.e("Unable to add data to metric: " + key + " = " + value);
		}
	}
	
	/**
	 * adds the launch times, logging failures instead of throwing
	 */
	void putTime(String times) {
		try {
			setString(times, "times");
		} catch (Exception e) {
			Log.e("Unable to add data to metric: " + "times" + " = " + times);
		}
	}

}
