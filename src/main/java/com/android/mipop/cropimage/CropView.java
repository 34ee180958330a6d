/*
 * An ImageView that fits a bitmap inside its padding and forwards touches to an ICrop, a CropRect
 * by default. onLayout computes the fit scale and the offset of the shown image, passes them to
 * the crop, then selects the whole image. onDraw lets the crop paint over the image. onTouchEvent
 * clamps touches to the image, filters small moves and reports taps. crop() applies the selection
 * to the original bitmap.
 */
package com.android.mipop.cropimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;



public class CropView extends ImageView{
	private Bitmap  mBitmap;
	private ICrop mCrop;
	private float scale;
	private int translateX;
	private int transLateY;
	private int showHeight;
	private int tempX;
	private int showWidth;

	private int startX;
	private int tempY;
	private int startY;
	private int padding;
	private float desity;


	private long firstTouch;
	private boolean isMoved = false;
	public interface OnSingleClickListener {
		public void onSingleClick();
	}
	private OnSingleClickListener mSingleClickListener;

	public interface OnSigleLongClickListener {
		public void onSigleLongClick();
	}
	private OnSigleLongClickListener msSigleLongClickListener;
	
	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCrop = new CropRect(context);
		setDrawingCacheEnabled(true);
		DisplayMetrics m = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(m);
		desity = m.density;
		padding = (int) (15 * desity);
		setPadding(padding, padding, padding, padding);
	}
	
	/**
	 * This overload takes density-independent units and converts them with desity; the
	 * four-argument form takes pixels.
	 */
	public void setPadding(int mPadding){
		padding =(int) (mPadding * desity);
		super.setPadding(padding, padding, padding, padding);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		clearCrop();
		super.setImageBitmap(bitmap);
		mBitmap = bitmap;
	}
	
	public void setCropType(ICrop crop){
		mCrop = crop;
		mCrop.setScaleAndTranslate(scale, translateX, transLateY);
		mCrop.setViewHightandWidth(showHeight, showWidth);
		invalidate();
	}

	public void clearCrop() {
		mCrop.clear();
	}

	public Bitmap crop() {
		return mCrop.crop(mBitmap);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Scale and offsets are computed first so that the crop and changeToFull use the current
		// layout.
		computeScaleAndTraslate();
		mCrop.setViewHightandWidth(showHeight, showWidth);
		changeToFull();
	}
	
	public void setOnSingleClickListener(OnSingleClickListener l){
		mSingleClickListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCrop.draw(canvas);
	}

	private void computeScaleAndTraslate() {
		if (mBitmap == null) {
			scale = 1;
			translateX = 0;
			transLateY = 0;
		} else {
			// Fit-centre: scale is the larger bitmap-to-space ratio, in bitmap pixels per view
			// pixel. A 2000x1000 bitmap in a 1080x1920 view with padding 45 gives scale about
			// 2.02, translateX 45, transLateY 712, showWidth 990 and showHeight 496.
			float scaleX = (float) mBitmap.getWidth() / (getWidth() - padding*2);
			float scaleY = (float) mBitmap.getHeight() / (getHeight() - padding*2);
			scale = Math.max(scaleX, scaleY);
			translateX = (int) (((getWidth() - padding*2 - mBitmap.getWidth() / scale) / 2)+padding);
			transLateY = (int) (((getHeight() - padding*2 - mBitmap.getHeight() / scale) / 2)+padding);
			showWidth =getWidth() - translateX*2;
			showHeight =getHeight() - transLateY*2;
			mCrop.setScaleAndTranslate(scale, translateX, transLateY);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		tempX = (int) event.getX();
		tempY = (int) event.getY();
		// Clamps the touch to the shown image, with the right and bottom limits mirroring the
		// offsets.
		tempX = tempX > translateX ? tempX : translateX;
		tempX = tempX > getWidth() - translateX ? getWidth() - translateX : tempX;
		tempY = tempY > transLateY ? tempY : transLateY;
		tempY = tempY > getHeight() - transLateY ? getHeight() - transLateY : tempY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = tempX;
			startY = tempY;
			isMoved = false;
			firstTouch = System.currentTimeMillis();
			mCrop.touchDown(tempX, tempY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isMoved) {
				// Moves reach the crop only once the finger has gone more than 10 pixels from the
				// down point.
				isMoved = 10.0 < Math.sqrt((tempX - startX) * (tempX - startX) + (tempY - startY) * (tempY - startY));
				if(!isMoved){
					break;
				}
			}
			mCrop.touchMove(tempX, tempY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A release within 200 ms with no move is a single click, and a longer still press
			// goes to the long-click listener. touchUp runs in every case.
			if (isMoved || System.currentTimeMillis() - firstTouch > 200) {
				if(!isMoved && msSigleLongClickListener != null){
					msSigleLongClickListener.onSigleLongClick();
				}
			} else if (mSingleClickListener != null) {
				mSingleClickListener.onSingleClick();
			}
			mCrop.touchUp(tempX, tempY);
			invalidate();
			break;
		default:
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	public void changeToFull() {
		if (mCrop instanceof CropRect) {
			Point[] points = {new Point(translateX, transLateY),
								new Point(showWidth + translateX, showHeight + transLateY)};
			mCrop.setPoints(points);
			invalidate();
		}
	}
}
