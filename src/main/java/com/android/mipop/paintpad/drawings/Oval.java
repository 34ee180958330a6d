/*
 * Draws an ellipse inscribed in the rectangle spanned by the drag's start and stop points, using
 * drawBlur when the pen is blurred.
 */
package com.android.mipop.paintpad.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 椭圆形
 * 
 */
public class Oval extends Drawing {

	private RectF rectF = new RectF();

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
		// Taking the smaller and larger value on each axis lets a drag go in any direction;
		// (50,10) to (20,40) gives left 20, right 50, top 10, bottom 40.
		rectF.left = startX < stopX ? startX : stopX;
		rectF.right = stopX > startX ? stopX : startX;

		rectF.top = startY < stopY ? startY : stopY;
		rectF.bottom = stopY > startY ? stopY : startY;
		canvas.drawOval(rectF, paint);
	}

}
