package com.android.mipop.cropimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * The contract CropView drives: touch callbacks in view coordinates, drawing, resetting or seeding
 * the selection, and crop, which applies the selection to a bitmap using the given scale and
 * offset.
 */
public interface ICrop {
	public void touchDown(int x,int y);
	
	public void touchMove(int x,int y);
	
	public void touchUp(int x,int y);
	
	public  Bitmap crop(Bitmap b);
	
	public void draw(Canvas canvas);
	
	public void clear();

	public void setPoints(Point[] points);
	
	public void setScaleAndTranslate(float scale,int translateX,int translateY);
	
	public void setViewHightandWidth(int viewHeight,int viewWidth);
}
