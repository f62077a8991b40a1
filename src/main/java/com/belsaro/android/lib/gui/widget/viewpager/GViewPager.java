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
	 * The least fling speed, in dips per millisecond, that turns the page (ViewPager's own is 0.4).
	 */
	public void setMinVelocityForSwipe(float dipPerMs)
	{
		try {
			Field f = ViewPager.class.getDeclaredField("mMinimumVelocity");
			f.setAccessible(true);
			f.setInt(this, (int) (dipPerMs * 1000 * getResources().getDisplayMetrics().density));
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}
}
