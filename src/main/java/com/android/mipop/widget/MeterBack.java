package com.android.mipop.widget;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.android.mipop.R;

/**
 * The back button, the one MiPop shows; a long press shows home, menu and recent beside it.
 */
public class MeterBack extends MeterBase {
	public static final String NAME = "MeterBack";

	public MeterBack(final Context context) {
		super(context, NAME, R.drawable.back_selector, KeyEvent.KEYCODE_BACK);
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setOthersVisibility(View.VISIBLE);
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean("mipop_long_clicked", true).apply();
				return true;
			}
		});
	}
}
