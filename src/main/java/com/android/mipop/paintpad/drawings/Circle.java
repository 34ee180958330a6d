/*
 * Draws a circle whose diameter is the drag from the start point to the stop point, centred on the
 * drag's midpoint; blurred pens go through drawBlur.
 */
package com.android.mipop.paintpad.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.FloatMath;

public class Circle extends Drawing {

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

	@Override
	protected void drawShape(Paint paint, Canvas canvas) {
		// The diameter is the start-to-stop distance, so a drag from (0,0) to (6,8) gives 10, a
		// radius of 5 and a centre of (3,4).
		float radius = FloatMath.sqrt((stopX - startX) * (stopX - startX)
				+ (stopY - startY) * (stopY - startY));
		radius = radius / 2;
		canvas.drawCircle(startX + (stopX - startX) / 2, startY
				+ (stopY - startY) / 2, radius, paint);
	}

}
