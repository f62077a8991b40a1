/*
 * Feeds the catalogue pager. Each position maps to the page at that index, and the pager gets a
 * FragmentCatalogPage for it carrying the whole catalogue's hotspots and attachments. The click
 * listener is kept here and handed to every page the pager instantiates, whether newly built or
 * restored.
 */
package com.belsaro.gcatalog.android.gui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belsaro.gcatalog.android.gui.FragmentCatalogPage;
import com.belsaro.gcatalog.android.gui.listener.OnPageListener;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.model.Hotspots;
import com.belsaro.gcatalog.android.model.Pages;

import java.util.Vector;

/**
 * Adapter del pager del catalogo: un FragmentCatalogPage per pagina.
 */
public class PagesAdapter extends FragmentStatePagerAdapter {

	private Catalogs mCat = null;
	private Vector<Pages> mPages = null;
	private Vector<Hotspots> mHotspots = null;
	private Vector<Attachments> mAttachments = null;
	private OnPageListener mPageListener = null;

	public PagesAdapter(FragmentManager fm, Catalogs cat, Vector<Pages> pages, Vector<Hotspots> hotspots, Vector<Attachments> attachments) {
		super(fm);
		mCat = cat;
		mPages = pages;
		mHotspots = hotspots;
		mAttachments = attachments;
	}

	public void setOnClickPageListener(OnPageListener listener) {
		// Pages already instantiated keep the listener they were given; only pages instantiated
		// afterwards get this one.
		mPageListener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		return new FragmentCatalogPage(mCat, mPages.get(position), mHotspots, mAttachments);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// also pages restored from the saved state get the listener
		FragmentCatalogPage page = (FragmentCatalogPage) super.instantiateItem(container, position);
		page.setOnClickPageListener(mPageListener);
		return page;
	}

	@Override
	public int getCount() {
		// The count is the size of the vector given at construction, so mPages must not be null.
		return mPages.size();
	}
}
