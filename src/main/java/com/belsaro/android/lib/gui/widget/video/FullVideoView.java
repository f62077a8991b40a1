/*
 * Fills its frame: onMeasure ignores the video's size and takes whatever the measure specs allow,
 * so the picture may be stretched.
 */
package com.belsaro.android.lib.gui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the whole space its frame gives it instead of the video's aspect.
 */
public class FullVideoView extends VideoView
{
	public FullVideoView(Context context)
	{
		super(context);
	}

	public FullVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// With a default of 0, an EXACTLY or AT_MOST spec gives its full size and an UNSPECIFIED
		// spec gives 0.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
