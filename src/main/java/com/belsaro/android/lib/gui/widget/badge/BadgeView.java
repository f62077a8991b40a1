/*
 * Styles a TextView as a rounded badge and adds it to the overlay of the target's parent. No
 * layout pass reaches the overlay, so place() sizes and positions the badge by hand. It re-places
 * itself when shown, when its text changes and whenever the target is laid out again.
 */
package com.belsaro.android.lib.gui.widget.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small red count drawn over the top right corner of a target view (in the overlay of the
 * target's parent, so the layout is not touched); hidden until show().
 */
public class BadgeView extends TextView implements View.OnLayoutChangeListener
{
	private final View target;

	public BadgeView(Context context, View target)
	{
		super(context);
		this.target = target;
		float dp = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(10 * dp);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setPadding((int) (6 * dp), 0, (int) (6 * dp), 0);
		setMinWidth((int) (20 * dp));
		setVisibility(View.GONE);
		// The target must already be attached to a ViewGroup parent when the badge is built.
		ViewGroup parent = (ViewGroup) target.getParent();
		// a parent without background skips draw() in software rendering, and with it its overlay
		parent.setWillNotDraw(false);
		parent.getOverlay().add(this);
		// Layout changes of the target, such as a move or resize, re-run place() so the badge
		// follows it.
		target.addOnLayoutChangeListener(this);
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
		place();
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text, type);
		// TextView's constructor sets the text before target is assigned, hence the null check.
		if (target != null) place();
	}

	@Override
	public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob)
	{
		place();
	}

	/**
	 * Lays the badge out inside the target's top right corner (overlay views get no layout pass).
	 */
	private void place()
	{
		measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int right = target.getRight();
		// The target's edges are in the parent's coordinates, which the overlay shares. With right
		// 300, top 40 and a 60 by 30 badge, the badge is laid out at 240,40 to 300,70.
		layout(right - w, target.getTop(), right, target.getTop() + h);
		invalidate();
	}
}
