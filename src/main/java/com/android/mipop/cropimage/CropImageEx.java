/*
 * Shows one bitmap under a CropView and lets the user cut a rectangle, oval or free path from it.
 * onCreate takes the bitmap from the static TakePhoto.mBitmap when started with frommipop,
 * otherwise decodes the backuri content uri at a screen-limited size. It then stands landscape
 * images upright with fixBitmap and hands the result to the view with the rectangle shape
 * selected. The bottom buttons crop and save, share, or pass the crop to MainActivity through the
 * static bitmapForPaint; onPause always finishes the activity.
 */
package com.android.mipop.cropimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mipop.R;
import com.android.mipop.api.MyApplication;
import com.android.mipop.paintpad.activities.MainActivity;

import java.io.InputStream;

public class CropImageEx extends Activity {
	private CropRect mCropRect;
	private CropOval mCropOval;
	private CropPath mCropPath;

	/**
	 * Source image; fixBitmap replaces it with a rotated copy when it is wider than tall.
	 */
	private Bitmap mBitmap;

	private ImageView menu;
	private CropView cropView;

	private LinearLayout menuContent;
	private LinearLayout bottomBtns;

	private Button btnCancel;
	private Button btnSave;
	private Button btnPaint;
	private Button btnShare;

	private Button btnOval;
	private Button btnRect;
	private Button btnPath;

	private Button lastShape;

	/**
	 * Carries the cropped image to MainActivity as a static reference rather than an intent extra;
	 * it stays set until overwritten.
	 */
	public static Bitmap bitmapForPaint;

