/*
 * Turns the pager's visibility hints into onVisible() and onHide() calls. The last state is
 * remembered, so a repeated hint with the same value calls neither.
 */
package com.belsaro.android.lib.gui.fragment;

import android.support.v4.app.Fragment;

/**
 * A pager page: onVisible() when the pager makes it the shown page, onHide() when another page
 * takes its place (both driven by the adapter's user-visible hint).
 */
public abstract class PageFragment extends Fragment
{
	/**
	 * Stays -1 when the no-argument constructor is used.
	 */
	protected int mPageNumber = -1;
	private boolean mShown = false;

	public PageFragment() {}

	public PageFragment(int pageNumber)
	{
		mPageNumber = pageNumber;
	}

	public abstract void onVisible();

	public abstract void onHide();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// mShown starts false, so a first hint of false calls nothing.
		if (isVisibleToUser == mShown) return;
		mShown = isVisibleToUser;
		if (mShown) onVisible();
		else onHide();
	}

	/**
	 * True while this is the pager's shown page.
	 */
	public boolean isVisibleToUser() { return mShown; }
}
