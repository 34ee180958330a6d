/*
 * Rectangular crop selection driven by touch. touchDown classifies the touch against clipRect into
 * an eventType code. touchMove dispatches on that code to drag edges, shift the whole rectangle or
 * start a new one, each time applying only the step since the previous move. Edges stay inside the
 * area set by translateX, translateY, vWidth and vHeight, and an edge dragged past its opposite
 * swaps with it while eventType is recoded. crop maps the rectangle into bitmap coordinates.
 */
package com.android.mipop.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class CropRect extends CropBase {
	private int tempX, tempY, preX, preY;

	public CropRect(Context context) {
		super(context);
	}


	/**
	 * Drags the left edge, never past translateX. Crossing the right edge swaps the two: left 50,
	 * right 100 and a step of 70 give left 100, right 120, and eventType 1 becomes 100, so later
	 * moves go to changeRight.
	 */
	private void changeLeft() {
		int left = clipRect.left;
		int right = clipRect.right;
		int cX = tempX - preX;
		if (left + cX < translateX)
			cX = translateX - left;
		if (left + cX > right) {
			clipRect.left = right;
			clipRect.right = left + cX;
			eventType--;
			eventType += 100;
		} else {
			clipRect.left = left + cX;
		}
	}

	/**
	 * Works like changeLeft for the top edge; crossing the bottom turns digit 10 into 1000.
	 */
	private void changeTop() {
		int top = clipRect.top;
		int bottom = clipRect.bottom;
		int cY = tempY - preY;
		if (top + cY < translateY)
			cY = translateY - top;
		if (top + cY > bottom) {
			clipRect.top = bottom;
			clipRect.bottom = top + cY;
			eventType -= 10;
			eventType += 1000;
		} else {
			clipRect.top = top + cY;
		}
	}

	/**
	 * The bottom edge is capped at vHeight + translateY; crossing the top turns 1000 into 10.
	 */
	private void changeBottom() {
		int top = clipRect.top;
		int bottom = clipRect.bottom;
		int cY = tempY - preY;
		if (bottom + cY > vHeight + translateY)
			cY = vHeight + translateY - bottom;
		if (bottom + cY < top) {
			clipRect.top = bottom + cY;
			clipRect.bottom = top;
			eventType -= 1000;
			eventType += 10;
		} else {
			clipRect.bottom = bottom + cY;
		}

	}

	private void changeRight() {
		int left = clipRect.left;
		int right = clipRect.right;
		int cX = tempX - preX;
		if (right + cX > vWidth + translateX)
			cX = vWidth + translateX - right;
		if (right + cX < left) {
			clipRect.left = right + cX;
			clipRect.right = left;
			eventType -= 100;
			eventType++;
		} else {
			clipRect.right = right + cX;
		}
	}

	/**
	 * Shortens the step on each axis so no edge leaves the image area; the size never changes.
	 */
	private void changePosition() {
		int cX = tempX - preX;
		int cY = tempY - preY;
		if (clipRect != null) {
			if (clipRect.left + cX < translateX)
				cX = translateX - clipRect.left;
			if (clipRect.right + cX > vWidth + translateX)
				cX = vWidth + translateX - clipRect.right;
			if (clipRect.top + cY < translateY)
				cY = translateY - clipRect.top;
			if (clipRect.bottom + cY > vHeight + translateY)
				cY = vHeight + translateY - clipRect.bottom;
			clipRect.set(clipRect.left + cX, clipRect.top + cY, clipRect.right
					+ cX, clipRect.bottom + cY);
		}
	}

	/**
	 * Starts a zero-size rectangle at the current point with code 1001. The swap logic in the edge
	 * handlers then turns it into whichever corner the finger moves toward.
	 */
	private void newRect() {
		if (clipRect == null) {
			clipRect = new Rect();
		}
		clipRect.set(tempX, tempY, tempX, tempY);
		eventType = 1001;
	}

	// Touched edges are encoded as decimal digits: 1 left, 10 top, 100 right,
	// 1000 bottom; 2 moves the whole rect, 3 starts a new one.
	private int computeTouchPoistion(int x, int y) {
		// 11 is the left-top corner. Corners are tested before edges. Code 2 needs the touch more
		// than IconWidth inside every edge, and a touch far outside keeps code 3.
		int curType = 3;
		if (clipRect != null) {
			int left = clipRect.left;
			int right = clipRect.right;
			int top = clipRect.top;
			int bottom = clipRect.bottom;

			int tolerence = IconWidth;
			if (x >= left - tolerence && x <= left + tolerence
					&& y <= top + tolerence && y >= top - tolerence)
				curType = 11;
			else if (x >= right - tolerence && x <= right + tolerence
					&& y <= top + tolerence && y >= top - tolerence)
				curType = 110;
			else if (x >= right - tolerence && x <= right + tolerence
					&& y <= bottom + tolerence && y >= bottom - tolerence)
				curType = 1100;
			else if (x >= left - tolerence && x <= left + tolerence
					&& y <= bottom + tolerence && y >= bottom - tolerence)
				curType = 1001;
			else if (x >= left - tolerence && x <= left + tolerence
					&& y <= bottom + tolerence && y >= top - tolerence)
				curType = 1;
			else if (x >= left - tolerence && x <= right + tolerence
					&& y < top + tolerence && y > top - tolerence)
				curType = 10;
			else if (x >= right - tolerence && x <= right + tolerence
					&& y < bottom + tolerence && y > top - tolerence)
				curType = 100;
			else if (x >= left - tolerence && x <= right + tolerence
					&& y < bottom + tolerence && y > bottom - tolerence)
				curType = 1000;
			else if (x >= left + tolerence && x <= right - tolerence
					&& y < bottom - tolerence && y > top + tolerence)
				curType = 2;
		}

		return curType;
	}


	@Override
	public Bitmap crop(Bitmap b) {
		// Subtracts the offset, then scales and trims the width and height to the bitmap edge.
		// With translateX 30, scale 2 and left 80, x becomes 100. The compound assignments
		// truncate to int.
		if (!(clipRect == null || clipRect.width() == 0 || clipRect.height() == 0)) {
			int x = clipRect.left;
			int y = clipRect.top;
			int width = clipRect.width();
			int height = clipRect.height();
			if (0 != translateX) {
				x -= translateX;
			}
			if (0 != translateY) {
				y -= translateY;
			}
			if (1.0 != scale) {
				x *= scale;
				y *= scale;
				width *= scale;
				height *= scale;
			}
			width = width + x > b.getWidth() ? b.getWidth() - x : width;
			height = height + y > b.getHeight() ? b.getHeight() - y
					: height;
			// After this, draw shows no rectangle and a repeat crop returns b unchanged.
			clipRect = null;
			return Bitmap.createBitmap(b, x, y, width, height);
		}
		return b;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!(clipRect == null || clipRect.width() == 0 || clipRect.height() == 0)) {

			canvas.drawRect(clipRect, boraderPaint);
			canvas.drawBitmap(Icon, iconPositions[0].x, iconPositions[0].y,
					boraderPaint);
			canvas.drawBitmap(Icon, iconPositions[1].x, iconPositions[1].y,
					boraderPaint);
			canvas.drawBitmap(Icon, iconPositions[2].x, iconPositions[2].y,
					boraderPaint);
			canvas.drawBitmap(Icon, iconPositions[3].x, iconPositions[3].y,
					boraderPaint);
		}
	}

	@Override
	public void touchDown(int x, int y) {
		tempX = x;
		tempY = y;
		preX = tempX;
		preY = tempY;
		eventType = computeTouchPoistion(tempX, tempY);

	}


	@Override
	public void touchMove(int x, int y) {
		tempX = x;
		tempY = y;
		// Codes are sums of edge digits, so 11 is left plus top and 1100 is right plus bottom. Any
		// other code does nothing.
		switch (eventType) {
		case 1:
			changeLeft();
			break;
		case 2:
			changePosition();
			break;
		case 3:
			newRect();
			break;
		case 10:
			changeTop();
			break;
		case 11:
			changeLeft();
			changeTop();
			break;
		case 100:
			changeRight();
			break;
		case 110:
			changeRight();
			changeTop();
			break;
		case 1000:
			changeBottom();
			break;
		case 1001:
			changeLeft();
			changeBottom();
			break;
		case 1100:
			changeRight();
			changeBottom();
			break;
		default:
			break;
		}
		// Updated after every move so each handler applies only the step since the last event.
		preX = tempX;
		preY = tempY;
		computCoverAndIconP();
	}

	@Override
	public void touchUp(int x, int y) {

	}

	@Override
	public void setPoints(Point[] points) {
		// Orders the two corners so left is at most right and top is at most bottom. Fewer than
		// two points, or a null one, is ignored.
		if (points.length >= 2 && points[0] != null && points[1] != null) {
			if (clipRect == null) {
				clipRect = new Rect();
			}
			clipRect.left = points[0].x > points[1].x ? points[1].x : points[0].x;
			clipRect.right = points[0].x > points[1].x ? points[0].x : points[1].x;
			clipRect.top = points[0].y > points[1].y ? points[1].y : points[0].y;
			clipRect.bottom = points[0].y > points[1].y ? points[0].y : points[1].y;
			computCoverAndIconP();
		}
	}
}
