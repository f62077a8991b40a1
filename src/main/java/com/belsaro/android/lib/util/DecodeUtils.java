package com.belsaro.android.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belsaro.android.lib.log.Log;

import java.io.InputStream;

/**
 * Decodes images from a Uri (file or content) through the ContentResolver, reduced in size;
 * a null or unreadable Uri gives null.
 */
public class DecodeUtils
{
	private DecodeUtils() {}

	/**
	 * The image scaled down, aspect kept, to fit within maxW x maxH.
	 */
	public static Bitmap decode(Context ctx, Uri uri, int maxW, int maxH)
	{
		BitmapFactory.Options opts = bounds(ctx, uri);
		if (opts == null) return null;
		Bitmap bmp = decode(ctx, uri, BitmapUtil.sampleSize(opts.outWidth, opts.outHeight, maxW, maxH));
		if (bmp == null) return null;
		float scale = Math.min(maxW / (float) bmp.getWidth(), maxH / (float) bmp.getHeight());
		if (scale >= 1) return bmp;
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)), Math.max(1, (int) (bmp.getHeight() * scale)), true);
	}

	/**
	 * The image with each side divided by about reduction (sub-sampled, at least 1).
	 */
	public static Bitmap decode(Context ctx, Uri uri, float reduction)
	{
		return bounds(ctx, uri) == null ? null : decode(ctx, uri, Math.max(1, (int) reduction));
	}

	private static BitmapFactory.Options bounds(Context ctx, Uri uri)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		read(ctx, uri, opts);
		return opts.outWidth > 0 && opts.outHeight > 0 ? opts : null;
	}

	private static Bitmap decode(Context ctx, Uri uri, int sampleSize)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		return read(ctx, uri, opts);
	}

	private static Bitmap read(Context ctx, Uri uri, BitmapFactory.Options opts)
	{
		if (uri == null) return null;
		InputStream in = null;
		try {
			in = ctx.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			Log.printException("DecodeUtils", e);
			return null;
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}
}
