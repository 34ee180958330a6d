/*
 * Screen capture and picture output. start captures the whole screen into the static mBitmap with
 * the platform's screencap command, as a system app may; Save stores a picture in the public
 * Pictures/Screenshots folder and Share hands one to another app.
 */
package com.android.mipop.cropimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.android.mipop.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TakePhoto {
	/**
	 * The last capture; start sets it before it returns.
	 */
	public static Bitmap mBitmap;

	private Context mContext;

	public TakePhoto(Context context) {
		mContext = context;
	}

	public void start() {
		File file = new File(mContext.getCacheDir(), "screencap.png");
		try {
			Process process = Runtime.getRuntime().exec(
					new String[] { "screencap", "-p", file.getPath() });
			process.waitFor();
			mBitmap = BitmapFactory.decodeFile(file.getPath());
		} catch (IOException | InterruptedException e) {
			AppLog.e(this, "screencap failed: " + e);
		}
	}

	public void Save(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Screenshots");
		File file = new File(dir, "Screenshot_" + new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date()) + ".png");
		if (writePng(bitmap, file)) {
			MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
			Toast.makeText(context, file.getPath(), Toast.LENGTH_SHORT).show();
		}
	}

	public void Share(Context context, Bitmap bitmap) {
		File file = new File(context.getExternalCacheDir(), "share.png");
		if (writePng(bitmap, file)) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/png");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			Intent chooser = Intent.createChooser(send, null);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		}
	}

	private boolean writePng(Bitmap bitmap, File file) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			AppLog.e(this, "cannot write " + file + ": " + e);
			return false;
		}
	}
}
