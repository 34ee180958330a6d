/*
 * Draws an axis-aligned rectangle between the drag's start and stop points, using drawBlur when
 * the pen has a blur mask.
 */
package com.android.mipop.paintpad.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 矩形
 * 
 */
public class Rect extends Drawing {

	private RectF rect = new RectF();

	@Override
	public void draw(Canvas canvas) {
		if (isBlur) {
			drawBlur(canvas);
		} else {
			drawShape(pen, canvas);
		}
	}

	@Override
	public void reDraw(Canvas canvas) {
		draw(canvas);
	}

	protected void drawShape(Paint paint, Canvas canvas) {
		// Taking the smaller and larger value on each axis keeps the rectangle valid whatever the
		// drag direction.
		rect.left = startX < stopX ? startX : stopX;
		rect.right = stopX > startX ? stopX : startX;

		rect.top = startY < stopY ? startY : stopY;
		rect.bottom = stopY > startY ? stopY : startY;
		canvas.drawRect(rect, paint);
	}

}
