/*
 * Shows a sample stroke drawn with the shared Brush. The first onDraw builds an S-shaped path
 * across the middle of the view and renders it through a PathLine into an offscreen bitmap, and
 * every later draw copies that bitmap.
 */
package com.android.mipop.paintpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.mipop.AppLog;
import com.android.mipop.paintpad.drawings.PathLine;
import com.android.mipop.paintpad.tools.Brush;

/**
 * 線條預覽
 */
public class PenPreview extends View {

	private boolean isMesuared = false;

	private int w, h;
	private Path path;
	private PathLine pathLine;
	private Paint paint;

	private Bitmap bitmap;
	private Canvas paper;

	public PenPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Constructing a preview resets the shared Brush object.
		Brush.getBrush().reset();
		pathLine = new PathLine();
	}

	public void reset() {
		// Before the first onDraw, bitmap and paper are null, so the exception is logged and only
		// invalidate runs.
		try {
			bitmap.recycle();
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			paper.setBitmap(bitmap);
			pathLine.setPen(Brush.getBrush());
			pathLine.draw(paper);
		} catch (Exception e) {
			AppLog.e(e.toString());
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isMesuared) {
			w = getWidth();
			h = getHeight();

			path = new Path();
			path.reset();
			path.moveTo(w / 10f, h / 2f);
			// Control points at 3/10 width on the top edge and 7/10 width on the bottom edge make
			// a wave from (w/10, h/2) through the centre to (9w/10, h/2).
			path.quadTo(w / 10f * 3f, 0, w / 2f, h / 2f);
			path.quadTo(w / 10f * 7f, h, w / 10f * 9f, h / 2f);

			pathLine.setPath(path);
			pathLine.setPen(Brush.getBrush());

			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			paper = new Canvas(bitmap);

			pathLine.draw(paper);

			isMesuared = true;
		}
		canvas.drawBitmap(bitmap, 0, 0, paint);

	}
}
