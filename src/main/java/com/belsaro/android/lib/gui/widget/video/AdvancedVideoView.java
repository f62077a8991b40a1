package com.belsaro.android.lib.gui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A VideoView whose MediaController is anchored to a view of the caller's choice.
 */
public class AdvancedVideoView extends VideoView
{
	private MediaController controller;

	public AdvancedVideoView(Context context)
	{
		super(context);
	}

	public AdvancedVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Gives the video a MediaController shown over anchor.
	 */
	public void setMediaControllerAnchorView(View anchor)
	{
		controller = new MediaController(getContext());
		controller.setAnchorView(anchor);
		setMediaController(controller);
	}

	public void showMediaController()
	{
		if (controller != null) controller.show();
	}
}
