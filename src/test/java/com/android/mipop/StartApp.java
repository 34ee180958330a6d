/*
 * Starts the app the way the launcher does, under Robolectric: the application from the manifest,
 * then the launcher screen. Prints what the settings screen shows and writes a picture of it to
 * target/mipop-settings.png. Run with: mvn test -Dtest=StartApp
 * The device has a soft navigation bar unless -Dqemu.hw.mainkeys=1 says it has hardware keys.
 */
package com.android.mipop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowSystemProperties.override("qemu.hw.mainkeys", System.getProperty("qemu.hw.mainkeys", "0"));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.android.mipop");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("== " + activity.getTitle() + " ==");
		PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
		for (int i = 0; i != screen.getPreferenceCount(); i++) {
			CheckBoxPreference p = (CheckBoxPreference) screen.getPreference(i);
			System.out.println("[" + (p.isChecked() ? "x" : " ") + "] " + p.getTitle() + " - "
					+ p.getSummary() + (p.isEnabled() ? "" : " (disabled)"));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/mipop-settings.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/mipop-settings.png");
	}
}
