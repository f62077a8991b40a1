/*
 * Feeds touches to a GestureDetector only while a double-tap listener is set; a single tap then
 * waits for double-tap detection to rule out a second tap before performClick(). Without that
 * listener, the view handles touches as a plain ImageView.
 */
package com.belsaro.android.lib.gui.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that tells a double tap from a single one: with an OnDoubleClickListener set, a
 * double tap goes to it and a confirmed single tap to the OnClickListener.
 */
public class GImageView extends ImageView
{
	private OnDoubleClickListener doubleClickListener;
	private final GestureDetector detector;

	public GImageView(Context context)
	{
		this(context, null);
	}

	public GImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) { return true; }

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) { return performClick(); }

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// Reached only through the detector, which is fed only while the listener is set.
				doubleClickListener.onDoubleClick(GImageView.this);
				return true;
			}
		});
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener)
	{
		doubleClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (doubleClickListener == null) return super.onTouchEvent(event);
		return detector.onTouchEvent(event);
	}
}
