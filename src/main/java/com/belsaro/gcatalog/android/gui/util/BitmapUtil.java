/*
 * A static helper that turns a bitmap into an oval cut-out.
 */
package com.belsaro.gcatalog.android.gui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Utility sulle bitmap degli hotspot.
 */
public class BitmapUtil {

	private BitmapUtil() {}

	/**
	 * Ritaglio tondo (ellisse inscritta) della bitmap, trasparente fuori; null se bmp e' null
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp) {
		if (bmp == null) return null;
		// ARGB_8888 gives the output an alpha channel, so the corners outside the oval can stay
		// transparent.
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque oval is drawn first as a mask, and SRC_IN then keeps bitmap pixels only where
		// the mask is. For example, a 100x60 bitmap keeps a 100 by 60 ellipse.
		canvas.drawOval(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);
		return out;
	}
}
