/*
 * Paints a background, plus a gradient plank at the bottom of every row height, behind the grid's
 * children. The planks are lined up with the first visible child's top, so they scroll with the
 * rows.
 */
package com.belsaro.android.lib.gui.widget.shelves;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView drawn as a bookcase: each row of covers stands on a wooden shelf. Rows are
 * getShelfHeight() tall (the adapter gives each cell that height), the plank at their bottom.
 */
public class ShelvesView extends GridView
{
	private static final int SHELF_DP = 200;
	private static final int PLANK_DP = 16;

	private final int shelfHeight;
	private final int plankHeight;
	private final Paint back = new Paint();
	private final Paint plank = new Paint();

	public ShelvesView(Context context)
	{
		this(context, null);
	}

	public ShelvesView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		shelfHeight = (int) (SHELF_DP * dp);
		plankHeight = (int) (PLANK_DP * dp);
		back.setColor(0xFF5C3A1E);
		// A transparent cache colour hint keeps the list from painting a solid colour over the
		// shelves while scrolling.
		setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Height in pixels of one shelf row.
	 */
	public int getShelfHeight() { return shelfHeight; }

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		canvas.drawRect(0, 0, getWidth(), getHeight(), back);
		int step = shelfHeight + getVerticalSpacing();
		View first = getChildAt(0);
		int top = first != null ? first.getTop() : getPaddingTop();
		while (top > 0) top -= step;
		for (; top < getHeight(); top += step) {
			int y = top + shelfHeight - plankHeight;
			// The gradient is rebuilt for each plank because its coordinates are fixed to that
			// plank's y range.
			plank.setShader(new LinearGradient(0, y, 0, y + plankHeight, 0xFFB07A45, 0xFF6B4220, Shader.TileMode.CLAMP));
			canvas.drawRect(0, y, getWidth(), y + plankHeight, plank);
		}
		// Children are drawn last, on top of the shelves.
		super.dispatchDraw(canvas);
	}
}
