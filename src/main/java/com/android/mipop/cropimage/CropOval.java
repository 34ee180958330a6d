/*
 * Oval crop built on the rectangle crop, treating the selection box as the bounding box of an
 * ellipse. draw shows the cover with an elliptical hole, the oval outline and four edge handles.
 * crop copies the box out of the source bitmap, makes pixels outside the ellipse transparent, then
 * drops the selection.
 */
package com.android.mipop.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.FloatMath;

public class CropOval extends CropRect {
		
	public CropOval(Context context) {
		super(context);	
		clearPaint=new Paint();
		// SRC replaces destination pixels, so redrawing the cover in getCropPart wipes the
		// previous frame's hole.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
	@Override
	public Bitmap crop(Bitmap bitmap) {
		int top,left,width,height;
		Bitmap result;
		if(clipRect==null||clipRect.width()==0||clipRect.height()==0){
			result=bitmap;
		}else{
		   // Maps view coordinates to bitmap coordinates: subtract the translation, clamp at 0,
		   // multiply by scale, then trim width and height to the bitmap's edges.
		   left=clipRect.left;
		   top=clipRect.top;
		   width=clipRect.width();
		   height=clipRect.height();	
		   if(translateX!=0){
			   left-=translateX;
			   if(left<=0){
				   left=0;
			   }
		   }
		   if(translateY!=0){
			   top-=translateY;
			   if(top<=0){
				   top=0;
			   }
		   }
		   
		   if(scale!=1){
			   left=(int)(left*scale);
			   top=(int)(top*scale);
			   width=(int)(width*scale);
			   height=(int)(height*scale);
		   }
		   if(width+left>bitmap.getWidth()){
			   width=bitmap.getWidth()-left;
		   }
		   if(height+top>bitmap.getHeight()){
			   height=bitmap.getHeight()-top;
		   }
		   int[] pixels=new int[width*height];
		   Bitmap temp=Bitmap.createBitmap(bitmap,left , top, width, height);
		   
		   int temWidth=temp.getWidth();
		   temp.getPixels(pixels, 0, temWidth, 0, 0, width, height);
		   // Each upper-half row loses outsideCount pixels at both ends, mirrored onto the matching
		   // lower row. For a 10 x 6 box with centre (5,3), row 0 gives outsideCount 5 and is fully
		   // cleared, row 1 gives round(5 - sqrt(5/9*25)) = round(1.27) = 1, row 2 gives 0. The
		   // value 0xffffff has zero alpha, so cleared pixels are transparent.
		   for(int i=0;i!=height/2;i++){
			   //number of pixels outside the ellipse on row i: w/2-sqrt((1-(i-h/2)^2/(h/2)^2)*(w/2)^2)
			   float centerX=width/2.0f;
			   float centery=height/2.0f;
			   int outsideCount=Math.round(centerX-FloatMath.sqrt((1-(i-centery)*(i-centery)/(centery*centery))*centerX*centerX));
			   for(int j=0;j!=outsideCount;j++){
				   pixels[i*width+j]=0xffffff;
				   pixels[(i+1)*width-1-j]=0xffffff;
				   pixels[(height-i-1)*width+j]=0xffffff;
				   pixels[(height-i)*width-1-j]=0xffffff;
			   }
		   }
		   // Dropping the selection makes draw show the full cover after cropping.
		   clipRect = null;
		   result=Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		}
		return result;
	}
	/**
	 * draw the cover with the oval part cut out
	 */
	@Override
	public void draw(Canvas canvas) {
		if(clipRect!=null){
			// A zero-size box dims the whole view instead of drawing a degenerate oval.
			if(clipRect.width()==0||clipRect.height()==0){
				canvas.drawBitmap(cover, srcrRect, rectFull, coverPaint);	
			}else{
			   canvas.drawBitmap(getCropPart(), translateX, translateY, coverPaint);
			   canvas.drawOval(new RectF(clipRect), boraderPaint);
			   canvas.drawBitmap(Icon, iconPositions[0].x, iconPositions[0].y, boraderPaint);
			   canvas.drawBitmap(Icon, iconPositions[1].x, iconPositions[1].y, boraderPaint);
			   canvas.drawBitmap(Icon, iconPositions[2].x, iconPositions[2].y, boraderPaint);
			   canvas.drawBitmap(Icon, iconPositions[3].x, iconPositions[3].y, boraderPaint);
			}
		}else{
			canvas.drawBitmap(cover, srcrRect, rectFull, coverPaint);
		}
	}
	
	private Canvas mCanvas;
	private Bitmap mCover;
	private boolean initaled=false;
	private Paint clearPaint;
	/**
	 * The mask layer is sized from vWidth and vHeight on the first call and reused afterwards; it
	 * is drawn at the translate offset, so the oval is shifted back into its local coordinates.
	 */
	private Bitmap getCropPart(){
		if(!initaled){
			mCover=Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_8888);
			mCanvas=new Canvas(mCover);
			initaled=true;
		}
		//just use this canvas to get the cropped part
		mCanvas.drawBitmap(cover, srcrRect, new RectF(0, 0, vWidth, vHeight), clearPaint);
			RectF mrf=new RectF(clipRect);
			mrf.offset(-translateX, -translateY);
			mCanvas.drawOval(mrf, clipPaint);
		return mCover;
	}
	
}
