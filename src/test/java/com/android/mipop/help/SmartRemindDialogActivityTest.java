/*
 * Each test takes the intent that MyApplication.showSmartRemindDialog(type) starts, as recorded by
 * the shadow application, and opens SmartRemindDialogActivity with it, so the dialog is checked
 * against the caller's own extras. assertShows then reads the picture and text views. Types 1 to 4
 * map to shortcut, long press, screenshot and full screen; full screen has no picture.
 */
package com.android.mipop.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mipop.R;
import com.android.mipop.api.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmartRemindDialogActivityTest {
	private static Intent started(int type) {
		MyApplication.getInstance().showSmartRemindDialog(type);
		// getNextStartedActivity pops the intent started by the call just made, and gives null if
		// that call started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private SmartRemindDialogActivity open(int type) {
		// setup() takes the activity through create, start and resume, so its views are filled in
		// before the test reads them.
		return Robolectric.buildActivity(SmartRemindDialogActivity.class, started(type)).setup().get();
	}

	private void assertShows(SmartRemindDialogActivity a, int picture, int text) {
		ImageView image = a.findViewById(R.id.smart_remind_image);
		// A picture id of 0 means the type must hide the image, not show an empty one.
		if (picture == 0) {
			assertEquals(View.GONE, image.getVisibility());
		} else {
			assertEquals(View.VISIBLE, image.getVisibility());
			assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		assertEquals(a.getString(text), ((TextView) a.findViewById(R.id.smart_remind)).getText().toString());
	}

	@Test
	public void screenshotReminderShowsAndCloses() {
		SmartRemindDialogActivity a = open(3);
		assertShows(a, R.drawable.smart_remind_screenshot, R.string.smart_remind_screen_shot);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.close_button).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void eachTypeShowsItsPictureAndText() {
		assertShows(open(1), R.drawable.smart_remind_shortcut, R.string.smart_remind_shortcut);
		assertShows(open(2), R.drawable.smart_remind_longpress, R.string.smart_remind_long_press);
		assertShows(open(4), 0, R.string.smart_remind_full_screen);
	}

	@Test
	public void aRunningReminderStartedAgainShowsTheNewType() {
		ActivityController<SmartRemindDialogActivity> c =
				Robolectric.buildActivity(SmartRemindDialogActivity.class, started(1)).setup();
		// Delivers a second intent to the already resumed activity, as a repeated reminder would;
		// the type 4 check proves the views follow it and are not kept from type 1.
		c.newIntent(started(4));
		assertShows(c.get(), 0, R.string.smart_remind_full_screen);
	}
}
