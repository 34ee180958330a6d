/*
 * A single shared paint for the app: shape classes copy it when they are created, and static
 * setters switch its mask filter between blur, emboss and none. With rainbow mode on, each getPen
 * call moves its color to the next entry in a fixed list.
 */
package com.android.mipop.paintpad.tools;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

public class Brush extends Paint {
	private static MaskFilter mBlur; // 模糊
	private static MaskFilter mEmboss; // 浮雕
	/**
	 * Creating the instance here runs the private constructor, which also builds the static blur
	 * and emboss filters that the setters use.
	 */
	private static Brush brush = new Brush();
	private static float eraserWidth = 1.0f;

	public static float getEraserWidtn() {
		return eraserWidth;
	}
	
	public static void setEraserWidtn(float f) {
		eraserWidth = f;
	}
	
	private Brush() {
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		// A blur filter set here is what Drawing detects to switch on its multi-pass blur drawing.
		mBlur = new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID);
	}

	// 彩色画笔
	private static boolean isRainBow = false;
	private static int count = 0;
	private static final int[] colors = new int[] { Color.RED, 0xFFFDFF2D,
			0xFF16CC79, 0xFF38A8FF, 0xFFFF49C9, Color.WHITE, Color.BLACK };
	
	public static Brush getPen() {
		if (isRainBow) {
			// Wrapping before use keeps the index in range; with seven colors, the eighth call
			// returns to red.
			count %= colors.length;
			brush.setColor(colors[count]);
			count++;
		}
		return brush;
	}

	public static Brush getBrush() {
		return brush;
	}

	public static void setRainbow(boolean b) {
		isRainBow = b;
	}

	public static void setEmboss() {
		brush.setMaskFilter(null);
		brush.setMaskFilter(mEmboss);
	}

	public static void setBlur() {
		brush.setMaskFilter(null);
		brush.setMaskFilter(mBlur);
	}

	public static void setNormal() {
		brush.setMaskFilter(null);
	}

	/**
	 * Restores the shared brush's defaults: black, a 2-pixel stroke with round joins and caps, and
	 * no mask filter.
	 */
	public void reset() {
		brush.setAntiAlias(true);
		brush.setDither(true);
		brush.setColor(Color.BLACK);
		brush.setStyle(Style.STROKE);
		brush.setStrokeJoin(Join.ROUND);
		brush.setStrokeCap(Cap.ROUND);
		brush.setStrokeWidth(2);
		brush.setMaskFilter(null);
	}
}
