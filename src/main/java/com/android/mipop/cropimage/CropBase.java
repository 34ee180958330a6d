/*
 * Base for crop overlays: it keeps the selection clipRect in view coordinates, already offset by
 * translateX and translateY, and dims everything outside it. Subclasses set clipRect and then call
 * computCoverAndIconP, which rebuilds the dimming bands and handle positions that draw uses.
 * setScaleAndTranslate should run before setViewHightandWidth, since rectFull is built from the
 * translate values at that moment. With no selection the whole view is dimmed.
 */
package com.android.mipop.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.android.mipop.R;

public abstract  class CropBase implements ICrop {
	
	/**
	 * Four bands around the selection, rebuilt by computCoverAndIconP; they only make sense once
	 * clipRect is set.
	 */
	protected Rect[] covers;
	protected Point[] iconPositions;
	protected Rect srcrRect;
	protected Paint pen;
	protected Bitmap Icon;	//contorls icon
	protected int IconWidth;
	protected Context mContext;
	protected int eventType;	//control the event;
	protected Rect clipRect;
	protected Paint coverPaint;
	protected Paint boraderPaint;
	protected Paint clipPaint;
	protected Bitmap cover;	//just use as a bitmap can draw semitransparent rectangle
	protected int vHeight, vWidth;	//Host view's size
	/**
	 * Offset of the image inside the host view; every stored rectangle already includes it.
	 */
	protected int translateX, translateY;
	protected Rect rectFull;
	protected float scale;
	
	public CropBase(Context context){
		mContext=context;
		covers=new Rect[4];
		iconPositions=new Point[4];
		for(int i=0;i!=4;i++){
			covers[i]=new Rect();
			iconPositions[i]=new Point();
		}
		// Covers the single pixel of the cover bitmap, so each drawBitmap call stretches that one
		// pixel over its destination rectangle.
		srcrRect=new Rect(0,0,1,1);
		rectFull=new Rect();
		
		Icon=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.crop_point);
		//adjust icon' size slightly
		Icon=Bitmap.createScaledBitmap(Icon, 2*Icon.getWidth()/3, 2*Icon.getWidth()/3, true);
		// Both sides come from the width, so the handle is square: a 60 px wide resource becomes
		// 40 x 40 and IconWidth is 40.
		IconWidth=Icon.getWidth();
		
		cover=Bitmap.createBitmap(new int[]{0xE0000000}, 1, 1, Bitmap.Config.ARGB_8888);
		coverPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		coverPaint.setColor(Color.DKGRAY);
		coverPaint.setAlpha(0x96);
		boraderPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		//draw the bordering lines for crop rectangle
		boraderPaint.setStrokeWidth(3);
		boraderPaint.setColor(0xffa6a6a6);
		boraderPaint.setStyle(Paint.Style.STROKE);
		
		// CLEAR mode punches fully transparent holes into a cover layer drawn by subclasses.
		clipPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		//make part of cover transparent
		clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clipPaint.setStyle(Paint.Style.FILL);
		pen=new Paint();
	}

	@Override
	public void clear() {
		// With the selection dropped, draw dims the whole view again.
		clipRect=null;
		
	}
	
	@Override
	public void draw(Canvas canvas) {
			//first draw the semitransparent rect
			if(clipRect!=null){
				//just draw four covers if you want to save overdraw time
				canvas.drawBitmap(cover, srcrRect, covers[0], coverPaint);
				canvas.drawBitmap(cover, srcrRect, covers[1], coverPaint);
				canvas.drawBitmap(cover, srcrRect, covers[2], coverPaint);
				canvas.drawBitmap(cover, srcrRect, covers[3], coverPaint);
			}else{
				canvas.drawBitmap(cover, srcrRect, rectFull, coverPaint);
			}
	}

	@Override
	public void setScaleAndTranslate(float mScale, int mTranslatX,
			int mTranslateY) {
		this.scale=mScale;
		this.translateX=mTranslatX;
		this.translateY=mTranslateY;
	}

	@Override
	public void setViewHightandWidth(int h, int w) {
		this.vHeight=h;
		this.vWidth=w;
		rectFull.set(translateX, translateY, translateX+w, translateY+h);
	}
	
	//update the four convers' size and controls icon's position
		protected void computCoverAndIconP(){
			// Handles sit centred on the midpoints of the four edges. For bands, a 100 x 200 view
			// at translate (10,20) with clip (30,50,80,120) gives top (10,20,110,50), left
			// (10,50,30,220), bottom (30,120,80,220) and right (80,50,110,220), together covering
			// the view minus the clip.
			iconPositions[0].set(clipRect.left-IconWidth/2, clipRect.centerY()-IconWidth/2);
			iconPositions[1].set(clipRect.centerX()-IconWidth/2, clipRect.top-IconWidth/2);
			iconPositions[2].set(clipRect.right-IconWidth/2, clipRect.centerY()-IconWidth/2);
			iconPositions[3].set(clipRect.centerX()-IconWidth/2, clipRect.bottom-IconWidth/2);
			//upper cover
			covers[0].set(translateX, translateY, vWidth+translateX, clipRect.top);
			//left
			covers[1].set(translateX, clipRect.top, clipRect.left, vHeight+translateY);
			//bottom
			covers[2].set(clipRect.left, clipRect.bottom, clipRect.right, vHeight+translateY);
			//right
			covers[3].set(clipRect.right, clipRect.top, vWidth+translateX, vHeight+translateY);
		}
	
}
