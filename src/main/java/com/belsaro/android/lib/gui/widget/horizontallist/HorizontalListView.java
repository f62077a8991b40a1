package com.belsaro.android.lib.gui.widget.horizontallist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of an adapter's views, scrolled and flung by touch; only the items on screen
 * are attached (views leaving the screen are reused). A tap on item n reports onItemSelected(n)
 * (and onItemClick).
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter adapter;
	private int first = 0;
	private int firstLeft = 0;
	private int pendingScroll = 0;
	private int heightSpec;
	private final List<View> recycled = new ArrayList<View>();
	private final Scroller scroller;
	private final GestureDetector detector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() { reset(); }

		@Override
		public void onInvalidated() { reset(); }
	};

	public HorizontalListView(Context context)
	{
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e)
			{
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				scrollItems((int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
			{
				scroller.fling(0, 0, (int) -vx, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				post(flingStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int pos = first + i;
						long id = adapter.getItemId(pos);
						if (getOnItemSelectedListener() != null) getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, pos, id);
						performItemClick(child, pos, id);
						return true;
					}
				}
				return false;
			}
		});
	}

	private int lastFlingX;
	private final Runnable flingStep = new Runnable() {
		@Override
		public void run()
		{
			if (scroller.isFinished()) {
				lastFlingX = 0;
				return;
			}
			scroller.computeScrollOffset();
			scrollItems(scroller.getCurrX() - lastFlingX);
			lastFlingX = scroller.getCurrX();
			post(this);
		}
	};

	private void scrollItems(int dx)
	{
		pendingScroll += dx;
		requestLayout();
	}

	private void reset()
	{
		for (int i = 0; i < getChildCount(); i++) recycled.add(getChildAt(i));
		removeAllViewsInLayout();
		first = 0;
		firstLeft = 0;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() { return adapter; }

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		recycled.clear();
		reset();
	}

	@Override
	public View getSelectedView() { return null; }

	@Override
	public void setSelection(int position) {}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean handled = detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		heightSpec = heightMeasureSpec;
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View v = obtain(0);
			recycled.add(v);
			int h = v.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	/**
	 * The measured view of item pos, reusing a view set aside.
	 */
	private View obtain(int pos)
	{
		View v = adapter.getView(pos, recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1), this);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(w, getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
		return v;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (adapter == null) return;
		shift(-pendingScroll);
		pendingScroll = 0;
		fill();
		int count = adapter.getCount();
		int last = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
		int d = 0;
		if (first == 0 && firstLeft > 0) d = -firstLeft;
		else if (first + getChildCount() == count && last < getWidth()) d = first == 0 ? Math.min(getWidth() - last, -firstLeft) : getWidth() - last;
		if (d != 0) {
			shift(d);
			fill();
		}
	}

	private void shift(int dx)
	{
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetLeftAndRight(dx);
		firstLeft += dx;
	}

	/**
	 * Sets aside the items gone off either edge and attaches the ones come in.
	 */
	private void fill()
	{
		int width = getWidth();
		while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
			firstLeft = getChildAt(0).getRight();
			recycle(0);
			first++;
		}
		while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= width) recycle(getChildCount() - 1);
		while (firstLeft > 0 && first > 0) {
			View v = obtain(--first);
			firstLeft -= v.getMeasuredWidth();
			attach(v, 0, firstLeft);
		}
		int x = getChildCount() == 0 ? firstLeft : getChildAt(getChildCount() - 1).getRight();
		for (int pos = first + getChildCount(); pos < adapter.getCount() && x < width; pos++) x = attach(obtain(pos), -1, x);
	}

	private void recycle(int index)
	{
		View v = getChildAt(index);
		removeViewInLayout(v);
		recycled.add(v);
	}

	/**
	 * Attaches v at index with its left edge at x; returns its right edge.
	 */
	private int attach(View v, int index, int x)
	{
		addViewInLayout(v, index, v.getLayoutParams(), true);
		v.layout(x, getPaddingTop(), x + v.getMeasuredWidth(), getPaddingTop() + v.getMeasuredHeight());
		return x + v.getMeasuredWidth();
	}
}
