/*
 * Supplies the page thumbnails of one catalog, each cell showing the page number and the thumbnail
 * read from local storage. getView reuses a recycled cell when one is given. It looks up
 * catalogs/<catalog id>/page_<page id>_thumb.jpg through a downloader built on each call and
 * decodes the file to learn its proportions. It then sizes the image view to a fixed height in dp
 * with a matching width. The screen density is read once, in the constructor.
 */
package com.belsaro.gcatalog.android.gui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.util.DecodeUtils;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.model.Pages;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.util.Vector;

public class PagesThumbAdapter extends BaseAdapter{

	/**
	 * Height in dp; getView converts it to pixels using densityDpi.
	 */
	private static final int PAGES_THUMB_HEIGHT = 120;
	
	private Context context = null;
	private Catalogs cat = null;
	private Vector<Pages> vPages = null;
	private int size = 0;
	private LayoutInflater inflater = null;
	private int densityDpi = 0;

	public PagesThumbAdapter(Context context, Catalogs cat, Vector<Pages> vPages) {

		this.context = context;
		this.cat = cat;
		this.vPages = vPages;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Fixed at construction, so later changes to the vector are not reflected in getCount.
		size = vPages.size();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		densityDpi = metrics.densityDpi;

	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout pageThumb = null;

		if (convertView == null) {
			pageThumb = (LinearLayout) inflater.inflate( R.layout.page_thumb_item, null);
		} else{
			pageThumb = (LinearLayout) convertView;
		}

		FrameLayout layout = (FrameLayout) pageThumb.findViewById(R.id.flPageThumb);
		TextView txtPageNumber = (TextView) pageThumb.findViewById(R.id.txtPageNumber);
		ImageView imgPageThumb = (ImageView) pageThumb.findViewById(R.id.imgPageThumb);

		Pages page = vPages.get(position);
		// Spaces pad the number on both sides, so page 3 shows as " 3 ".
		txtPageNumber.setText(" " + page.getNumber() + " ");

		ResourcesDownloader rd = new ResourcesDownloader(context, AppParams.getInstance().getServerResourcesUrl());
		Uri imgUri = rd.getLocalMedia("catalogs/" + cat.getId() + "/page_" + page.getId() + "_thumb.jpg");

		Bitmap bitmap = DecodeUtils.decode(context, imgUri, 2.0f);
		imgPageThumb.setImageURI(imgUri);

		// The size is set only when the file decodes; otherwise the view keeps whatever layout
		// params it already had, including those of a recycled cell.
		if (bitmap != null){

			imgPageThumb.setImageURI(imgUri);

			// Thumb height in dp converted to pixels, width keeps the image aspect ratio
			float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
			// Example: at 240 dpi the height is 240 / 160 × 120 = 180 px, and a 600×800 image
			// gives a ratio of 0.75 and a width of 135 px.
			int height = (int) (densityDpi / 160.0f * PAGES_THUMB_HEIGHT);
			int width = (int) (height * aspectRatio);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			imgPageThumb.setLayoutParams(params);

		}

		return pageThumb;
	}
}
