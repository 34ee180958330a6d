/*
 * Draws a straight segment from the touch-down point to the current stop point, routing blurred
 * pens through drawBlur.
 */
package com.android.mipop.paintpad.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 直线
 * 
 */
public class Line extends Drawing {

	public Line() {
		super();
	}

	@Override
	public void draw(Canvas canvas) {
		if (isBlur) {
			drawBlur(canvas);
		} else {
			drawShape(pen, canvas);
		}
	}

	public void reDraw(Canvas canvas) {
		draw(canvas);
	}

	@Override
	protected void drawShape(Paint paint, Canvas canvas) {
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

}
