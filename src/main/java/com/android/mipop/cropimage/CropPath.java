/*
 * Turns a freehand finger trace into a lasso crop. touchDown records the start, touchMove extends
 * a display Path and keeps a thinned vertex list, and touchUp closes the Path back to the start.
 * The preview in draw and the final crop both rasterise the vertices with computeCrossings and
 * computeEdgeCrossings. Those two methods count edge crossings per pixel in the shared crossings
 * grid, which spans the bounds held in minx to maxy. A parity sweep along each grid row then makes
 * pixels transparent: inside the lasso for the preview, outside it for the crop.
 */
package com.android.mipop.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;

import java.util.ArrayList;
import java.util.List;

public class CropPath extends CropBase {
	/**
	 * Bounds that size the crossings grid. getCropPart sets them in view coordinates and crop
	 * sets them in bitmap coordinates, so they must be set before computeCrossings runs.
	 */
	private int minx, maxx, miny, maxy;
	private int startX, startY;
	private boolean isDone = false;
	private boolean firstMove = true;
	private boolean moved = false;
	private Bitmap mBitmap;
	private List<Point> pointList = new ArrayList<Point>();
	private Point tempPoint;
	private RectF rf = new RectF();
	private Path mShowPath;
	// per-pixel count of how often the path outline crosses each row position
	int[][] crossings;

	public CropPath(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Once touchUp has set isDone, the cover is drawn with the lasso interior cleared, placed
		// at the top-left of clipRect. While the finger is still down, the whole cover fills
		// clipRect instead.
		if (mShowPath != null) {
			if (!mShowPath.isEmpty() && clipRect.width() > 0
					&& clipRect.height() > 0 && isDone) {
				canvas.drawBitmap(getCropPart(), clipRect.left, clipRect.top,
						coverPaint);
			} else {
				canvas.drawBitmap(cover, srcrRect, clipRect, coverPaint);
			}
			canvas.drawPath(mShowPath, boraderPaint);
		}
	}

	@Override
	public void touchDown(int x, int y) {
		isDone = false;
		firstMove = true;
		moved = false;
		startX = x;
		startY = y;
		tempPoint = new Point(startX, startY);
	}

	@Override
	public void touchMove(int x, int y) {
		// The path and the vertex list are rebuilt only on the first move after a down, so a tap
		// without movement leaves the previous lasso in place.
		if (firstMove) {
			clipRect = new Rect(startX, startY, x, y);
			mShowPath = new Path();
			pointList.clear();
			mShowPath.reset();
			mShowPath.moveTo(startX, startY);
			pointList.add(tempPoint);
			firstMove = false;
		}
		mShowPath.lineTo(x, y);
		tempPoint = new Point(x, y);
		// Repeated points are skipped. When the last two vertices and the new point share an x or
		// a y, the middle vertex is replaced, so a straight run stays two points: (0,0), (0,5) and
		// then (0,9) leaves (0,0), (0,9).
		if (!tempPoint.equals(pointList.get(pointList.size() - 1))) {
			if (pointList.size() >= 2) {
				if (!onOneLine(pointList.get(pointList.size() - 2),
						pointList.get(pointList.size() - 1), tempPoint)) {
					pointList.add(tempPoint);
				} else {
					pointList.remove(pointList.size() - 1);
					if (!tempPoint.equals(pointList.get(pointList.size() - 1))) {
						pointList.add(tempPoint);
					}
				}
			} else {
				pointList.add(tempPoint);
			}
		}
		mShowPath.computeBounds(rf, true);
		clipRect.set((int) FloatMath.floor(rf.left),
				(int) FloatMath.floor(rf.top), (int) FloatMath.ceil(rf.right),
				(int) FloatMath.ceil(rf.bottom));
		moved = true;
		computCoverAndIconP();
	}

	@Override
	public void touchUp(int x, int y) {
		isDone = true;
		if (moved) {
			mShowPath.lineTo(startX, startY);
			mShowPath.computeBounds(rf, true);
			clipRect.set((int) FloatMath.floor(rf.left),
					(int) FloatMath.floor(rf.top),
					(int) FloatMath.ceil(rf.right),
					(int) FloatMath.ceil(rf.bottom));
			computCoverAndIconP();
		}
	}

