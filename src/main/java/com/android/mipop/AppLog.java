/*
 * Thin wrappers over android.util.Log that log every message under the single tag "MiPop",
 * prefixing a caller label where one is given, plus a short toast helper.
 */
package com.android.mipop;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AppLog {
	static final String TAG = "MiPop";

	public static void d(Object obj, String msg) {
		String tag = obj.getClass().getName();
		// Keeps only the text after the last dot: "com.android.mipop.MIPopActivity" becomes
		// "MIPopActivity", and nested classes keep their "Outer$Inner" form.
		tag = tag.substring(tag.lastIndexOf('.') + 1);
		Log.d(TAG, tag + ": " + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + ": " + msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(Object obj, String msg) {
		String tag = obj.getClass().getName();
		tag = tag.substring(tag.lastIndexOf('.') + 1);
		Log.e(TAG, tag + ": " + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + ": " + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void DisplayToast(String str, Context mContext) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	static final boolean DEBUG = true;
}
