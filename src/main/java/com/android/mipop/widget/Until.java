/*
 * Holds the screen size that the floating buttons are placed against, read once at app start.
 */
package com.android.mipop.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class Until {
	public static int SCREEM_WIDTH;
	public static int SCREEM_HEIGHT;

	public static void initialPop(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SCREEM_WIDTH = dm.widthPixels;
		SCREEM_HEIGHT = dm.heightPixels;
	}
}
