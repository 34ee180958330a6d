/*
 * Stamps a filled dot at every touch-down and move position, recording each one so that reDraw can
 * replay them all. The dot radius is the stroke width plus one, so width 2 gives radius 3.
 */
package com.android.mipop.paintpad.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * 点
 * 
 */
public class Points extends Drawing {

	private ArrayList<pointsRecord> points = new ArrayList<pointsRecord>();

	public Points() {
		super();
		pen.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		drawShape(pen, canvas);
	}

	@Override
	public void fingerDown(float x, float y, Canvas canvas) {
		drawed = true;
		stopX = x;
		stopY = y;
		// Every event is stored, so the list grows for as long as the shape lives.
		points.add(new pointsRecord(x, y));
		draw(canvas);
	}

	@Override
	public void fingerMove(float x, float y, Canvas canvas) {
		stopX = x;
		stopY = y;
		points.add(new pointsRecord(x, y));
		draw(canvas);
	}

	@Override
	public void reDraw(Canvas canvas) {
		// Replays by moving the stop point to each record in turn, which leaves it on the last
		// one.
		for (pointsRecord point : points) {
			stopX = point.getX();
			stopY = point.getY();
			draw(canvas);
		}

	}

	@Override
	protected void drawShape(Paint paint, Canvas canvas) {
		canvas.drawCircle(stopX, stopY, paint.getStrokeWidth() + 1, paint);
	}

	/**
	 * A plain coordinate pair kept for each stamped dot.
	 */
	private class pointsRecord {
		float x, y;

		public pointsRecord(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

}