	private Bitmap getCropPart() {
		// Works on a copy so that trimming here leaves pointList intact for crop. The trimming
		// reads index size minus two, so at least two vertices must remain.
		ArrayList<Point> pointList = new ArrayList<Point>(this.pointList);
		if (pointList.get(0).equals(pointList.get(pointList.size() - 1))) {
			pointList.remove(pointList.size() - 1);
		}

		if (onOneLine(pointList.get(0), pointList.get(pointList.size() - 1),
				pointList.get(pointList.size() - 2))) {
			pointList.remove(pointList.size() - 2);
		}
		RectF bounds = new RectF();
		mShowPath.computeBounds(bounds, false);
		minx = (int) FloatMath.floor(bounds.left);
		miny = (int) FloatMath.floor(bounds.top);
		maxx = (int) FloatMath.ceil(bounds.right);
		maxy = (int) FloatMath.ceil(bounds.bottom);
		computeCrossings(pointList);
		mBitmap = Bitmap.createScaledBitmap(cover, maxx - minx, maxy - miny,
				true);
		int[] pixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
		mBitmap.getPixels(pixels, 0, mBitmap.getWidth(), 0, 0,
				mBitmap.getWidth(), mBitmap.getHeight());

		// Each cell with an odd crossing count flips the state, and cells are cleared from one
		// flip up to the next. Starting outside, a row with crossings at columns 3 and 8 clears
		// columns 3 to 7, which is the lasso interior.
		for (int i = 0; i != crossings.length - 1; i++) {
			boolean changeToTransparent = false;
			for (int j = 0; j != crossings[i].length - 1; j++) {
				if (crossings[i][j] % 2 == 1) {
					if (!changeToTransparent)
						changeToTransparent = true;
					else {
						changeToTransparent = false;
					}
				}
				if (changeToTransparent) {
					// crossings[i].length - 1 equals maxx - minx, the bitmap width, so this
					// indexes row i, column j. 0x00ffffff has zero alpha. The loops stop one short
					// because the grid is one cell larger than the bitmap.
					pixels[(crossings[i].length - 1) * i + j] = 0x00ffffff;
				}
			}

		}
		mBitmap = Bitmap.createBitmap(pixels, mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		return mBitmap;
	}

	private void computeCrossings(List<Point> points) {
		crossings = new int[maxy + 1 - miny][maxx + 1 - minx];

		Point[] array = points.toArray(new Point[0]);
		int length = array.length;

		// Neighbours are taken cyclically, so the closing edge from the last vertex back to the
		// first is included.
		for (int i = 0; i != length; ++i) {
			computeEdgeCrossings(array[i], array[(i - 1 + length) % length],
					array[(i + 1) % length], array[(i + 2) % length]);
		}

	}

	/**
	 * Marks, for each row from prePoint.y towards currentPoint.y, the column the edge passes
	 * through. The end row is marked only when currentPoint is a turning point in y, because the
	 * next edge marks its own start row. With pre (0,0), current (0,10) and next (5,20), rows 0 to
	 * 9 are marked. With next (5,0), row 10 is marked twice, an even count that causes no flip.
	 */
	private void computeEdgeCrossings(Point currentPoint, Point prePoint,
			Point nextPoint, Point next2Point) {
		Point nextForCompare = nextPoint;
		// When the following edge is horizontal, the direction is read from the vertex after it,
		// so up, across, up still counts as passing through.
		if (currentPoint.y == nextPoint.y)
			nextForCompare = next2Point;
		if (currentPoint.x == prePoint.x) {
			if (!(prePoint.y > currentPoint.y && currentPoint.y > nextForCompare.y
					|| prePoint.y < currentPoint.y && currentPoint.y < nextForCompare.y)) {
				if (prePoint.y < currentPoint.y) {
					for (int i = prePoint.y; i <= currentPoint.y; i++) {
						crossings[i - miny][currentPoint.x - minx]++;
					}
				} else {
					for (int i = prePoint.y; i >= currentPoint.y; i--) {
						crossings[i - miny][currentPoint.x - minx]++;
					}
				}
			} else {
				if (prePoint.y < currentPoint.y) {
					for (int i = prePoint.y; i < currentPoint.y; i++) {
						crossings[i - miny][currentPoint.x - minx]++;
					}
				} else {
					for (int i = prePoint.y; i > currentPoint.y; i--) {
						crossings[i - miny][currentPoint.x - minx]++;
					}
				}
			}
		} else {
			if (currentPoint.y == prePoint.y)
				return;
			// The edge as y = k x + b, solved for x in each row. Vertical edges were handled above
			// because k would need a zero divisor.
			float k = (float) (currentPoint.y - prePoint.y)
					/ (currentPoint.x - prePoint.x);
			float b = prePoint.y - k * prePoint.x;
			int x;

			if (!(prePoint.y > currentPoint.y && currentPoint.y > nextForCompare.y
					|| prePoint.y < currentPoint.y && currentPoint.y < nextForCompare.y)) {
				if (prePoint.y < currentPoint.y) {
					for (int i = prePoint.y; i <= currentPoint.y; i++) {
						x = Math.round((i - b) / k);
						// Rounding can land on maxx or below minx, so the column is clamped into
						// [minx, maxx - 1].
						x = x >= maxx ? maxx - 1 : x;
						x = x < minx ? minx : x;
						crossings[i - miny][x - minx]++;
					}
				} else {
					for (int i = prePoint.y; i >= currentPoint.y; i--) {
						x = Math.round((i - b) / k);
						x = x >= maxx ? maxx - 1 : x;
						x = x < minx ? minx : x;
						crossings[i - miny][x - minx]++;
					}
				}
			} else {
				if (prePoint.y < currentPoint.y) {
					for (int i = prePoint.y; i < currentPoint.y; i++) {
						x = Math.round((i - b) / k);
						x = x >= maxx ? maxx - 1 : x;
						x = x < minx ? minx : x;
						crossings[i - miny][x - minx]++;
					}
				} else {
					for (int i = prePoint.y; i > currentPoint.y; i--) {
						x = Math.round((i - b) / k);
						x = x >= maxx ? maxx - 1 : x;
						x = x < minx ? minx : x;
						crossings[i - miny][x - minx]++;
					}
				}
			}
		}

	}

	private boolean onOneLine(Point p1, Point p2, Point p3) {
		if (p1.x == p2.x && p2.x == p3.x) {
			return true;
		}
		if (p1.y == p2.y && p2.y == p3.y) {
			return true;
		}

		return false;
	}

	@Override
	public Bitmap crop(Bitmap b) {
		if (!(pointList.isEmpty() || pointList == null)) {
			if (pointList.get(0).equals(pointList.get(pointList.size() - 1))) {
				pointList.remove(pointList.size() - 1);
			}
			if (onOneLine(pointList.get(0),
					pointList.get(pointList.size() - 1),
					pointList.get(pointList.size() - 2))) {
				pointList.remove(pointList.size() - 2);
			}
			// Vertices are changed in place from view to bitmap coordinates: subtract the offset,
			// clamp at zero, then scale. The int fields truncate, so with translateX 40 and scale
			// 2.5, x 45 becomes 12.
			if (0 != translateX) {
				for (Point p : pointList) {
					p.x -= translateX;
					p.x = p.x > 0 ? p.x : 0;
				}
			}
			if (0 != translateY) {
				for (Point p : pointList) {
					p.y -= translateY;
					p.y = p.y > 0 ? p.y : 0;
				}
			}
			if (1.0 != scale) {
				for (Point p : pointList) {
					p.y *= scale;
					p.x *= scale;
				}
			}
			// The shown image can reach a pixel or two past the bitmap's edge, so vertices and
			// bounds are trimmed to it, and the bounds are clamped at zero like the vertices.
			for (Point p : pointList) {
				p.x = p.x < b.getWidth() ? p.x : b.getWidth();
				p.y = p.y < b.getHeight() ? p.y : b.getHeight();
			}
			RectF bounds = new RectF();
			mShowPath.computeBounds(bounds, false);
			minx = Math.max(0, (int) ((FloatMath.floor(bounds.left) - translateX) * scale));
			miny = Math.max(0, (int) ((FloatMath.floor(bounds.top) - translateY) * scale));
			maxx = Math.min(b.getWidth(), (int) ((FloatMath.ceil(bounds.right) - translateX) * scale));
			maxy = Math.min(b.getHeight(), (int) ((FloatMath.ceil(bounds.bottom) - translateY) * scale));
			computeCrossings(pointList);
			mBitmap = Bitmap.createBitmap(b, minx, miny, maxx - minx, maxy
					- miny);
			int[] pixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
			mBitmap.getPixels(pixels, 0, mBitmap.getWidth(), 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight());

			for (int i = 0; i != crossings.length - 1; i++) {
				// Starting in the cleared state inverts the preview: only the lasso interior keeps
				// its pixels.
				boolean changeToTransparent = true;
				for (int j = 0; j != crossings[i].length - 1; j++) {
					if (crossings[i][j] % 2 == 1) {
						if (!changeToTransparent)
							changeToTransparent = true;
						else {
							changeToTransparent = false;
						}
					}
					if (changeToTransparent) {
						pixels[(crossings[i].length - 1) * i + j] = 0x00ffffff;
					}
				}

			}
			mBitmap = Bitmap.createBitmap(pixels, mBitmap.getWidth(),
					mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			// The lasso is used up here, so a second crop without a new trace returns b unchanged.
			mShowPath = null;
			clipRect = null;
			pointList.clear();
			return mBitmap;
		}
		return b;
	}

	@Override
	public void clear() {
		mShowPath = null;
		pointList.clear();
	}

	@Override
	public void setPoints(Point[] points) {
		// Replays the points as a trace, so the vertex list, the path and clipRect all follow them.
		touchDown(points[0].x, points[0].y);
		for (Point p : points)
			touchMove(p.x, p.y);
		touchUp(points[0].x, points[0].y);
	}

}
