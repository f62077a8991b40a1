/*
 * A ViewPager whose minimum fling speed for turning the page can be set. The value is written by
 * reflection into ViewPager's private mMinimumVelocity field.
 */
package com.belsaro.android.lib.gui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.belsaro.android.lib.log.Log;

import java.lang.reflect.Field;

/**
 * A ViewPager whose fling speed needed to turn the page can be set.
 */
public class GViewPager extends ViewPager
{
	public GViewPager(Context context)
	{
		super(context);
	}

	public GViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The least fling speed, in dips per second, that turns the page after a drag shorter than half
	 * a page (ViewPager's own is 400).
	 */
	public void setMinVelocityForSwipe(float dipPerSecond)
	{
		try {
			Field f = ViewPager.class.getDeclaredField("mMinimumVelocity");
			f.setAccessible(true);
			// The field is treated as pixels per second, so dips are multiplied by density; for
			// example, 200 dips/s at density 2 gives 400.
			f.setInt(this, (int) (dipPerSecond * getResources().getDisplayMetrics().density));
		} catch (Exception e) {
			// If the field can't be found or written, the error is only logged and the pager keeps
			// its own speed.
			Log.printException(this, e);
		}
	}
}
