/*
 * Shows a background image through ImageView and keeps the user's strokes on a separate
 * transparent bitmap, drawBitmap, which the paper Canvas writes into. Each touch sequence makes
 * one Drawing from DrawingFactory for drawingID and feeds it the down, move and up positions, and
 * a successful finger-up pushes it onto undoList. Undo clears the overlay and replays history,
 * with a null entry standing for a clear-screen step. The overlay is created on the first onDraw
 * after construction or setBackGround, so undo, redo and clearCanvas need a draw to have happened
 * first.
 */
package com.android.mipop.paintpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.mipop.R;
import com.android.mipop.cropimage.TakePhoto;
import com.android.mipop.paintpad.drawings.Drawing;
import com.android.mipop.paintpad.drawings.DrawingFactory;
import com.android.mipop.paintpad.drawings.Eraser;
import com.android.mipop.paintpad.tools.Brush;

import java.util.ArrayList;

public class PaintPad extends ImageView {
	private boolean isMoving;
	private Bitmap icon;
	private int drawingID;
	private Context context;
	private Drawing drawing;
	private Paint paint;
	private Paint clearPaint;
	private boolean isBlur = false;
	private boolean drawable = true;
	private Canvas paper;
	private float tempX, tempY;

	private Bitmap drawBitmap;
	private ArrayList<Drawing> undoList;
	private ArrayList<Drawing> redoList;

	/**
	 * A null sentinel: clearCanvas pushes it onto undoList, and replay treats it as erasing the
	 * whole overlay.
	 */
	private final Drawing clearCanvas = null;

	private boolean isMesured = false;

	public PaintPad(Context context) {
		super(context);
		init(context);
	}

	public PaintPad(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PaintPad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setDrawable(boolean isDrawable) {
		drawable = isDrawable;
	}

	private void init(Context context) {

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		this.context = context;
		paper = new Canvas();
		isMoving = false;
		// 筆的圖示
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.paintpad_pen);
		// 筆刷
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Undo/Redo List
		undoList = new ArrayList<Drawing>();
		redoList = new ArrayList<Drawing>();

		drawingID = 0;
		setBackgroundColor(Color.BLACK);

	}

	public void setDrawing(int id) {
		drawingID = id;
		drawing = DrawingFactory.createDrawing(id);
	}

	public int getDrawing() {
		return drawingID;
	}

	int bw = 0;
	int bh = 0;

	public void setBackGround(Bitmap bitmap) {
		bw = bitmap.getWidth();
		bh = bitmap.getHeight();

		// A new background drops the overlay and both histories, and clearing isMesured makes the
		// next onDraw allocate a fresh overlay at the current view size.
		super.setImageBitmap(bitmap);
		if (drawBitmap != null) {
			drawBitmap.recycle();
			drawBitmap = null;
		}

		if (!undoList.isEmpty()) {
			undoList.clear();
		}
		if (!redoList.isEmpty()) {
			redoList.clear();
		}
		isMesured = false;
		invalidate();
	}

	private void initDrawBitmap() {
		if (drawBitmap != null) {
			drawBitmap.recycle();
			drawBitmap = null;
		}
		// Sized to the view, not to the background bitmap.
		drawBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		paper.setBitmap(drawBitmap);
		isMesured = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isMesured) {
			initDrawBitmap();
		}
		// The overlay holds what the drawings wrote to paper; during a move, a Drawing that is not
		// an Eraser is also drawn straight onto the view canvas.
		canvas.drawBitmap(drawBitmap, 0, 0, paint);
		// 不是橡皮擦
		if (!(drawing instanceof Eraser) && drawing != null && isMoving) {
			drawing.draw(canvas);
		}
		// 畫出筆的圖示
		if (!(drawing instanceof Eraser) && isMoving)
			canvas.drawBitmap(icon, tempX, tempY - icon.getHeight(), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (drawable) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each press starts a fresh Drawing, so setDrawing matters here only through the
				// id it stores.
				drawing = DrawingFactory.createDrawing(drawingID);
				Brush.getPen();
				isMoving = false;
				drawing.fingerDown(x, y, paper);
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				tempX = x;
				tempY = y;
				isMoving = true;
				drawing.fingerMove(x, y, paper);
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				tempX = 0;
				tempY = 0;
				isMoving = false;
				// Only drawings whose fingerUp returns true enter history, and any new entry
				// discards the redo path.
				if (drawing.fingerUp(x, y, paper)) {
					undoList.add(drawing);
					redoList.clear();
				}
				invalidate();
				break;

			default:
				break;
			}
		}
		// Events are consumed even when drawing is disabled.
		return true;
	}

	// List 狀態

	public boolean isUndoListEmpty() {
		return undoList.isEmpty();
	}

	public boolean isRedoListEmpty() {
		return redoList.isEmpty();
	}

	// 還原
	public int undo() {

		if (undoList != null && undoList.size() > 0) {
			clearBitmap();
			redoList.add(undoList.remove(undoList.size() - 1));

			int start = 0;
			// Replay starts at the last clear marker, since nothing before it is visible; for
			// example, history [a, null, b, c] after undoing c replays null and then b.
			if (undoList.lastIndexOf(clearCanvas) == -1) {
				start = 0;
			} else {
				start = undoList.lastIndexOf(clearCanvas);
			}

			for (Drawing d : undoList.subList(start, undoList.size())) {
				if (d != null) {
					d.reDraw(paper);
				} else {
					clearBitmap();
				}
			}

			invalidate();
		}
		// Returns how many steps remain undoable.
		return undoList.size();
	}

	public int redo() {

		if (redoList != null && redoList.size() > 0) {
			Drawing d = redoList.remove(redoList.size() - 1);
			undoList.add(d);

			if (d != null) {
				// Redo draws only the restored step on top of the current overlay, which already
				// shows everything before it.
				d.reDraw(paper);
			} else {
				clearBitmap();
			}

			invalidate();
		}
		return redoList.size();
	}

	// 清理畫面，保留底圖
	public void clearCanvas() {
		clearBitmap();
		undoList.add(clearCanvas);
		redoList.clear();
		invalidate();

	}

	// 清理畫布 Bitmap
	private void clearBitmap() {
		// Drawing the overlay onto itself in CLEAR mode zeroes every pixel and leaves the
		// background image untouched.
		paper.drawBitmap(drawBitmap, 0, 0, clearPaint);
	}

	public void saveBitmap() {
		setDrawingCacheEnabled(true);
		// The drawing cache holds the view as rendered, with the background image and the overlay
		// together.
		Bitmap saveBitmap = getDrawingCache();

		TakePhoto tp = new TakePhoto(context);
		tp.Save(context, saveBitmap);
	}

	public void share() {
		setDrawingCacheEnabled(true);
		Bitmap saveBitmap = getDrawingCache();

		TakePhoto tp = new TakePhoto(context);
		tp.Share(context, saveBitmap);
	}
}
