package com.belsaro.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Bitmap helpers: sampled decoding of large files and the oval crop of round hotspots.
 */
public class BitmapUtil
{
	private BitmapUtil() {}

	/**
	 * The largest power of 2 that keeps an image of width x height at least reqWidth x reqHeight.
	 */
	static int sampleSize(int width, int height, int reqWidth, int reqHeight)
	{
		int sample = 1;
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) sample *= 2;
		return sample;
	}

	/**
	 * Decodes the file at path sub-sampled so it stays at least reqWidth x reqHeight; null if unreadable.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0) return null;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * A copy of the bitmap cut to the oval inscribed in it (transparent outside); null gives null.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp)
	{
		if (bmp == null) return null;
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);
		return out;
	}
}
