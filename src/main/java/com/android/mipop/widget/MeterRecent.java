/*
 * The recent button: a floating button that sends KEYCODE_APP_SWITCH, the recent-apps key, and
 * hides its three peers when tapped.
 */
package com.android.mipop.widget;

import android.content.Context;
import android.view.KeyEvent;

import com.android.mipop.R;

public class MeterRecent extends MeterBase {
	public static final String NAME = "MeterRecent";

	public MeterRecent(Context context) {
		super(context, NAME, R.drawable.recent_selector, KeyEvent.KEYCODE_APP_SWITCH);
	}
}
