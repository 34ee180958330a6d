/*
 * Base for every shape: it records a drag's start and stop points from touch callbacks, keeps its
 * own copy of the brush, and renders through the subclass's drawShape. fingerDown sets both
 * points, fingerMove updates the stop point and marks a real drag, and fingerUp draws onto the
 * canvas and reports whether anything was drawn. A blurred pen is imitated by drawBlur, which
 * repaints the shape several times with a translucent, narrowing stroke.
 */
package com.android.mipop.paintpad.drawings;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;

import com.android.mipop.paintpad.tools.Brush;

/**
 * 所有图形的抽象类
 * 
 */
public abstract class Drawing {

	public float startX, startY;
	public float stopX, stopY;
	/**
	 * Set once any move shifts at least 4 pixels on one axis; fingerUp returns it.
	 */
	protected boolean drawed = false;
	protected boolean isBlur = false;

	/**
	 * Copied from the shared brush at construction, so later brush changes don't reach shapes that
	 * already exist.
	 */
	protected Paint pen = new Paint(Brush.getBrush());
	/**
	 * A thin white stroke, a third of the pen width, that drawBlur uses as the bright core of a
	 * stroked blurred shape.
	 */
	protected Paint penBlurCenter;

	public void setPen(Paint mpen) {
		pen = new Paint(mpen);
		// Blur is detected only by mask type, so an emboss filter or no filter leaves isBlur
		// false.
		isBlur = pen.getMaskFilter() instanceof BlurMaskFilter;
		penBlurCenter = new Paint(pen);
		penBlurCenter.setMaskFilter(null);
		penBlurCenter.setColor(0xFFFFFFFF);
		penBlurCenter.setStrokeWidth(pen.getStrokeWidth() / 3);
		penBlurCenter.setStyle(Paint.Style.STROKE);
	}

	public Drawing() {
		isBlur = pen.getMaskFilter() instanceof BlurMaskFilter;
		penBlurCenter = new Paint(pen);
		penBlurCenter.setMaskFilter(null);
		penBlurCenter.setColor(0xFFFFFFFF);
		penBlurCenter.setStrokeWidth(pen.getStrokeWidth() / 3);
		penBlurCenter.setStyle(Paint.Style.STROKE);
	}

	public void reset() {
		startX = startY = 0;
		stopX = stopY = 0;
	}

	public void fingerDown(float x, float y, Canvas canvas) {
		reset();
		startX = x;
		startY = y;
		stopX = x;
		stopY = y;
	}

	public void fingerMove(float x, float y, Canvas canvas) {
		float dx = Math.abs(x - stopX);
		float dy = Math.abs(y - stopY);
		// A move under 4 pixels on both axes still updates the stop point but doesn't count as
		// drawing.
		if ((dx >= 4 || dy >= 4)) {
			drawed = true;
		}
		stopX = x;
		stopY = y;
	}

	public boolean fingerUp(float x, float y, Canvas canvas) {
		stopX = x;
		stopY = y;
		draw(canvas);
		return drawed;
	}

	public abstract void draw(Canvas canvas);

	public abstract void reDraw(Canvas canvas);

	protected abstract void drawShape(Paint paint, Canvas canvas);

	protected void drawBlur(Canvas canvas) {
		// backup pen
		MaskFilter m = pen.getMaskFilter();
		int alpha = pen.getAlpha();
		Paint.Style style = pen.getStyle();
		float width = pen.getStrokeWidth();
		// draw blur
		pen.setMaskFilter(null);
		pen.setAlpha(30);
		pen.setStyle(Paint.Style.STROKE);
		// Halo strokes run from width+14 down to just above width/3 in steps of 2; width 6 gives
		// strokes 20, 18, ... 4, nine passes at alpha 30.
		int i = (int) width + 14;

		while (i > width / 3) {
			pen.setStrokeWidth(i);
			drawShape(pen, canvas);
			i -= 2;
		}
		// A filled shape gets the original pen painted on top; a stroked one gets the white core
		// plus a half-width translucent stroke. The pen's settings are restored afterwards in both
		// cases.
		if (style == Paint.Style.FILL) {
			// restore
			pen.setStyle(style);
			pen.setAlpha(alpha);
			pen.setStrokeWidth(width);
			pen.setMaskFilter(m);
			drawShape(pen, canvas);
		} else {
			drawShape(penBlurCenter, canvas);

			pen.setAlpha(30);
			pen.setStrokeWidth(width / 2);
			drawShape(pen, canvas);
			// restore
			pen.setStyle(style);
			pen.setAlpha(alpha);
			pen.setStrokeWidth(width);
			pen.setMaskFilter(m);
		}
	}

}
