/*
 * The home button: a floating button that sends the home key and is shown beside back by a long
 * press on back.
 */
package com.android.mipop.widget;

import android.content.Context;
import android.view.KeyEvent;

import com.android.mipop.R;

public class MeterHome extends MeterBase {
	public static final String NAME = "MeterHome";

	public MeterHome(Context context) {
		super(context, NAME, R.drawable.home_selector, KeyEvent.KEYCODE_HOME);
	}
}
