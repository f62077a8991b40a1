/*
 * Scales and shifts how the children are drawn and maps touches back, so the children never see
 * the zoom. The state is zoom (1 to 4) plus (left, top), the content point at the view's top-left
 * corner. zoomAt and onScroll change it, changed() clamps it and notifies the listener,
 * dispatchDraw applies it to the canvas and dispatchTouchEvent applies the inverse to events. A
 * pinch, or a drag while zoomed, is taken by this view, and the children get a cancel. A double
 * tap animates between 1x and 2.5x.
 */
package com.belsaro.android.lib.gui.widget.zoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * A FrameLayout that zooms (pinch, 1x to 4x) and pans (drag while zoomed) its content; touches
 * reach the children in their own unzoomed coordinates. While zoomed a mini map can show which
 * part of the content is on screen.
 */
public class ZoomView extends FrameLayout
{
	/**
	 * GONE never draws the mini map; ON_ZOOM draws it only while zoom is above 1.
	 */
	public enum MiniMapType { GONE, ON_ZOOM }

	/**
	 * Hears zoom and pan changes; coordinates are the content's own (unzoomed) ones.
	 */
	public interface ZoomViewListener
	{
		void onZoom(float zoom, float zoomx, float zoomy);

		/**
		 * left and top are the content point at the view's top-left corner; width is the view's
		 * width in pixels.
		 */
		void onMove(float left, float top, int width, float zoom);
	}

	private static final float MAX_ZOOM = 4f;
	private static final float AUTO_ZOOM = 2.5f;

	/**
	 * zoom stays within [1, MAX_ZOOM]; left and top are content coordinates that changed() keeps
	 * between 0 and the view size minus the visible size.
	 */
	private float zoom = 1f;
	private float left = 0f;
	private float top = 0f;
	/**
	 * The last ACTION_DOWN point in view coordinates, used as the focus of toggleAutoZoom.
	 */
	private float lastX, lastY;
	/**
	 * Set by onScroll once a drag moves the zoomed content, and cleared on each ACTION_DOWN.
	 */
	private boolean panning;
	private boolean autoZoomOnDoubleTap = true;
	private MiniMapType miniMapType = MiniMapType.ON_ZOOM;
	private int miniMapColor = Color.BLACK;
	private String miniMapCaption;
	private final Paint captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ZoomViewListener listener;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ZoomView(Context context)
	{
		this(context, null);
	}

