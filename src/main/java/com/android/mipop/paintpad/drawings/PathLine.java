/*
 * Freehand line: touch points build a path of quadratic curves, which is drawn when the finger
 * lifts, with blur handled by drawBlur.
 */
package com.android.mipop.paintpad.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 随手画线
 * 
 */
public class PathLine extends Drawing {

	private Path path = new Path(); // 用于存储移动坐标点

	public PathLine() {
		super();
		pen.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void draw(Canvas canvas) {
		if (isBlur) {
			drawBlur(canvas);
		} else {
			drawShape(pen, canvas);
		}
	}

	/**
	 * Replaces the path by reference, so a later fingerDown resets whatever path was passed in.
	 */
	public void setPath(Path mPath) {
		path = mPath;
	}

	@Override
	public void fingerDown(float x, float y, Canvas canvas) {
		path.reset();
		path.moveTo(x, y);
		stopX = x;
		stopY = y;
	}

	@Override
	public void fingerMove(float x, float y, Canvas canvas) {
		float dx = Math.abs(x - stopX);
		float dy = Math.abs(y - stopY);
		if ((dx >= 4 || dy >= 4)) {
			drawed = true;
			// Each curve ends halfway to the new point: a previous point of (0,0) and a new one of
			// (10,0) add a curve ending at (5,0).
			path.quadTo(stopX, stopY, (x + stopX) / 2, (y + stopY) / 2);
			stopX = x;
			stopY = y;
		}
	}

	@Override
	public boolean fingerUp(float x, float y, Canvas canvas) {
		// Closes the gap from the last midpoint to the lift position.
		path.lineTo(x, y);
		draw(canvas);
		return drawed;
	}

	@Override
	public void reDraw(Canvas canvas) {
		draw(canvas);
	}

	@Override
	protected void drawShape(Paint paint, Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
