/*
 * The crop screen as a user drives it. The source picture is 400 x 200 (wider than tall), each
 * pixel coding its own position, so a crop tells exactly which source pixels it holds.
 */
package com.android.mipop.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import com.android.mipop.R;
import com.android.mipop.help.SmartRemindDialogActivity;
import com.android.mipop.paintpad.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageExTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * screen, view and fit are set anew by each start and read by the helpers that follow.
	 */
	private CropImageEx screen;
	private CropView view;
	/**
	 * fit holds the image matrix as it was when the screen started; touch uses it to turn picture
	 * pixels into view points.
	 */
	private final float[] fit = new float[9];

	private ActivityController<CropImageEx> start(Intent intent) {
		ActivityController<CropImageEx> c = Robolectric.buildActivity(CropImageEx.class, intent).setup();
		screen = c.get();
		view = screen.findViewById(R.id.clipPathView1);
		// The matrix is read after setup, once layout has fitted the picture into the view.
		view.getImageMatrix().getValues(fit);
		return c;
	}

	/** Starts the screen on the source picture given by its file uri. */
	private void open() throws Exception {
		// Each pixel stores its source column x (0 to 399) in bits 12 and up and its row y (0 to
		// 199) in the low 12 bits, with full alpha.
		int[] px = new int[400 * 200];
		for (int i = 0; i != px.length; i++)
			px[i] = 0xff000000 | i % 400 << 12 | i / 400;
		File file = new File(app.getCacheDir(), "source.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(px, 400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The screen is given only the picture's file uri, under "backuri".
		start(new Intent().putExtra("backuri", Uri.fromFile(file)));
	}

	/** Which pixel of the upright (200 x 400) picture b holds at (x, y). */
	private static Point at(Bitmap b, int x, int y) {
		int c = b.getPixel(x, y);
		assertEquals("opaque at " + x + "," + y, 0xff, Color.alpha(c));
		// The shown picture is the source turned a quarter clockwise, so source (x, y) sits at
		// upright (199 − y, x); for example source (399, 0) holds value 399 << 12 and maps to
		// upright (199, 399).
		return new Point(199 - (c & 0xfff), c >> 12 & 0xfff);
	}

	/** Touches down at, moves through and lifts at the view points showing upright pixels (x, y). */
	private void drag(int... xy) {
		// Each pair is one point: the first is the touch down, the rest are moves, then the finger
		// lifts at the last point, so at least one pair is needed.
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(action, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	private void touch(int action, int x, int y) {
		// Only scale and translation are applied, so the matrix is taken to have no rotation or
		// skew; view point = padding + translation + pixel × scale.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getPaddingLeft() + fit[Matrix.MTRANS_X]
				+ x * fit[Matrix.MSCALE_X], view.getPaddingTop() + fit[Matrix.MTRANS_Y] + y * fit[Matrix.MSCALE_Y], 0));
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	/** Asserts b is about w x h and holds the upright picture's pixels from about (x, y) on. */
	private static void holds(Bitmap b, int x, int y, int w, int h) {
		// Sizes may be off by up to 3 pixels because of scaling between view and picture.
		assertEquals(w, b.getWidth(), 3);
		assertEquals(h, b.getHeight(), 3);
		// The crop's first pixel fixes where it starts in the upright picture.
		Point o = at(b, 0, 0);
		assertEquals(x, o.x, 3);
		assertEquals(y, o.y, 3);
		// Every fifth pixel each way must be the matching shifted source pixel, so the crop is an
		// unscaled copy.
		for (int j = 0; j < b.getHeight(); j += 5)
			for (int i = 0; i < b.getWidth(); i += 5)
				assertEquals(new Point(o.x + i, o.y + j), at(b, i, j));
	}

	private static void transparent(Bitmap b, int x, int y) {
		assertEquals("alpha at " + x + "," + y, 0, Color.alpha(b.getPixel(x, y)));
	}

	private Bitmap saved() throws Exception {
		// The save button writes into Pictures/Screenshots; exactly one file is expected, which is
		// why each saved file is deleted below.
		click(R.id.btn_save);
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Screenshots").listFiles();
		assertEquals(1, files.length);
		String path = files[0].getPath();
		// The toast shows the saved path, and the media scanner must have been asked for that same
		// path.
		assertEquals(path, ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
		Bitmap saved = read(Uri.fromFile(files[0]));
		// Deleting the file lets a later saved() call in the same test find exactly one file
		// again.
		files[0].delete();
		return saved;
	}

	private Bitmap read(Uri uri) throws Exception {
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private Bitmap shown() {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void uriPictureIsShownUprightAndADraggedRectangleIsSaved() throws Exception {
		open();
		Bitmap shown = shown();
		// The 400 × 200 source is shown 200 wide because it is turned upright.
		assertEquals(200, shown.getWidth());
		assertEquals(new Point(0, 0), at(shown, 0, 0));
		assertEquals(new Point(199, 399), at(shown, 199, 399));
		// The top-left corner moves from (0, 0) through (30, 60) to (50, 100), then the
		// bottom-right moves from (200, 400) to (150, 300), leaving 150 − 50 = 100 by 300 − 100 =
		// 200 from (50, 100).
		drag(0, 0, 30, 60, 50, 100);
		drag(200, 400, 150, 300);
		holds(saved(), 50, 100, 100, 200);
	}

	@Test
	public void aUriThatIsNoPictureOpensOnABlankOne() throws Exception {
		File file = new File(app.getCacheDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("no picture".getBytes());
		}
		start(new Intent().putExtra("backuri", Uri.fromFile(file)));
		// A uri whose bytes decode to no picture leaves a 100 × 100 blank.
		assertEquals(100, shown().getWidth());
		assertEquals(100, shown().getHeight());
	}

	@Test
	public void withoutExtrasTheScreenIsCapturedAndShown() {
		// Clearing the static first means the shown picture must come from a fresh capture.
		TakePhoto.mBitmap = null;
		start(new Intent());
		Bitmap shown = shown();
		assertSame(TakePhoto.mBitmap, shown);
		assertEquals(320, shown.getWidth());
		assertEquals(470, shown.getHeight());
		int[] bands = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
		for (int i = 0; i != 4; i++)
			assertEquals(bands[i], shown.getPixel(160, 470 * i / 4 + 50));
	}

	@Test
	public void frommipopShowsTheCaptureMadeBefore() {
		Bitmap before = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		TakePhoto.mBitmap = before;
		start(new Intent().putExtra("frommipop", true));
		// With "frommipop" the earlier capture is shown as the same object, with no new capture.
		assertSame(before, shown());
	}

	@Test
	public void rectangleEdgesFollowTheFingerAndSwapWhenDraggedPastEachOther() throws Exception {
		open();
		// The bottom-right moves to (150, 300), giving a rectangle from 0 to 150 across and 0 to
		// 300 down.
		drag(200, 400, 150, 300);
		// The left edge is dragged from 0 past the right edge at 150 to 180, then back to 170; the
		// edges swap, so x runs from 150 to 170, which is 20 wide.
		drag(0, 150, 180, 150, 170, 150);
		// The top edge is dragged from 0 past the bottom at 300 to 350, then back to 340, so y
		// runs from 300 to 340, which is 40 tall.
		drag(160, 0, 160, 350, 160, 340);
		holds(saved(), 150, 300, 20, 40);
	}

	/**
	 * A picture as tall as the view's inside is shown at scale 1, and the centring splits an odd
	 * number of spare columns. The lasso is traced in the margin around it.
	 */
	@Test
	public void eachShapeStaysInsideAPictureShownAtItsOwnSize() throws Exception {
		// This first start only measures the view that the later pictures are sized against.
		TakePhoto.mBitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		start(new Intent().putExtra("frommipop", true));
		// h assumes equal top and bottom padding; w makes the view width minus w odd, for example
		// width 700 and h 600 give w 599, leaving 101 spare columns.
		int h = view.getHeight() - 2 * view.getPaddingTop(), w = h - 1 - (view.getWidth() - h) % 2;
		for (int shape : new int[] { R.id.btn_crop_rect, R.id.btn_crop_oval, R.id.btn_crop_path }) {
			TakePhoto.mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			TakePhoto.mBitmap.eraseColor(Color.RED);
			start(new Intent().putExtra("frommipop", true));
			if (shape != R.id.btn_crop_rect)
				click(shape);
			// The lasso runs 20 pixels outside every side of the picture.
			if (shape == R.id.btn_crop_path)
				drag(-20, -20, w + 20, -20, w + 20, h + 20, -20, h + 20);
			Bitmap saved = saved();
			// Every shape must save exactly w × h, so none reaches past the picture.
			assertEquals(w, saved.getWidth());
			assertEquals(h, saved.getHeight());
		}
	}

	@Test
	public void ovalLeavesTheCornersTransparent() throws Exception {
		open();
		// The oval starts covering the whole picture, so its centre pixel is the picture's centre.
		click(R.id.btn_crop_oval);
		Bitmap oval = saved();
		int w = oval.getWidth(), h = oval.getHeight();
		assertEquals(new Point(w / 2, h / 2), at(oval, w / 2, h / 2));
		// at asserts full alpha, so points on the axes one eighth in from the ends must be inside
		// the oval.
		at(oval, w / 2, h / 8);
		at(oval, w / 8, h / 2);
		// At (w/8, h/8) the normalised distance is 2 × 0.75² = 1.125, which is more than 1, so the
		// point is outside.
		transparent(oval, w / 8, h / 8);
		transparent(oval, w - w / 8, h - h / 8);
		transparent(oval, 0, h - 1);
		transparent(oval, w - 1, 0);
	}

	@Test
	public void lassoKeepsOnlyItsInside() throws Exception {
		open();
		click(R.id.btn_crop_path);
		// The lasso is a diamond through (100, 50), (170, 200), (100, 350) and (30, 200); its
		// bounds are 140 by 300 with the centre at (100, 200).
		drag(100, 50, 170, 200, 100, 350, 30, 200);
		Bitmap lasso = saved();
		int w = lasso.getWidth(), h = lasso.getHeight();
		assertEquals(140, w, 3);
		assertEquals(300, h, 3);
		Point o = at(lasso, w / 2, h / 2);
		assertEquals(100, o.x, 3);
		assertEquals(200, o.y, 3);
		// Rows map one to one, so points a quarter of the height above and below the centre hold
		// the source pixels shifted by h/4.
		assertEquals(new Point(o.x, o.y - h / 4), at(lasso, w / 2, h / 4));
		assertEquals(new Point(o.x, o.y + h / 4), at(lasso, w / 2, h * 3 / 4));
		// Here (w/8, h/4) is about 47 across and 125 down in the bounds, where the diamond spans
		// only 65 to 135, so the point is outside.
		transparent(lasso, w / 8, h / 4);
		transparent(lasso, w - w / 8, h * 3 / 4);
		// All four corners of the bounds lie outside the diamond.
		transparent(lasso, 1, 0);
		transparent(lasso, w - 2, 0);
		transparent(lasso, 1, h - 2);
		transparent(lasso, w - 2, h - 2);
	}

	@Test
	public void shareAndPaintHandOnTheCrop() throws Exception {
		open();
		// The top-left moves to (100, 200), so the crop is 100 × 200 from (100, 200).
		drag(0, 0, 100, 200);
		click(R.id.btn_share);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream uri is read back and must hold that same crop.
		holds(read(stream), 100, 200, 100, 200);

		open();
		// The bottom-right moves to (100, 200), giving 0 to 100 across and 0 to 200 down.
		drag(200, 400, 100, 200);
		click(R.id.btn_paint);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Paint hands over the crop through the static bitmapForPaint, starts the paint screen and
		// finishes this one.
		holds(CropImageEx.bitmapForPaint, 0, 0, 100, 200);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cancelFinishesAndOnlyTheFirstLeaveOpensReminder3() throws Exception {
		// One capture serves both rounds, since "frommipop" shows it without capturing.
		TakePhoto.mBitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		for (int time = 0; time != 2; time++) {
			ActivityController<CropImageEx> c = start(new Intent().putExtra("frommipop", true));
			click(R.id.btn_cancel);
			assertTrue(screen.isFinishing());
			// The reminder is started on pause, so it is checked only after the pause.
			c.pause();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (time == 0) {
				assertEquals(SmartRemindDialogActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(3, next.getIntExtra("smart_remind_dialog_type", 0));
			} else {
				// The second round, in the same test, must start no activity.
				assertNull(next);
			}
		}
	}
}
