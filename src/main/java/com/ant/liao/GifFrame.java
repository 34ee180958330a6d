/*
 * Composites one GIF frame, stored as palette indices, onto a fixed 440x782 canvas over the
 * previous result held in the static lastImage, and returns the new bitmap. Since dest, lastImage
 * and gct are shared statics, getImage calls must follow display order, with each frame drawn on
 * the one before.
 */
package com.ant.liao;

import android.graphics.Bitmap;
import android.util.Log;

public class GifFrame
{
  public int delay;
  public GifFrame nextFrame = null;
  static int[] dest = new int[440*782];
  byte[] pixels;
  int ix, iy, iw, ih;
  public static Bitmap lastImage;
  public static int[] gct;
  public GifFrame(int x, int y, int w, int h, byte[] pix, int del)
  {
  	ix = x;
  	iy = y;
  	iw = w;
  	ih = h;
  	Log.d("GifView","pix.clone()");
  	pixels = pix.clone();
  	delay = del;
  }
  public Bitmap getImage() 
  {
  	int width = 440;
  	int height = 782;
  	if(lastImage != null)
  	{
  		lastImage.getPixels(dest,0,width,0,0,width,height);
  	}
	for(int i=0; i<ih; i++)
	{
		int yo = i+iy;
		if(yo < 0 || yo >= height)
			continue;
		int destoff = yo*width;
		int rowStart = destoff;
		// clip the frame row to the right edge of the image
		int end = destoff + Math.min(width,ix+iw);
		// Frame row i begins at i*iw in pixels; for example, iw=10 and i=2 read from index 20.
		int k = i*iw;
		for(destoff += ix; destoff < end; destoff++)
		{
			if(k < 0 || k >= pixels.length)
				break;
			int pixel = pixels[k++]&0xFF;
			if(destoff < rowStart || gct == null || pixel >= gct.length)
				continue;
			int c = gct[pixel];
			if(c != 0)
				dest[destoff] = c;
		}
	}
	lastImage = Bitmap.createBitmap(dest,width,height, Bitmap.Config.ARGB_4444);
	return lastImage;
  }
}
