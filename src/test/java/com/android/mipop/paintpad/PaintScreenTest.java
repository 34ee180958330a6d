/*
 * The paint screen as a user meets it: started the way the crop screen's Paint button starts it
 * (the crop left in CropImageEx.bitmapForPaint) or with the extra "CropScreenAndPaint", strokes
 * dragged on the pad, buttons tapped, and the pad's pixels read back.
 */
package com.android.mipop.paintpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.android.mipop.R;
import com.android.mipop.cropimage.CropImageEx;
import com.android.mipop.paintpad.activities.MainActivity;
import com.android.mipop.paintpad.view.PaintPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PaintScreenTest {
	/**
	 * Fill colour of every crop start() makes: a pixel still GREY has no ink on it, and in a saved
	 * PNG it shows the crop under the drawing.
	 */
	private static final int GREY = 0xff888888;
	private MainActivity activity;
	private PaintPad pad;

	/** The crop has the pad's size (320 x 366 on the default screen), so it fills the pad. */
	private void start(Intent intent) {
		Bitmap crop = Bitmap.createBitmap(320, 366, Bitmap.Config.ARGB_8888);
		crop.eraseColor(GREY);
		// Set before the activity is built, because without the capture extra the screen takes its
		// picture from this static as it starts.
		CropImageEx.bitmapForPaint = crop;
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		pad = (PaintPad) activity.findViewById(R.id.paintpad);
		shown();
	}

	private Bitmap shown() {
		// Draws the pad's current state, crop and strokes together, into a bitmap of the pad's
		// size so single pixels can be read.
		Bitmap b = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(b));
		return b;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Finger down at the first point, moves through the others, up at the last. */
	private void drag(float... xy) {
		long t = SystemClock.uptimeMillis();
		// n is the index of the last point's x. For drag(20,100,160,100,300,100), n is 4: down at
		// (20,100), moves at (160,100) and (300,100), up at (300,100). The event times are t, t+2,
		// t+4 and t+6, so each event comes after the one before.
		int n = xy.length - 2;
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i <= n; i += 2) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + n + 2, MotionEvent.ACTION_UP, xy[n], xy[n + 1], 0));
	}

	private void hLine(float y) {
		// Spans x 20 to 300, so checks at x = 60 and x = 160 land on the stroke.
		drag(20, y, 160, y, 300, y);
	}

	private static File[] saved() {
		File[] files = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Screenshots").listFiles();
		// listFiles gives null while the Screenshots folder does not exist, so "nothing saved"
		// reads as an empty array.
		return files == null ? new File[0] : files;
	}

	@Test
	public void strokeInTheChosenColourAndWidthIsSavedWithThePicture() {
		start(null);
		click(R.id.image_menu);
		click(R.id.btn_color_red);
		((SeekBar) activity.findViewById(R.id.seekBar_Pen_Width)).setProgress(5);
		hLine(100);
		click(R.id.main_activity_save);

		assertEquals(1, saved().length);
		Bitmap png = BitmapFactory.decodeFile(saved()[0].getPath());
		// At width 5 the red reaches y = 105 but not y = 110, and y = 200 shows the crop kept in
		// the PNG.
		assertEquals(Color.RED, png.getPixel(160, 100));
		assertEquals(Color.RED, png.getPixel(160, 105));
		assertEquals(GREY, png.getPixel(160, 110));
		assertEquals(GREY, png.getPixel(160, 200));
	}

	@Test
	public void undoAndRedoAroundAClear() {
		start(null);
		hLine(100);
		// The clear is an undoable step of its own, so the history is stroke, clear, stroke.
		click(R.id.btn_clear_all);
		hLine(200);
		assertEquals(GREY, shown().getPixel(160, 100));
		assertNotEquals(GREY, shown().getPixel(160, 200));

		// The first undo removes the second stroke; the first stroke stays hidden because the
		// clear still holds.
		click(R.id.main_activity_undo);
		assertEquals(GREY, shown().getPixel(160, 100));
		assertEquals(GREY, shown().getPixel(160, 200));

		click(R.id.main_activity_undo);
		assertNotEquals(GREY, shown().getPixel(160, 100));

		// Redo replays in order: the clear first, then the second stroke.
		click(R.id.main_activity_redo);
		assertEquals(GREY, shown().getPixel(160, 100));

		click(R.id.main_activity_redo);
		assertEquals(GREY, shown().getPixel(160, 100));
		assertNotEquals(GREY, shown().getPixel(160, 200));
	}

	@Test
	public void rainbowPenChangesColourPerStroke() {
		start(null);
		click(R.id.btn_color_rainbow);
		hLine(100);
		hLine(200);
		hLine(300);
		Bitmap b = shown();
		assertNotEquals(GREY, b.getPixel(160, 100));
		// Only neighbouring strokes are compared, so each stroke has to differ from the one before
		// it.
		assertNotEquals(b.getPixel(160, 100), b.getPixel(160, 200));
		assertNotEquals(b.getPixel(160, 200), b.getPixel(160, 300));
	}

	@Test
	public void blurAndEmbossPensAndTheEraser() {
		start(null);
		click(R.id.btn_color_red);
		click(R.id.btn_pen_blur);
		hLine(100);
		// Six pixels below the stroke's centre line; the blurred red must still tint it, with more
		// red than green.
		int halo = shown().getPixel(160, 106);
		assertTrue(Integer.toHexString(halo), Color.red(halo) > Color.green(halo));

		click(R.id.btn_pen_emboss);
		hLine(200);
		int embossed = shown().getPixel(160, 200);
		// The embossed stroke must be neither untouched crop nor plain red.
		assertNotEquals(GREY, embossed);
		assertNotEquals(Color.RED, embossed);

		click(R.id.btn_pen_normal);
		hLine(300);
		click(R.id.btn_eraser);
		// A vertical sweep at x = 160 crosses the strokes at y = 100 and y = 300 and shows the
		// grey crop there, while x = 60 on the y = 300 stroke stays red.
		drag(160, 20, 160, 160, 160, 340);
		Bitmap b = shown();
		assertEquals(GREY, b.getPixel(160, 100));
		assertEquals(GREY, b.getPixel(160, 300));
		assertEquals(Color.RED, b.getPixel(60, 300));

		click(R.id.btn_pen_normal);
		// After the eraser, the normal pen paints red again, so the chosen colour outlives the
		// eraser.
		drag(100, 20, 100, 160, 100, 340);
		assertEquals(Color.RED, shown().getPixel(100, 250));
	}

	/**
	 * Each shape is dragged from (40,40) to (120,120) and looked at in four places: the start
	 * corner, the middle of the left side, the centre, and (80,23), the top of the circle that has
	 * the drag as its diameter.
	 */
	@Test
	public void eachShapeButtonDrawsItsShape() {
		start(null);
		int[] buttons = { R.id.shape_line, R.id.shape_rect, R.id.shape_circle, R.id.shape_oval,
				R.id.shape_poin };
		// One digit per place, in the order listed above, with 1 for ink. The line marks the
		// corner and the centre on its diagonal. The rectangle marks the corner and the left side.
		// The circle marks the corner, which ends its diameter, and (80,23), since its radius is
		// about 56.6. The oval marks only the left side's middle, and shape_poin only the start
		// corner.
		String[] expected = { "1010", "1100", "1001", "0100", "1000" };
		for (int i = 0; i != buttons.length; i++) {
			// Clearing first leaves only this button's shape on the pad.
			click(R.id.btn_clear_all);
			click(buttons[i]);
			drag(40, 40, 120, 120);
			Bitmap b = shown();
			String ink = "";
			for (int[] p : new int[][] { { 40, 40 }, { 40, 80 }, { 80, 80 }, { 80, 23 } }) {
				ink += b.getPixel(p[0], p[1]) == GREY ? "0" : "1";
			}
			// The resource entry name in the message tells which button failed.
			assertEquals(activity.getResources().getResourceEntryName(buttons[i]), expected[i], ink);
		}
	}

	@Test
	public void homeSavesAndClosesAndBackWithUnsavedChangesNeedsASecondPress() {
		start(null);
		hLine(100);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, saved().length);

		// A new start replaces activity and pad, so the Back presses go to a fresh screen with one
		// unsaved stroke.
		start(null);
		hLine(100);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back with unsaved changes only shows quit_warning; the second one finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.quit_warning), ShadowToast.getTextOfLatestToast());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	/** The stand-in screencap gives a screen in bands: red at the top, white at the bottom. */
	@Test
	public void captureAndPaintOpensOnAFreshCapture() {
		// With this extra the screen takes a new capture instead of the grey crop, so the pad
		// shows a red top and a white bottom and no GREY.
		start(new Intent().putExtra("CropScreenAndPaint", true));
		Bitmap b = shown();
		assertEquals(Color.RED, b.getPixel(160, 20));
		assertEquals(Color.WHITE, b.getPixel(160, 350));
	}
}
