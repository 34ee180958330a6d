/*
 * Erases along a freehand path: the pen uses the CLEAR transfer mode, so stroking the path wipes
 * canvas pixels to transparent. Unlike the other shapes it draws on every move, and fingerUp
 * always reports a change.
 */
package com.android.mipop.paintpad.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.android.mipop.paintpad.tools.Brush;

public class Eraser extends Drawing {

	Path mPath = null;

	public Eraser() {
		mPath = new Path();
		pen.setMaskFilter(null);
		// The width is read once, at construction, so a later eraser width change applies only to
		// erasers created afterwards.
		pen.setStrokeWidth(Brush.getEraserWidtn());
		pen.setStyle(Paint.Style.STROKE);
		pen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	public void draw(Canvas canvas) {
		drawShape(pen, canvas);
	}

	@Override
	public void fingerDown(float x, float y, Canvas canvas) {
		mPath.reset();
		mPath.moveTo(x, y);
		stopX = x;
		stopY = y;
	}

	@Override
	public void fingerMove(float x, float y, Canvas canvas) {

		float dx = Math.abs(x - stopX);
		float dy = Math.abs(y - stopY);
		if ((dx >= 4 || dy >= 4)) {
			drawed = true;
			// Smooths the path with a quadratic curve that ends at the midpoint between the
			// previous and the new touch point, using the previous point as control.
			mPath.quadTo(stopX, stopY, (x + stopX) / 2, (y + stopY) / 2);
			stopX = x;
			stopY = y;
		}

		draw(canvas);
	}

	@Override
	public boolean fingerUp(float x, float y, Canvas canvas) {
		// Finishes at the last accepted point, not at the lift position.
		mPath.lineTo(stopX, stopY);
		draw(canvas);
		return true;
	}

	@Override
	public void reDraw(Canvas canvas) {
		draw(canvas);
	}

	@Override
	protected void drawShape(Paint paint, Canvas canvas) {
		canvas.drawPath(mPath, paint);
	}

}
