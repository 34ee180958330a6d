/*
 * A floating button: an ImageView that is its own overlay window, added to the WindowManager when
 * it is made and kept in MeterMap under its name. Its window settings come from the application's
 * shared params; each button keeps its own copy so that it can stand at its own place. A tap sends
 * the button's key as a real key event, and a tap on home, menu or recent also hides those three
 * again.
 */
package com.android.mipop.widget;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.mipop.api.MyApplication;

import java.util.HashMap;

public class MeterBase extends ImageView {
	public static HashMap<String, MeterBase> MeterMap = new HashMap<String, MeterBase>();

	public int baseX, baseY;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

	public MeterBase(Context context, String name, int imageRes, final int keyCode) {
		super(context);
		setImageResource(imageRes);
		// Starts unseen; MyApplication shows the back button when MiPop is on.
		setVisibility(View.INVISIBLE);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendKey(keyCode);
				if (v != MeterMap.get(MeterBack.NAME)) {
					setOthersVisibility(View.INVISIBLE);
				}
			}
		});

		WindowManager.LayoutParams wmParams = ((MyApplication) context.getApplicationContext()).getMywmParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.copyFrom(wmParams);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(this, mParams);
		MeterMap.put(name, this);
	}

	public void moveTo(int x, int y) {
		baseX = x;
		baseY = y;
		mParams.x = x;
		mParams.y = y;
		mWindowManager.updateViewLayout(this, mParams);
	}

	static void setOthersVisibility(int visibility) {
		MeterMap.get(MeterHome.NAME).setVisibility(visibility);
		MeterMap.get(MeterMenu.NAME).setVisibility(visibility);
		MeterMap.get(MeterRecent.NAME).setVisibility(visibility);
	}

	// Key injection waits for the event to be handled, so it runs off the main thread.
	private static void sendKey(final int keyCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new Instrumentation().sendKeyDownUpSync(keyCode);
			}
		}).start();
	}
}