	private boolean fromMIPop = true;
	/**
	 * Chooses between the padded crop_activity_part layout and the edge-to-edge
	 * crop_activity_full, where a single tap also toggles the menus.
	 */
	private boolean full = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Should do nothing
	}

	private void fixBitmap() {
		// Landscape images are drawn a quarter turn into a new bitmap with swapped sides. Rotating
		// 90 degrees about (h/2, h/2) lands them exactly: for 400 x 300 the pivot is (150,150),
		// sending (0,0) to (300,0) and (400,300) to (0,400), filling the 300 x 400 target. The old
		// bitmap is recycled and must not be drawn afterwards.
		if (mBitmap.getWidth() > mBitmap.getHeight()) {
			Bitmap bitmap = Bitmap.createBitmap(mBitmap.getHeight(),
					mBitmap.getWidth(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Matrix matrix = new Matrix();
			matrix.postRotate(90, mBitmap.getHeight() / 2, mBitmap.getHeight() / 2);
			canvas.drawBitmap(mBitmap, matrix, null);
			mBitmap.recycle();
			mBitmap = bitmap;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras count as not started with frommipop, so the uri branch runs.
		fromMIPop = getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean("frommipop", false);

		try {
			if (fromMIPop) {
				mBitmap = TakePhoto.mBitmap;
		     } else {
				if (getIntent().getExtras() != null&&(getIntent().getExtras().get("backuri")!=null)) {
					try {

						int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
						int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The first pass reads only outWidth and outHeight; the stream is reopened
						// for the real decode because this one has been consumed.
						opts.inJustDecodeBounds = true;
						Uri uri = (Uri) (getIntent().getExtras().get("backuri"));
						ContentResolver resolver = getContentResolver();
						opts.inDensity = getResources().getDisplayMetrics().densityDpi;
						InputStream in = resolver.openInputStream(uri);
						BitmapFactory.decodeStream(in,null, opts);
						in.close();

						int imageWidth = opts.outWidth;
						int imageHeight = opts.outHeight;
						// Only images larger than the screen are shrunk. A landscape image is
						// measured against the swapped screen sides because fixBitmap will stand
						// it upright: on a 1080 x 1920 screen a 4000 x 3000 image gets
						// max(4000/1920, 3000/1080) = max(2, 2) = 2.
						if(imageWidth > screenWidth || imageHeight > screenHeight){
							if(imageWidth > imageHeight){ 
								opts.inSampleSize = Math.max(imageWidth/screenHeight, imageHeight/screenWidth);
							 }else{
								opts.inSampleSize = Math.max(imageWidth/screenWidth, imageHeight/screenHeight);
							}
							opts.inJustDecodeBounds = false;
							in = resolver.openInputStream(uri);
							mBitmap = BitmapFactory.decodeStream(in,null, opts);
						}else{
							opts.inJustDecodeBounds = false;
							in = resolver.openInputStream(uri);
							mBitmap = BitmapFactory.decodeStream(in,null, opts);
						}
						in.close();
						if (mBitmap == null) {
							throw new IllegalArgumentException("no picture at " + uri);
						}
					} catch (Exception e) {
						Log.d("csx", e.toString());
						// Any decode failure, including content that is no picture, falls back to a
						// blank 100 x 100 bitmap so the screen still opens.
						mBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
					}

				} else {
					Log.d("csx", "nouri?");
					// With neither flag nor uri, a capture is started here and its static bitmap
					// read right after start returns.
					TakePhoto tp = new TakePhoto(this);
					tp.start();
					mBitmap = TakePhoto.mBitmap;
				}
			}
		} catch (Exception e) {
			Log.d("csx", e.toString());
		}
		if(!full){
			setContentView(R.layout.crop_activity_part);
		}else{
			setContentView(R.layout.crop_activity_full);
		}
		mCropRect = new CropRect(this);
		mCropOval = new CropOval(this);
		mCropPath = new CropPath(this);

		cropView = (CropView) findViewById(R.id.clipPathView1);
		if(!full){
		cropView.setPadding(12);
		}else{
			cropView.setPadding(0);
		}
		// Must run before setImageBitmap so the view receives the upright bitmap.
		fixBitmap();
		cropView.setImageBitmap(mBitmap);
		cropView.setCropType(mCropRect);

		menu = (ImageView) findViewById(R.id.image_menu);

		menu.setOnClickListener(menuClickListener);
		menuContent = (LinearLayout) findViewById(R.id.menu_content);
		bottomBtns = (LinearLayout) findViewById(R.id.bottom_btns);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnPaint = (Button) findViewById(R.id.btn_paint);
		btnShare = (Button) findViewById(R.id.btn_share);
		btnRect = (Button) findViewById(R.id.btn_crop_rect);
		btnOval = (Button) findViewById(R.id.btn_crop_oval);
		btnPath = (Button) findViewById(R.id.btn_crop_path);

		// The selected shape button is also disabled, so tapping the current shape does nothing.
		lastShape = btnRect;
		lastShape.setSelected(true);
		lastShape.setEnabled(false);

		btnCancel.setOnClickListener(bottomButtOnClickListener);
		btnSave.setOnClickListener(bottomButtOnClickListener);
		btnPaint.setOnClickListener(bottomButtOnClickListener);
		btnShare.setOnClickListener(bottomButtOnClickListener);
		btnRect.setOnClickListener(shapeButtonClickListener);
		btnOval.setOnClickListener(shapeButtonClickListener);
		btnPath.setOnClickListener(shapeButtonClickListener);
		if(full){
			cropView.setOnSingleClickListener(new CropView.OnSingleClickListener() {
				
				@Override
				public void onSingleClick() {
					if(menuContent.getVisibility()==View.VISIBLE){
						menuContent.setVisibility(View.GONE);
						bottomBtns.setVisibility(View.GONE);
					}else{
						menuContent.setVisibility(View.VISIBLE);
						bottomBtns.setVisibility(View.VISIBLE);
					}	
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		cropView.postInvalidate();
	}


	private void onShareClicked() {
		TakePhoto tp = new TakePhoto(this);
		tp.Share(this, cropView.crop());
	}

	private void onSaveClicked() {
		TakePhoto tp = new TakePhoto(this);
		tp.Save(this, cropView.crop());
	}

	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (menuContent.getVisibility() == View.GONE) {
				menuContent.setVisibility(View.VISIBLE);
			} else {
				menuContent.setVisibility(View.GONE);
			}
		}
	};

	View.OnClickListener bottomButtOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_save:
				onSaveClicked();
				break;
			case R.id.btn_paint:
				// The crop is taken before finish so the static reference already holds it when
				// MainActivity starts.
				bitmapForPaint = cropView.crop();
				Intent intent = new Intent();
				intent.setClass(CropImageEx.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_share:
				onShareClicked();
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener shapeButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The previous button is re-enabled before the new one is disabled; rectangle and oval
			// also call changeToFull, while the path shape skips it.
			lastShape.setSelected(false);
			lastShape.setEnabled(true);
			lastShape = (Button) v;
			lastShape.setSelected(true);
			lastShape.setEnabled(false);
			switch (v.getId()) {
			case R.id.btn_crop_rect:
				cropView.setCropType(mCropRect);
				cropView.changeToFull();
				break;
			case R.id.btn_crop_oval:
				cropView.setCropType(mCropOval);
				cropView.changeToFull();
				break;
			case R.id.btn_crop_path:
				cropView.setCropType(mCropPath);
				break;
			default:
				break;
			}

			cropView.postInvalidate();
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// The preference flag marks the first time this screen is left; the reminder dialog shows
		// only then, and the flag is stored with apply.
		Context context=getApplicationContext();
		//弹出smartRemindTip
		boolean firstIn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screen_shot_first_in", false);
		Log.d("mipopdev", " firstIn="+firstIn);
		if(!firstIn){			
			MyApplication.getInstance().showSmartRemindDialog(3); 
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit(); // 获取编辑器
			editor.putBoolean("screen_shot_first_in", true); // 存入boolean类型的数据
			editor.apply();
		}
		// Finishing here means leaving the screen by any route ends the activity.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the full_fcreen_shot_clicked flag every time the screen is destroyed.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit(); // 获取编辑器
		editor.putBoolean("full_fcreen_shot_clicked", false); // 存入boolean类型的数据
		editor.apply();
	}
	
	
}
