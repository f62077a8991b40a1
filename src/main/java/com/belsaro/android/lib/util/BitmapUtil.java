/*
 * Decodes large image files at a reduced size in two passes through DecodeUtils. The first pass
 * reads only the bounds, sampleSize picks a power-of-2 step from them, and the second pass decodes
 * with that step.
 */
package com.belsaro.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers: sampled decoding of large files.
 */
public class BitmapUtil
{
	private BitmapUtil() {}

	/**
	 * The largest power of 2 that keeps an image of width x height at least reqWidth x reqHeight.
	 */
	static int sampleSize(int width, int height, int reqWidth, int reqHeight)
	{
		// Example: for 4000x3000 down to 1000x700, step 2 gives 2000x1500 and step 4 gives
		// 1000x750, but 8 would give 500x375, so the result is 4.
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
		DecodeUtils.decode(path, opts);
		// outWidth is not positive when the bounds pass read no image.
		if (opts.outWidth <= 0) return null;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		return DecodeUtils.decode(path, opts);
	}
}
