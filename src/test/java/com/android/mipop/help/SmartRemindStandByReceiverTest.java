/*
 * Drives the stand-by receiver with shutdown and boot broadcasts, then checks in the default
 * shared preferences how current_standby_time adds up and when a boot opens
 * SmartRemindDialogActivity. The tests expect the boot check to use the stored value plus
 * elapsedRealtime. So boot() stores saved minus elapsedRealtime, which makes that sum exactly
 * saved. The clock only moves when a test advances it.
 */
package com.android.mipop.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmartRemindStandByReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void holdClock() {
		// the floating buttons' frames would otherwise move elapsedRealtime on at each idle
		ShadowChoreographer.setPaused(true);
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling the main looper runs the receiver before the test reads preferences or started
		// activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Boots with the given total saved and returns the reminder type opened, 0 for none. */
	private int boot(long saved) {
		prefs.edit().putLong("current_standby_time", saved - SystemClock.elapsedRealtime()).commit();
		send(Intent.ACTION_BOOT_COMPLETED);
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started == null) {
			return 0;
		}
		assertEquals(SmartRemindDialogActivity.class.getName(), started.getComponent().getClassName());
		// -1 marks an intent without the type extra, so it can never pass for a real type.
		return started.getIntExtra("smart_remind_dialog_type", -1);
	}

	private boolean lastRemind() {
		return prefs.getBoolean("standby_time_has_last_remind", false);
	}

	@Test
	public void standbyTimeAddsUpAndRemindsAtBoot() {
		prefs.edit().putLong("current_standby_time", 400000000L).commit();
		// With the clock held, sinceBoot is the starting elapsed time plus 232000000, and shutdown
		// adds it to the saved 400000000.
		ShadowSystemClock.advanceBy(Duration.ofMillis(232000000L));
		long sinceBoot = SystemClock.elapsedRealtime();
		send(Intent.ACTION_SHUTDOWN);
		assertEquals(400000000L + sinceBoot, prefs.getLong("current_standby_time", 0));
		// Type 2 is expected because the boot check adds sinceBoot once more: 400000000 + 2 *
		// 232000000 = 864000000 before the starting time, which is the ten-day mark (864000000 ms)
		// that bootRemindsPastTenDays shows to be the first total that reminds.
		send(Intent.ACTION_BOOT_COMPLETED);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SmartRemindDialogActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("smart_remind_dialog_type", -1));
	}

	@Test
	public void bootRemindsPastTenDaysAndOncePastTheLastThreshold() {
		assertEquals(0, boot(863999999L));
		// One millisecond either side of 864000000 decides between no reminder and type 2.
		assertEquals(2, boot(864000000L));
		assertEquals(2, boot(889032703L));
		assertFalse(lastRemind());
		// At 889032704 the last reminder opens and sets standby_time_has_last_remind; the same
		// total then opens nothing.
		assertEquals(2, boot(889032704L));
		assertTrue(lastRemind());
		assertEquals(0, boot(889032704L));
	}

	@Test
	public void flagsStopTracking() {
		for (String flag : new String[] {"mipop_long_clicked", "standby_time_has_last_remind"}) {
			// clear() drops whatever the previous round left, so only this flag is set.
			prefs.edit().clear().putBoolean(flag, true).commit();
			assertEquals(0, boot(900000000L));
			send(Intent.ACTION_SHUTDOWN);
			// The stored value still equals what boot() wrote, so with the flag set shutdown added
			// nothing.
			assertEquals(900000000L - SystemClock.elapsedRealtime(), prefs.getLong("current_standby_time", 0));
		}
	}
}
