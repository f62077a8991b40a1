/*
 * Builds fade and slide animations through one setup step that sets duration, start delay and
 * listener. The fadeIn and fadeOut helpers start them on a view with a fixed 500 ms length. An
 * animation only changes how a view is drawn, so visibility is set before a fade-in and left to
 * the listener after a fade-out.
 */
package com.belsaro.android.lib.gui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Ready-made fade and slide animations.
 */
public class AnimationFactory
{
	private static final int FADE_DURATION = 500;

	private AnimationFactory() {}

	/**
	 * Makes the view visible, fading it in.
	 */
	public static void fadeIn(View view)
	{
		// Made visible first, or a hidden view would not draw the fade at all.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(fadeInAnimation(FADE_DURATION, 0));
	}

	/**
	 * Fades the view out; the listener (may be null) hears the end, where callers hide the view.
	 */
	public static void fadeOut(View view, Animation.AnimationListener listener)
	{
		// An animation does not keep its end state by default, so unless the listener hides the
		// view it shows fully again when the fade ends.
		Animation anim = fadeOutAnimation(FADE_DURATION, 0);
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}

	public static Animation fadeInAnimation(int durationMs, int delayMs)
	{
		return setup(new AlphaAnimation(0f, 1f), durationMs, delayMs, null);
	}

	public static Animation fadeOutAnimation(int durationMs, int delayMs)
	{
		return setup(new AlphaAnimation(1f, 0f), durationMs, delayMs, null);
	}

	/**
	 * Slides the view in from below its own bottom edge.
	 */
	public static Animation inFromBottomAnimation(int durationMs, Animation.AnimationListener listener)
	{
		return setup(slide(1f, 0f), durationMs, 0, listener);
	}

	/**
	 * Slides the view out below its own bottom edge.
	 */
	public static Animation outToBottomAnimation(int durationMs, Animation.AnimationListener listener)
	{
		return setup(slide(0f, 1f), durationMs, 0, listener);
	}

	private static Animation slide(float fromY, float toY)
	{
		// Y values are fractions of the view's own height: 1f is one full height below its place
		// and 0f is its laid-out position. X stays put.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
	}

	private static Animation setup(Animation anim, int durationMs, int delayMs, Animation.AnimationListener listener)
	{
		anim.setDuration(durationMs);
		anim.setStartOffset(delayMs);
		anim.setAnimationListener(listener);
		return anim;
	}
}
