/*
 * The floating MiPop buttons, with the app started by Robolectric from the manifest and driven
 * through Settings.System, broadcasts and touches. Keys are seen by recording what reaches the
 * input system.
 */
package com.android.mipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.mipop.animation.AnimationParking;
import com.android.mipop.widget.MeterBack;
import com.android.mipop.widget.MeterBase;
import com.android.mipop.widget.MeterHome;
import com.android.mipop.widget.MeterMenu;
import com.android.mipop.widget.MeterRecent;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInputManagerGlobal;

/**
 * The KeyRecorder shadow takes the input system's place in every test of the class, so keys the
 * buttons send are recorded instead of delivered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatingButtonsTest.KeyRecorder.class)
public class FloatingButtonsTest {
	/** Records the keys that reach the input system. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
	public static class KeyRecorder extends ShadowInputManagerGlobal {
		/**
		 * The list is thread-safe because the buttons inject keys from a thread of their own while
		 * the test thread reads and clears it.
		 */
		static final List<Integer> KEYS = new CopyOnWriteArrayList<Integer>();

		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			// Only key-down events count, so one tap's down and up give one entry; every injected
			// event is taken to be a KeyEvent.
			if (((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
				KEYS.add(((KeyEvent) event).getKeyCode());
			}
			return true;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the y that back moves to when the input view starts; the tests compare its window's
	 * place with this value.
	 */
	private final int fifth = app.getResources().getDisplayMetrics().heightPixels / 5;
	/**
	 * These fields are read when the test instance is built, so the application must have made all
	 * four buttons by then.
	 */
	private final MeterBase back = MeterBase.MeterMap.get(MeterBack.NAME);
	private final MeterBase home = MeterBase.MeterMap.get(MeterHome.NAME);
	private final MeterBase[] others = { home, MeterBase.MeterMap.get(MeterMenu.NAME),
			MeterBase.MeterMap.get(MeterRecent.NAME) };

	@Before
	public void startedAndDrawn() {
		// KEYS is static, so keys left over from an earlier test are dropped here.
		KeyRecorder.KEYS.clear();
		// Half a second covers the start-up layout and the 200 ms move.
		idle(500);
	}

	@Test
	public void mipopOnShowsBackAtLeftEdgeThatMovesForInputAndSendsKeys() throws Exception {
		put("MIPOP", 1);
		assertShown(true, back);
		assertTrue(back.isAttachedToWindow());
		assertTrue((place(back).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		// An x of 0 is the left edge, where back first stands.
		assertEquals(0, place(back).x);
		assertShown(false, others);

		// Starting the input view moves back; 500 ms of idling lets the 200 ms move end before its
		// place is read.
		app.sendBroadcast(new Intent("android.intent.action.ONSTARTINPUTVIEW"));
		idle(500);
		assertEquals(0, place(back).x);
		assertEquals(fifth, place(back).y);

		// A hold of 0 is a plain tap and sends the back key; a hold of 1000 ms passes the
		// long-press timeout and shows the other three instead.
		touch(back, 0);
		assertKey(KeyEvent.KEYCODE_BACK);
		touch(back, 1000);
		assertShown(true, others);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mipop_long_clicked", false));
		// A tap on home sends its key and also hides home, menu and recent.
		touch(home, 0);
		assertKey(KeyEvent.KEYCODE_HOME);
		assertShown(false, others);
	}

	@Test
	public void mipopOffHidesAllFourAndOnShowsBackAgain() {
		// The long press comes first so that the other three are showing, and switching MiPop off
		// must hide them too.
		touch(back, 1000);
		put("MIPOP", 0);
		assertShown(false, back);
		assertShown(false, others);
		put("MIPOP", 1);
		assertShown(true, back);
		assertEquals(0, place(back).x);
	}

	@Test
	public void fullScreenHidesMipopAndOffShowsBackWhereItStoodUnlessMipopIsOff() {
		// Back is moved to a fifth of the height first, so leaving full screen can be checked to
		// show it where it stood.
		app.sendBroadcast(new Intent("android.intent.action.ONSTARTINPUTVIEW"));
		idle(500);
		put("IsFullScreen", 1);
		assertShown(false, back);
		put("IsFullScreen", 0);
		assertShown(true, back);
		assertShown(false, others);
		assertEquals(fifth, place(back).y);

		// With MiPop off, a full-screen round trip must leave all four hidden.
		put("MIPOP", 0);
		put("IsFullScreen", 1);
		put("IsFullScreen", 0);
		assertShown(false, back);
		assertShown(false, others);
	}

	@Test
	public void stopEndsARunningMoveWhereItIs() {
		// With frames paused, the move only advances as the idle steps hand out frames, so it can
		// be caught midway.
		ShadowChoreographer.setPaused(true);
		app.sendBroadcast(new Intent("android.intent.action.ONSTARTINPUTVIEW"));
		// 100 ms is half of the 200 ms move, so y lies strictly between the start and a fifth of
		// the height.
		idle(100);
		int y = place(back).y;
		assertTrue("under way: " + y, 0 < y && y < fifth);
		// After the cancel, more idling must move neither the window's place nor baseY from the
		// last frame.
		AnimationParking.stop();
		idle(500);
		assertEquals(y, place(back).y);
		assertEquals(y, back.baseY);
	}

	private void put(String key, int value) {
		Settings.System.putInt(app.getContentResolver(), key, value);
		idle(500);
	}

	/** In steps, so that a paused Choreographer gets a frame in each. */
	private static void idle(long ms) {
		// Because this is a do-while, idle(0) still runs one 10 ms step; idle(500) runs 50 steps
		// and idle(100) runs 10.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		} while ((ms -= 10) > 0);
	}

	private static WindowManager.LayoutParams place(View v) {
		// These are the attributes the window manager was last given for the view's window, not
		// the button's own copy of its params.
		return v.getViewRootImpl().mWindowAttributes;
	}

	private static void assertShown(boolean shown, View... views) {
		for (View v : views) {
			// isShown is true only if the view and all its parents are visible and the view is
			// attached to a window.
			assertEquals(shown, v.isShown());
		}
	}

	private static void touch(View v, long holdMs) {
		// Both events share this down time, so the up event's time minus it equals the hold.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
		idle(holdMs);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
		idle(100);
	}

	private static void assertKey(int keyCode) throws InterruptedException {
		// Keys arrive from another thread, so this waits in real time, up to 500 × 10 ms = 5 s,
		// for the first one.
		for (int i = 0; i != 500 && KeyRecorder.KEYS.isEmpty(); i++) {
			Thread.sleep(10);
		}
		// The list must hold exactly this one key; it is then cleared for the next check.
		assertEquals(List.of(keyCode), KeyRecorder.KEYS);
		KeyRecorder.KEYS.clear();
	}
}
