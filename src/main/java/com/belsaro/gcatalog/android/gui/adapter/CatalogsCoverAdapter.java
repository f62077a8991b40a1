/*
 * Feeds a list or grid of catalog covers from a vector of catalogs, one cell per entry. getView
 * inflates a cover cell only when no recycled view is given. It then refreshes every part of the
 * cell for the catalog at that position: dimmed when its local resources are missing, the locally
 * stored cover or an empty placeholder, the name when enabled, and a notification marker taken
 * from the app parameters. Cover files are looked up through one downloader built in the
 * constructor.
 */
package com.belsaro.gcatalog.android.gui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppCatalog;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.util.Vector;

public class CatalogsCoverAdapter extends BaseAdapter {

	private Context ctx = null;
	private int shelfHeight = 0;
	private Vector<Catalogs> vCatalogs = null;
	/**
	 * Read once from the vector in the constructor, so entries added or removed later do not
	 * change getCount.
	 */
	private int size = 0;
	private LayoutInflater inflater = null;
	private ResourcesDownloader rd = null;
	private boolean viewCatalogName = false;

	public CatalogsCoverAdapter(Context ctx, int shelfHeight, Vector<Catalogs> vCatalogs, boolean viewCatalogName){

		this.ctx = ctx;
		this.shelfHeight = shelfHeight;
		this.vCatalogs = vCatalogs;
		this.viewCatalogName = viewCatalogName;

		size = vCatalogs.size();
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This one downloader serves every getView call, and the server URL is read only at
		// construction.
		rd = new ResourcesDownloader(ctx, AppParams.getInstance().getServerResourcesUrl());	
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout catalogCover =  null;

		// The fixed shelf height is applied only to freshly inflated cells; a recycled cell keeps
		// the height it was given when it was created.
		if (convertView == null) {

			catalogCover = (LinearLayout) inflater.inflate(R.layout.catalog_cover, null);

			//Applico il layout corretto
			catalogCover.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, shelfHeight));

		} else {
			catalogCover = (LinearLayout) convertView;
		}

		ImageView imgCover = (ImageView) catalogCover.findViewById(R.id.imgCover);
		TextView txtCover = (TextView) catalogCover.findViewById(R.id.txtCover);
		ImageView imgNotification = (ImageView) catalogCover.findViewById(R.id.imgNotification);
		
		Catalogs cat = vCatalogs.get(position);
		// Every branch below sets a value in both cases, so a recycled cell never keeps the alpha,
		// name or marker of the catalog it showed before.
		if (!AppCatalog.isLocalResourcesFound(cat)){
			catalogCover.setAlpha(0.2f);
		} else {
			catalogCover.setAlpha(1.0f);
		}
		
		// The path is built from the catalog id: id 7 looks for catalogs/7/cover_default.jpg.
		Uri media = rd.getLocalMedia("catalogs/" + cat.getId() + "/cover_default.jpg");
		// When no local cover file is found, the empty cover shows (a recycled cell held another's).
		if (media != null){
			
			imgCover.setImageURI(media);
			
		} else {
			imgCover.setImageResource(R.drawable.cover_empty);
		}
		
		if (viewCatalogName){
			txtCover.setText(cat.getName());	
			txtCover.setVisibility(View.VISIBLE);
		} else {
			txtCover.setVisibility(View.GONE);
		}
		
		if (AppParams.getInstance().isNotifiedCatalog(cat.getId())){
			imgNotification.setVisibility(View.VISIBLE);
		} else {
			imgNotification.setVisibility(View.GONE);
		}
		
		return catalogCover;
	}

}
