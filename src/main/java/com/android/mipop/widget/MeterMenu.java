/*
 * The menu button: a floating button that sends the menu key; a tap on it hides home, menu and
 * recent again.
 */
package com.android.mipop.widget;

import android.content.Context;
import android.view.KeyEvent;

import com.android.mipop.R;

public class MeterMenu extends MeterBase {
	public static final String NAME = "MeterMenu";

	public MeterMenu(Context context) {
		super(context, NAME, R.drawable.menu_selector, KeyEvent.KEYCODE_MENU);
	}
}
