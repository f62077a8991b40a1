/*
 * Builds a vertical list of text rows inside a PopupWindow, one row per added ActionItem. Each row
 * reports its position and action id, then dismisses the popup. The show methods set the popup
 * width and either drop it below an anchor or place it at the activity's top right. setRootView
 * swaps the whole content, after which added items are no longer displayed.
 */
package com.belsaro.android.lib.gui.widget.quickaction;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu of ActionItems (or of any root view set by a subclass) shown under an anchor view,
 * or at the top right of the activity when there is no anchor. A tap on an item reports it and
 * closes the menu.
 */
public class QuickAction extends PopupWindow
{
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout itemsLayout;
	private OnActionItemClickListener listener;

	public QuickAction(Context context)
	{
		super(context);
		this.context = context;
		float dp = dp(1);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.argb(240, 40, 40, 40));
		bg.setCornerRadius(6 * dp);
		itemsLayout.setBackgroundDrawable(bg);
		itemsLayout.setPadding(0, (int) (4 * dp), 0, (int) (4 * dp));
		setContentView(itemsLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent window background lets the rounded list background show through; with
		// focus and outside touches on, a tap outside closes the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private float dp(float value)
	{
		return value * context.getResources().getDisplayMetrics().density;
	}

	public void addActionItem(ActionItem item)
	{
		// The position is the row count before adding, so the first item reports 0 and the second
		// reports 1.
		final int pos = itemsLayout.getChildCount();
		final int actionId = item.getActionId();
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(Color.WHITE);
		row.setTextSize(16);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setCompoundDrawablePadding((int) dp(8));
		row.setMinHeight((int) dp(48));
		row.setPadding((int) dp(12), 0, (int) dp(16), 0);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The listener is read at tap time, so it may be set after items are added.
				if (listener != null) listener.onItemClick(QuickAction.this, pos, actionId);
				dismiss();
			}
		});
		itemsLayout.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Replaces the item list with the caller's own content.
	 */
	public void setRootView(View root)
	{
		setContentView(root);
	}

	public void showMenu(View anchor)
	{
		show(anchor, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows the popup percent of the screen width wide.
	 */
	public void showWidthPercent(View anchor, int percent)
	{
		// Integer pixels: at 1080 wide and 80 percent, the popup is 864 px.
		show(anchor, context.getResources().getDisplayMetrics().widthPixels * percent / 100);
	}

	public void showWidthDip(View anchor, int dip)
	{
		show(anchor, (int) dp(dip));
	}

	private void show(View anchor, int width)
	{
		setWidth(width);
		if (anchor != null) {
			showAsDropDown(anchor);
			return;
		}
		// No anchor: top right corner, under the status and action bars.
		View decor = ((Activity) context).getWindow().getDecorView();
		Rect frame = new Rect();
		decor.getWindowVisibleDisplayFrame(frame);
		// The theme's action bar height, or 0 when the theme does not define it.
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int actionBar = a.getDimensionPixelSize(0, 0);
		a.recycle();
		// A visible frame top of 63 and an action bar of 147 put the popup's top 210 px down.
		showAtLocation(decor, Gravity.TOP | Gravity.RIGHT, 0, frame.top + actionBar);
	}
}
