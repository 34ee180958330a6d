/*
 * Checks that GifFrame draws a frame over the image left in the static lastImage, with colours
 * from gct, and that index 0 keeps the pixel below.
 */
package com.ant.liao;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifFrameTest {
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

	@Test
	public void secondFrameDrawsOverFirstExceptColourZero() {
		GifFrame.lastImage = Bitmap.createBitmap(440, 782, Bitmap.Config.ARGB_8888);
		GifFrame.gct = new int[] {0, RED, GREEN};
		new GifFrame(0, 0, 3, 2, new byte[] {1, 1, 1, 1, 1, 1}, 0).getImage();
		Bitmap b = new GifFrame(1, 0, 2, 2, new byte[] {0, 2, 2, 0}, 0).getImage();
		// The second frame starts one column in. Its index-0 cells keep the red beneath, or 0 in
		// column 3, where the first frame never drew.
		int[][] want = {{RED, RED, GREEN, 0}, {RED, GREEN, RED, 0}};
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 4; x++) {
				assertEquals("(" + x + "," + y + ")", want[y][x], b.getPixel(x, y));
			}
		}
		// Resetting the statics keeps this image and table out of other tests.
		GifFrame.lastImage = null;
		GifFrame.gct = null;
	}
}
