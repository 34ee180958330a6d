/*
 * Places each home-screen widget the way a launcher does and checks how its views mirror the MIPOP
 * and showNavigationBar settings. The checks cover both taps on the widget and changes made from
 * the settings screen. Each test sets both settings before placing a widget, because the widget
 * draws from them on its first update.
 */
package com.android.mipop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.mipop.appwidget.AppWidget;
import com.android.mipop.appwidget.SingleGridAppWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/** Places a widget the way a home screen does: the host shows it, the system sends enable and update. */
	private View place(Class<? extends AppWidgetProvider> provider, int layout) {
		// Robolectric's widget manager makes a widget of this provider with this layout and
		// returns its id.
		int id = shadowOf(manager).createWidget(provider, layout);
		ComponentName component = new ComponentName(app, provider);
		// Enable comes before an update that names this one id, matching the order of a home
		// screen's system.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		// Idling delivers both broadcasts, so the provider has pushed its views before they are
		// read.
		idle();
		// This is the host's view for the widget, so it shows whatever the provider last pushed.
		return shadowOf(manager).getViewFor(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View widget, int id) {
		widget.findViewById(id).performClick();
		idle();
	}

	private static int shown(View widget, int id) {
		return widget.findViewById(id).getVisibility();
	}

	@Test
	public void twoToggleWidgetDrawsAndTogglesBothSettings() throws Exception {
		Settings.System.putInt(cr, "MIPOP", 0);
		Settings.System.putString(cr, "showNavigationBar", "show");
		View widget = place(AppWidget.class, R.layout.appwidget_layout);
		// With MiPop off and the bar shown, widgetOff and widgetFullOn are the visible halves of
		// their pairs.
		assertEquals(View.GONE, shown(widget, R.id.widgetOn));
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetOff));
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetFullOn));
		assertEquals(View.GONE, shown(widget, R.id.widgetFullOff));

		// Hiding the bar also forces MiPop on, so both pairs switch.
		tap(widget, R.id.widgetFullScreen);
		assertEquals("hide", Settings.System.getString(cr, "showNavigationBar"));
		assertEquals(1, Settings.System.getInt(cr, "MIPOP"));
		assertEquals(View.GONE, shown(widget, R.id.widgetFullOn));
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetFullOff));
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetOn));

		tap(widget, R.id.widgetFullScreen);
		assertEquals("show", Settings.System.getString(cr, "showNavigationBar"));
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetFullOn));
		// An alpha of 1 means the MiPop half is no longer dimmed once the bar shows again.
		assertEquals(1f, widget.findViewById(R.id.mipopLayout).getAlpha(), 0.01f);

		// With the bar shown, a tap on the MiPop half toggles the setting from 1 to 0.
		tap(widget, R.id.widgetMiPop);
		assertEquals(0, Settings.System.getInt(cr, "MIPOP"));
		assertEquals(View.GONE, shown(widget, R.id.widgetOn));
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetOff));
	}

	@Test
	public void oneButtonWidgetDrawsAndTogglesMiPop() throws Exception {
		Settings.System.putInt(cr, "MIPOP", 0);
		View widget = place(SingleGridAppWidget.class, R.layout.singlegridappwidget_layout);
		assertEquals(View.GONE, shown(widget, R.id.singleWidgetOn));
		assertEquals(View.VISIBLE, shown(widget, R.id.singleWidgetOff));

		tap(widget, R.id.bg_btns);
		assertEquals(1, Settings.System.getInt(cr, "MIPOP"));
		assertEquals(View.VISIBLE, shown(widget, R.id.singleWidgetOn));
		assertEquals(View.GONE, shown(widget, R.id.singleWidgetOff));

		tap(widget, R.id.bg_btns);
		assertEquals(0, Settings.System.getInt(cr, "MIPOP"));
		assertEquals(View.VISIBLE, shown(widget, R.id.singleWidgetOff));

		// A new process starts the widget's static flag at true; the tap still turns MiPop on.
		Field flag = SingleGridAppWidget.class.getDeclaredField("statusMipop");
		// setAccessible lets the test write the field whatever its access, and the null receiver
		// fits a static field.
		flag.setAccessible(true);
		// Setting the flag to true while MIPOP is 0 puts the two out of step.
		flag.set(null, true);
		tap(widget, R.id.bg_btns);
		assertEquals(1, Settings.System.getInt(cr, "MIPOP"));
	}

	@Test
	public void miPopTapIsIgnoredAndDimmedWhileTheBarIsHidden() throws Exception {
		Settings.System.putInt(cr, "MIPOP", 1);
		Settings.System.putString(cr, "showNavigationBar", "hide");
		View widget = place(AppWidget.class, R.layout.appwidget_layout);
		// While the bar is hidden, the MiPop half is drawn at 100 out of 255 alpha.
		assertEquals(100 / 255f, widget.findViewById(R.id.mipopLayout).getAlpha(), 0.01f);

		tap(widget, R.id.widgetMiPop);
		// The tap is ignored, so MIPOP stays 1 and widgetOn stays shown.
		assertEquals(1, Settings.System.getInt(cr, "MIPOP"));
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetOn));
	}

	// Robolectric also hands a provider's update broadcast to the other provider, so each is tried alone.
	@Test
	public void twoToggleWidgetRedrawsAfterTheSettingsScreenChangesEitherSetting() throws Exception {
		Settings.System.putInt(cr, "MIPOP", 1);
		Settings.System.putString(cr, "showNavigationBar", "show");
		View widget = place(AppWidget.class, R.layout.appwidget_layout);
		// The settings screen is opened with soft keys, so its full-screen switch exists.
		MIPopActivity settings = MIPopActivityTest.open("0");

		// Ticking the switch turns MiPop off from 1, and the widget must redraw without being
		// tapped.
		MIPopActivityTest.tick(settings, "mipop_switch");
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetOff));

		// Full screen from the screen forces MiPop back on, so both halves of the widget change.
		MIPopActivityTest.tick(settings, "mipop_fullscreen");
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetFullOff));
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetOn));

		MIPopActivityTest.tick(settings, "mipop_fullscreen");
		assertEquals(View.VISIBLE, shown(widget, R.id.widgetFullOn));
	}

	@Test
	public void oneButtonWidgetRedrawsAfterTheSettingsScreenChangesMiPop() throws Exception {
		Settings.System.putInt(cr, "MIPOP", 1);
		View widget = place(SingleGridAppWidget.class, R.layout.singlegridappwidget_layout);
		// Starting from MIPOP 1, one tick turns it off and the one-button widget must show its off
		// image.
		MIPopActivityTest.tick(MIPopActivityTest.open("0"), "mipop_switch");
		assertEquals(View.VISIBLE, shown(widget, R.id.singleWidgetOff));
	}
}