	public ZoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		captionPaint.setColor(Color.WHITE);
		captionPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d)
			{
				// getScaleFactor is relative to the previous event, so multiplying makes the zoom
				// cumulative while the pinch focus stays fixed on screen.
				zoomAt(zoom * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				// At 1x a drag is not claimed and panning stays false, so the events go on to the
				// children.
				if (zoom <= 1f) return false;
				panning = true;
				// dx and dy are screen pixels, positive when the finger moves left or up; dividing
				// by zoom turns them into content units. For example, 40 px at 2x moves the window
				// 20 content px.
				left += dx / zoom;
				top += dy / zoom;
				changed();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (autoZoomOnDoubleTap) toggleAutoZoom();
				return autoZoomOnDoubleTap;
			}
		});
	}

	public void setAutoZoomOnDoubleTap(boolean enabled) { autoZoomOnDoubleTap = enabled; }

	public void setMiniMapEnabled(MiniMapType type)
	{
		miniMapType = type;
		invalidate();
	}

	public void setMiniMapColor(int color) { miniMapColor = color; }

	public void setMiniMapCaption(String caption) { miniMapCaption = caption; }

	public void setMiniMapCaptionColor(int color) { captionPaint.setColor(color); }

	/**
	 * Caption text size in scaled pixels (sp).
	 */
	public void setMiniMapCaptionSize(float size)
	{
		captionPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListner(ZoomViewListener listener) { this.listener = listener; }

	/**
	 * Zooms out to 1x if zoomed, else in to 2.5x around the last touched point, animated.
	 */
	public void toggleAutoZoom()
	{
		// Any zoom up to 1.01 counts as unzoomed, so a zoom barely above 1 animates in to 2.5x
		// rather than out.
		ValueAnimator anim = ValueAnimator.ofFloat(zoom, zoom > 1.01f ? 1f : AUTO_ZOOM);
		anim.setDuration(300);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a)
			{
				// Every frame zooms around the same down point, so that point stays still
				// throughout the animation.
				zoomAt((Float) a.getAnimatedValue(), lastX, lastY);
			}
		});
		anim.start();
	}

	/**
	 * Sets the zoom keeping the content point under (x, y) of this view where it is.
	 */
	private void zoomAt(float newZoom, float x, float y)
	{
		newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
		// Keeps the content point under x fixed: it is left + x/zoom before and left' + x/newZoom
		// after. For example, with x=100, left 0 and zoom going from 1 to 2, left becomes 50, and
		// 50 + 100/2 = 100 as before.
		left += x / zoom - x / newZoom;
		top += y / zoom - y / newZoom;
		zoom = newZoom;
		// changed() may clamp left and top again, so near the edges the focus point can shift.
		changed();
		// zoomx and zoomy are the content point at the centre of the view.
		if (listener != null) listener.onZoom(zoom, left + getWidth() / (2 * zoom), top + getHeight() / (2 * zoom));
	}

	/**
	 * Keeps the shown window inside the content, redraws and reports the move.
	 */
	private void changed()
	{
		// The visible content width is getWidth()/zoom, so left ranges from 0 to width minus
		// width/zoom; width 800 at 2x gives 0 to 400. At 1x both bounds are 0.
		left = Math.max(0f, Math.min(left, getWidth() - getWidth() / zoom));
		top = Math.max(0f, Math.min(top, getHeight() - getHeight() / zoom));
		invalidate();
		if (listener != null) listener.onMove(left, top, getWidth(), zoom);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
			panning = false;
			// While zoomed the drags are ours, not a pager's.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
		}
		// A gesture that was already ours is swallowed whole. One that becomes ours during this
		// event sends the children a single cancel. Anything else is passed on, mapped into
		// content coordinates.
		boolean wasOurs = panning || scaleDetector.isInProgress();
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		boolean ours = panning || scaleDetector.isInProgress();
		if (ours && wasOurs) return true;
		// A copy is altered and recycled after dispatch, so the caller's ev stays untouched.
		MotionEvent e = MotionEvent.obtain(ev);
		if (ours) e.setAction(MotionEvent.ACTION_CANCEL);
		Matrix toContent = new Matrix();
		// Inverse of the drawing transform: a view point p maps to p/zoom + (left, top). For
		// example, a tap at (200, 100) at 2x with left 50 and top 0 reaches the children at (150,
		// 50).
		toContent.setScale(1 / zoom, 1 / zoom);
		toContent.postTranslate(left, top);
		e.transform(toContent);
		super.dispatchTouchEvent(e);
		e.recycle();
		// Always true, so this view keeps receiving the rest of each gesture even when no child
		// takes it.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		canvas.save();
		// Scaling then translating draws content point c at (c - left) * zoom, the inverse of the
		// touch mapping.
		canvas.scale(zoom, zoom);
		canvas.translate(-left, -top);
		super.dispatchDraw(canvas);
		canvas.restore();
		// The mini map is drawn after restore, in unzoomed view pixels, on top of the children.
		if (miniMapType == MiniMapType.GONE || zoom <= 1f) return;
		float margin = 8 * getResources().getDisplayMetrics().density;
		// The mini map is the view at a quarter size. The white frame is the visible window scaled
		// by the same quarter, because content and view have the same size at 1x.
		float w = getWidth() / 4f, h = getHeight() / 4f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(miniMapColor);
		paint.setAlpha(120);
		canvas.drawRect(margin, margin, margin + w, margin + h, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawRect(margin + left / 4, margin + top / 4, margin + (left + getWidth() / zoom) / 4, margin + (top + getHeight() / zoom) / 4, paint);
		// The caption's baseline sits one text size below the bottom edge of the map.
		if (miniMapCaption != null) canvas.drawText(miniMapCaption, margin, margin + h + captionPaint.getTextSize(), captionPaint);
	}
}
