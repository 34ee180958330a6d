/*
 * Draws a two-part HSV color picker: a board whose columns run hue from 360 down to 0 and whose
 * rows run value from 1 down to 0, and a side bar whose rows run saturation from 1 down to 0 for
 * the picked hue and value. Layout and both bitmaps are built on the first onDraw, once the view
 * size is known. Board touches set current_H and current_V and rebuild the bar, bar touches set
 * hsv_s, and after every touch the listener receives the color made from those three values.
 */
package com.android.mipop.paintpad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	// the position of the circle for choosing color
	private float circleX, circleY;
	// the position of the temporary point after user touch the screen
	private float tempX, tempY;
	// height and width of the whole view
	private int viewHeight, viewWidth;
	// the main paint
	private Paint pen, penBar, penBorder;
	// the values of current h and v
	private float current_H, current_V;
	// view density
	private float density;
	// the area for reacting to touch event
	private static float IN_TOLERANCE;

	// rectangle for choose the color
	private float rectY;
	// padding of the rectangle
	private float rectP;
	// radius of the choose point
	private float circleR;

	/**
	 * Static, so these and IN_TOLERANCE are shared by every instance, and each instance overwrites
	 * them with its own density.
	 */
	private static float OFFSET_1, OFFSET_2;

	// height and width of the HSV chart
	private int hsv_h_length, hsv_v_length;
	/**
	 * hsv_v[0] hsv_h[0]
	 * 
	 * hsv_v[100] hsv_h[360]
	 */
	private float[] hsv_h, hsv_v;

	/**
	 * rgbBoard holds the 361 x 101 board pixels row by row; rgbBar holds a 1 x 361 column for the
	 * bar.
	 */
	private int[] rgbBoard, rgbBar;

	private Bitmap bitmapBoard, bitmapBar;

	private float hsv_s;
	/**
	 * onTouchEvent calls this without a null check, so the setter must not be given null; init
	 * installs a no-op listener for the case where none is set.
	 */
	private onColorChangedListener listener;

	public interface onColorChangedListener {
		void onColorChanged(int color);
	}

	public void setOnColorChangedListener(onColorChangedListener colorChangedListener) {
		listener = colorChangedListener;
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ColorPickerView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {

		listener = new onColorChangedListener() {

			@Override
			public void onColorChanged(int color) {
			}
		};

		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		// Touches up to 5 dp outside the board or bar still count as inside them, and onTouchEvent
		// then clamps the position to the area.
		IN_TOLERANCE = 5 * density;

		pen = new Paint();
		pen.setColor(Color.WHITE);
		pen.setStyle(Paint.Style.STROKE);
		pen.setStrokeWidth(density);
		pen.setFlags(Paint.ANTI_ALIAS_FLAG);

		penBar = new Paint();
		penBar.setColor(Color.BLACK);
		penBar.setStyle(Paint.Style.STROKE);
		penBar.setStrokeWidth(2 * density);
		penBar.setFlags(Paint.ANTI_ALIAS_FLAG);

		penBorder = new Paint();
		penBorder.setColor(0xff4f4e4e);
		penBorder.setStyle(Paint.Style.STROKE);
		penBorder.setStrokeWidth(density);
		penBorder.setFlags(Paint.ANTI_ALIAS_FLAG);

		// hsv_h[0 - 360]
		hsv_h = new float[361];
		hsv_v = new float[101];

		// 360 - 0
		for (int i = 0;i != 361;i++) {
			// Reversed fill: hsv_h[0] is 360 and hsv_h[360] is 0, so hue falls from left to right
			// across the board.
			hsv_h[360 - i] = i;
		}

		// 1 - 0
		for (int i = 0;i != 101;i++) {
			// Likewise hsv_v[0] is 1 and hsv_v[100] is 0, so value falls from top to bottom.
			hsv_v[100 - i] = i / 100f;
		}

		rgbBoard = new int[hsv_h.length * hsv_v.length];
		rgbBar = new int[hsv_h.length];
	}

	private boolean isMesured;
	private float barpaddingBorad;
	private float barWidth;
	private float boardOffSetX, boardOffSetY;
	private float barOffSetX, barOffSetY;

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes are read here, not in init, because getWidth and getHeight are 0 until layout;
		// isMesured makes this run once, so a later size change keeps the old layout.
		if (!isMesured) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			circleR = 2 * density;
			rectP = density;

			OFFSET_1 = density / 2;
			OFFSET_2 = 3 * density / 2;

			barWidth = 20 * density;

			barpaddingBorad = 15 * density;

			boardOffSetX = 4 * density;
			boardOffSetY = 4 * density;
			barOffSetX = viewWidth - 4 * density - barWidth;
			barOffSetY = 4 * density;

			hsv_v_length = (int) (viewHeight - 8 * density);
			// The board gets the width left after the bar, the 15 dp gap and 12 dp of margins;
			// board and bar are both the view height less 8 dp.
			hsv_h_length = (int) (viewWidth - barWidth - barpaddingBorad - 12 * density);

			hsv_s = 1;
			// The board is built once at full saturation; the bar starts at hsv_v[0] and hsv_h[0],
			// that is value 1 and hue 360.
			getBoardColors(hsv_s);
			getBarColors(hsv_v[0], hsv_h[0]);
			isMesured = true;
		}
		// Before any touch, circleX, circleY and rectY are 0, so the drawing below puts the circle
		// at the board's top-left corner and the bar marker at the bar's top.
		super.onDraw(canvas);

		// Each frame is two nested lines: a darker one OFFSET_2 (1.5 dp) outside the area and a
		// lighter one OFFSET_1 (0.5 dp) outside it, with top and left edges first, then bottom and
		// right.
		penBorder.setColor(0xff4f4e4e);
		// draw border
		canvas
				.drawLine(boardOffSetX - OFFSET_2, boardOffSetY - OFFSET_2, boardOffSetX + hsv_h_length + OFFSET_2,
						boardOffSetY - OFFSET_2, penBorder);
		canvas.drawLine(boardOffSetX - OFFSET_2, boardOffSetY - OFFSET_2, boardOffSetX - OFFSET_2, boardOffSetY
				+ hsv_v_length + OFFSET_2, penBorder);
		// draw border
		canvas.drawLine(barOffSetX - OFFSET_2, barOffSetY - OFFSET_2, barOffSetX + barWidth + OFFSET_2, barOffSetY
				- OFFSET_2, penBorder);
		canvas.drawLine(barOffSetX - OFFSET_2, barOffSetY - OFFSET_2, barOffSetX - OFFSET_2, barOffSetY + hsv_v_length
				+ OFFSET_2, penBorder);

		penBorder.setColor(0xff646363);
		// draw border
		canvas
				.drawLine(boardOffSetX - OFFSET_1, boardOffSetY - OFFSET_1, boardOffSetX + hsv_h_length + OFFSET_1,
						boardOffSetY - OFFSET_1, penBorder);
		canvas.drawLine(boardOffSetX - OFFSET_1, boardOffSetY - OFFSET_1, boardOffSetX - OFFSET_1, boardOffSetY
				+ hsv_v_length + OFFSET_1, penBorder);
		// draw border
		canvas.drawLine(barOffSetX - OFFSET_1, barOffSetY - OFFSET_1, barOffSetX + barWidth + OFFSET_1, barOffSetY
				- OFFSET_1, penBorder);
		canvas.drawLine(barOffSetX - OFFSET_1, barOffSetY - OFFSET_1, barOffSetX - OFFSET_1, barOffSetY + hsv_v_length
				+ OFFSET_1, penBorder);

		penBorder.setColor(0xff646363);
		// draw border
		canvas.drawLine(boardOffSetX - OFFSET_1, boardOffSetY + hsv_v_length + OFFSET_1, boardOffSetX + hsv_h_length
				+ OFFSET_1, boardOffSetY + hsv_v_length + OFFSET_1, penBorder);
		canvas.drawLine(boardOffSetX + hsv_h_length + OFFSET_1, boardOffSetY - OFFSET_1, boardOffSetX + hsv_h_length
				+ OFFSET_1, boardOffSetY + hsv_v_length + OFFSET_1, penBorder);
		// draw border
		canvas.drawLine(barOffSetX + barWidth + OFFSET_1, barOffSetY - OFFSET_1, barOffSetX + barWidth + OFFSET_1,
				barOffSetY + hsv_v_length + OFFSET_1, penBorder);
		canvas.drawLine(barOffSetX - OFFSET_1, barOffSetY + hsv_v_length + OFFSET_1, barOffSetX + barWidth + OFFSET_1,
				barOffSetY + hsv_v_length + OFFSET_1, penBorder);

		penBorder.setColor(0xff4f4e4e);
		// draw border
		canvas.drawLine(boardOffSetX - OFFSET_2, boardOffSetY + hsv_v_length + OFFSET_2, boardOffSetX + hsv_h_length
				+ OFFSET_2, boardOffSetY + hsv_v_length + OFFSET_2, penBorder);
		canvas.drawLine(boardOffSetX + hsv_h_length + OFFSET_2, boardOffSetY - OFFSET_2, boardOffSetX + hsv_h_length
				+ OFFSET_2, boardOffSetY + hsv_v_length + OFFSET_2, penBorder);
		// draw border
		canvas.drawLine(barOffSetX + barWidth + OFFSET_2, barOffSetY - OFFSET_2, barOffSetX + barWidth + OFFSET_2,
				barOffSetY + hsv_v_length + OFFSET_2, penBorder);
		canvas.drawLine(barOffSetX - OFFSET_2, barOffSetY + hsv_v_length + OFFSET_2, barOffSetX + barWidth + OFFSET_2,
				barOffSetY + hsv_v_length + OFFSET_2, penBorder);

		// draw chart
		canvas.drawBitmap(bitmapBoard, boardOffSetX, boardOffSetY, pen);
		// draw circle
		canvas
				.drawCircle((circleX == 0 ? boardOffSetX : circleX), (circleY == 0 ? boardOffSetY : circleY), circleR,
						pen);
		// draw bar
		canvas.drawBitmap(bitmapBar, barOffSetX, barOffSetY, pen);
		// draw rectangle
		canvas.drawRect(barOffSetX - rectP, (rectY == 0 ? barOffSetY - rectP : rectY - rectP), barOffSetX + barWidth
				+ rectP, (rectY == 0 ? barOffSetY + 4 * density + rectP : rectY + 4 * density + rectP), penBar);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		tempX = event.getX();
		tempY = event.getY();

		// A touch in neither area changes nothing, yet the listener below is still called with the
		// unchanged color.
		if (inBorad()) {
			circleX = event.getX();
			circleY = event.getY();
			// correctX
			circleX = (circleX < boardOffSetX ? boardOffSetX : circleX);
			circleX = (circleX >= boardOffSetX + hsv_h_length ? boardOffSetX + hsv_h_length - 1 : circleX);
			// correctY
			circleY = (circleY < boardOffSetY ? boardOffSetY : circleY);
			circleY = (circleY >= boardOffSetY + hsv_v_length ? boardOffSetY + hsv_v_length - 1 : circleY);

			// Scales the clamped offset to an array index: with hsv_v_length 300 the largest
			// offset, 299, gives 299 * 101 / 300 = 100.66, truncated to 100, the last hsv_v entry;
			// hue works the same way with 361.
			int tempchoosedV = (int) (((circleY - boardOffSetY) * 101) / hsv_v_length);
			int tempchoosedH = (int) (((circleX - boardOffSetX) * 361) / hsv_h_length);
			// update the bar for the chosen hue and value
			getBarColors(hsv_v[tempchoosedV], hsv_h[tempchoosedH]);
			invalidate();

		} else if (inBar()) {

			rectY = event.getY();
			rectY = ((event.getY() < barOffSetY) ? barOffSetY : rectY);
			// The lower limit subtracts the marker's 4 dp height so the drawn rectangle stays
			// inside the bar.
			rectY = ((event.getY() > barOffSetY + hsv_v_length - 4 * density) ? barOffSetY + hsv_v_length - 4
					* density : rectY);
			// The top of the bar gives saturation 1; with hsv_v_length 300 and density 2 the
			// lowest marker position is offset 292, giving 1 - 292 / 300 ≈ 0.027, so 0 is not
			// reached.
			hsv_s = 1 - (rectY - barOffSetY) / hsv_v_length;

			invalidate();
		}
		// Fires on every touch event, each move included, so listeners get a stream of colors
		// while the finger drags.
		listener.onColorChanged(getChoosedRGB());
		return true;
	}

	/**
	 * Is the position of the point in the area of HSV chart
	 * 
	 * @return
	 */
	private boolean inBorad() {
		return ((tempX <= boardOffSetX + hsv_h_length + IN_TOLERANCE && tempX >= boardOffSetX - IN_TOLERANCE)
				&& (tempY <= hsv_v_length + boardOffSetY + IN_TOLERANCE && tempY >= boardOffSetY - IN_TOLERANCE));
	}

	/**
	 * Is the position of the point in the area of HSV bar
	 * 
	 * @return
	 */
	private boolean inBar() {
		return ((tempX <= barOffSetX + barWidth + IN_TOLERANCE && tempX >= barOffSetX - IN_TOLERANCE)
				&& (tempY <= barOffSetY + hsv_v_length + IN_TOLERANCE && tempY >= barOffSetY - IN_TOLERANCE));
	}

	/**
	 * Update the arrays of rgb colors
	 * 
	 * @param choosedV
	 * @param choosedH
	 */
	private void getBarColors(float choosedV, float choosedH) {

		// Stored so getChoosedRGB can combine them with hsv_s.
		current_H = choosedH;
		current_V = choosedV;

		for (int j = 360;j >= 0;j--) {
			float[] hsvWhite = { choosedH, (float) j / 360, choosedV };
			// Row 360 - j gets saturation j / 360, so row 0 is fully saturated and row 360 is gray
			// at the chosen value.
			rgbBar[360 - j] = Color.HSVToColor(hsvWhite);
		}

		Bitmap tempBitmap = Bitmap.createBitmap(rgbBar, 1, 361, Bitmap.Config.ARGB_8888);
		// Stretches the 1 x 361 column to the bar size without filtering, so each source row
		// becomes a hard-edged band.
		bitmapBar = Bitmap.createScaledBitmap(tempBitmap, (int) barWidth, hsv_v_length, false);

	}

	/**
	 * Update the arrays of rgb colors
	 * 
	 * @param choosedS
	 */
	private void getBoardColors(float choosedS) {

		hsv_s = choosedS;

		for (int i = 0;i != 101;i++) {
			for (int j = 0;j != 361;j++) {
				// Row i takes value hsv_v[i] and column j takes hue hsv_h[j]; the pixel goes to
				// 361 * i + j, the row-major order createBitmap expects for width 361.
				float[] hsvValues = { hsv_h[j], choosedS, hsv_v[i] };
				rgbBoard[361 * i + j] = Color.HSVToColor(hsvValues);
			}
		}

		Bitmap tempBitmap = Bitmap.createBitmap(rgbBoard, 361, 101, Bitmap.Config.ARGB_8888);
		bitmapBoard = Bitmap.createScaledBitmap(tempBitmap, hsv_h_length, hsv_v_length, false);
	}

	private int getChoosedRGB() {
		// Built fresh from the stored components on each call; before any board touch this is hue
		// 360, value 1 and the current bar saturation.
		return Color.HSVToColor(new float[] { current_H, hsv_s, current_V });
	}
}
