/*
 * Keeps the image's scale and offset in one Matrix that is applied as the image matrix. fit() sets
 * the scale that fits the view, pinches scale around their focus within 1 to 4 times that scale,
 * and drags translate. Every change passes through apply(), which moves the mapped image bounds so
 * no gap shows on a side larger than the view and centres a side that is smaller.
 */
package com.belsaro.android.lib.gui.widget.imagetouch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView showing its image fitted and centred, zoomed by pinching (1x to 4x the fitted size)
 * and panned by dragging, never past the image's edges.
 */
public class ImageTouchView extends ImageView
{
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch buffer for reading the matrix; only the x scale is read, since scaling is always
	 * uniform.
	 */
	private final float[] values = new float[9];
	private float fitScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector panDetector;

	public ImageTouchView(Context context)
	{
		this(context, null);
	}

	public ImageTouchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d)
			{
				float zoom = currentScale() / fitScale;
				// Clamps the target zoom and turns it into a relative factor. Zoom 3.5 with factor
				// 1.5 asks for 5.25, which is clamped to 4, so f = 4 / 3.5, about 1.14.
				float f = Math.max(1f, Math.min(MAX_ZOOM, zoom * d.getScaleFactor())) / zoom;
				matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				matrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		// Panning is skipped during a pinch, so two-finger movement only scales.
		if (!scaleDetector.isInProgress()) panDetector.onTouchEvent(event);
		// While zoomed past fit, parents may not take the gesture, so drags pan the image; at fit
		// scale a parent such as a pager can take a swipe.
		getParent().requestDisallowInterceptTouchEvent(currentScale() > fitScale * 1.01f);
		return true;
	}

	private float currentScale()
	{
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Fits the whole image in the view, centred.
	 */
	private void fit()
	{
		Drawable d = getDrawable();
		// Also returns while the view has no size, which covers calls made from the ImageView
		// constructor before matrix is assigned. Drawables without an intrinsic width are left
		// unfitted.
		if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) return;
		fitScale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
		matrix.setScale(fitScale, fitScale);
		apply();
	}

	/**
	 * Keeps the image over the view (centred on a side where it is smaller) and shows the matrix.
	 */
	private void apply()
	{
		Drawable d = getDrawable();
		if (d == null) return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size)
	{
		// For a view 100 wide: bounds 20 to 80 are smaller and centred by 0. Bounds 10 to 210
		// leave a gap at the start and move by -10. Bounds -150 to 50 leave one at the end and
		// move by 50.
		if (end - start <= size) return (size - (end - start)) / 2 - start;
		if (start > 0) return -start;
		return end < size ? size - end : 0;
	}
}
