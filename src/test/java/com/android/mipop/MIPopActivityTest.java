/*
 * Opens the MiPop settings screen on a device with or without hardware keys and taps its switches
 * through the preference list. It checks what each switch writes to Settings.System and how the
 * switches change the back button and each other's state.
 */
package com.android.mipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.android.mipop.widget.MeterBack;
import com.android.mipop.widget.MeterBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MIPopActivityTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/** Opens the settings screen as the launcher does, on a device with or without hardware keys. */
	static MIPopActivity open(String mainkeys) {
		// "0" gives a device with a soft navigation bar and "1" one with hardware keys; the
		// property must be set before the screen is built.
		ShadowSystemProperties.override("qemu.hw.mainkeys", mainkeys);
		return Robolectric.buildActivity(MIPopActivity.class).setup().get();
	}

	/** Clicks the list item of the preference with this key, as a user's tap does. */
	static void tick(MIPopActivity activity, String key) {
		ListView list = activity.getListView();
		int position = 0;
		// The scan has no bound, so the key must be on the screen; it stops at the first list
		// position whose item is that preference.
		while (list.getItemAtPosition(position) != activity.findPreference(key)) {
			position++;
		}
		// getChildAt counts only rows on screen, so the position matches a child only while every
		// item is laid out.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// This lets the click handlers and any settings observers run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CheckBoxPreference pref(MIPopActivity activity, String key) {
		return (CheckBoxPreference) activity.findPreference(key);
	}

	@Test
	public void miPopSwitchShowsTheSettingAndShowsOrHidesTheBackButton() throws Exception {
		Settings.System.putInt(cr, "MIPOP", 1);
		// Idling lets the app show back before the screen opens and reads the setting.
		shadowOf(Looper.getMainLooper()).idle();
		MIPopActivity activity = open("0");
		assertTrue(pref(activity, "mipop_switch").isChecked());

		tick(activity, "mipop_switch");
		assertEquals(0, Settings.System.getInt(cr, "MIPOP"));
		// Switching off from the screen leaves back GONE, not the INVISIBLE it starts with.
		assertEquals(View.GONE, MeterBase.MeterMap.get(MeterBack.NAME).getVisibility());

		tick(activity, "mipop_switch");
		assertEquals(1, Settings.System.getInt(cr, "MIPOP"));
		assertEquals(View.VISIBLE, MeterBase.MeterMap.get(MeterBack.NAME).getVisibility());
	}

	@Test
	public void fullScreenHidesTheBarForcesMiPopOnAndLocksItsSwitch() throws Exception {
		Settings.System.putInt(cr, "MIPOP", 0);
		MIPopActivity activity = open("0");
		CheckBoxPreference miPop = pref(activity, "mipop_switch");
		assertFalse(miPop.isChecked());

		tick(activity, "mipop_fullscreen");
		assertEquals("hide", Settings.System.getString(cr, "showNavigationBar"));
		// Full screen forces MiPop on and locks the MiPop switch, so the switch is checked but
		// disabled.
		assertEquals(1, Settings.System.getInt(cr, "MIPOP"));
		assertTrue(miPop.isChecked());
		assertFalse(miPop.isEnabled());

		tick(activity, "mipop_fullscreen");
		assertEquals("show", Settings.System.getString(cr, "showNavigationBar"));
		assertTrue(miPop.isEnabled());
	}

	@Test
	public void hardwareKeysLeaveNoFullScreenSwitch() {
		MIPopActivity activity = open("1");
		// With hardware keys the full-screen switch is removed, leaving the MiPop switch as the
		// only row.
		assertNull(activity.getPreferenceScreen().findPreference("mipop_fullscreen"));
		assertEquals(1, activity.getListView().getCount());
	}
}
