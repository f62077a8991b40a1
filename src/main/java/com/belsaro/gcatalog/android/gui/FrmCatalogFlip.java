/*
 * Shows one catalog as a swipeable pager of pages, with a strip of page thumbnails and an action
 * bar that are shown and hidden together. onCreate reads the catalog and the distribution profile
 * from the intent extras. loadCatalogPages then fills the pager from the DAOs and sets
 * showMnuAttachments, which is read when the options menu is built. loadCatalogPagesThumb fills
 * the thumbnail strip. Taps on pages and hotspots come back through an OnPageListener and either
 * toggle the overlay, open FrmProductDetail or move the pager. The attachments menu opens a tree
 * popup, and picking an item copies the cached file to the public Downloads folder and opens it in
 * a PDF viewer.
 */
package com.belsaro.gcatalog.android.gui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.gui.widget.horizontallist.HorizontalListView;
import com.belsaro.android.lib.gui.widget.tree.TreeListView;
import com.belsaro.android.lib.gui.widget.viewpager.GViewPager;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.dao.DAOAttachments;
import com.belsaro.gcatalog.android.dao.DAOHotspots;
import com.belsaro.gcatalog.android.dao.DAOHotspotsProducts;
import com.belsaro.gcatalog.android.dao.DAOPages;
import com.belsaro.gcatalog.android.dao.DAOProducts;
import com.belsaro.gcatalog.android.gui.adapter.PagesAdapter;
import com.belsaro.gcatalog.android.gui.adapter.PagesThumbAdapter;
import com.belsaro.gcatalog.android.gui.adapter.TreeAttachmentsAdapter;
import com.belsaro.gcatalog.android.gui.dialog.AboutDialog;
import com.belsaro.gcatalog.android.gui.listener.OnClickTreeAttachmentsListener;
import com.belsaro.gcatalog.android.gui.listener.OnPageListener;
import com.belsaro.gcatalog.android.gui.popup.TreeAttchmentsPopup;
import com.belsaro.gcatalog.android.gui.util.FrmUtil;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.model.DistributionProfiles;
import com.belsaro.gcatalog.android.model.Hotspots;
import com.belsaro.gcatalog.android.model.HotspotsProducts;
import com.belsaro.gcatalog.android.model.Pages;
import com.belsaro.gcatalog.android.model.Products;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Must be started with both bundle keys below set in the intent extras, because onCreate reads
 * them by casting.
 */
public class FrmCatalogFlip extends SherlockFragmentActivity {
	public static final String BUNDLE_KEY_CATALOG = "catalogue";
	public static final String BUNDLE_KEY_PROFILE = "profile";
	/**
	 * Duration handed to AnimationFactory when the thumbnail strip slides out. Sliding in always
	 * uses 0.
	 */
	private static final int ANIMATION_DURATION_PAGES_THUMBS = 500;
	/**
	 * Swipe threshold handed to the pager in onCreate.
	 */
	private static final float MIN_VELOCIY_TO_SWIPEPAGE = 1.0f;
	
	private Catalogs cat = null;
	private MenuItem mnuBQCode = null;
	private MenuItem mnuBrowse = null;
	private MenuItem mnuAbout = null;
	private MenuItem mnuAttachment = null;
	
	private GViewPager pager = null;
	private HorizontalListView pagesThumbs = null;
	/**
	 * Set to true by loadCatalogPages when the catalog has file attachments. It decides whether
	 * onCreateOptionsMenu adds the attachment item.
	 */
	private boolean showMnuAttachments = false;
	/**
	 * Inflated once in onCreate and reused as the content of every popup built by
	 * showListAttachment.
	 */
	private LinearLayout mllPopupAttachmentsPanel= null;
	private TreeAttchmentsPopup mTreeAttachmentsPopup = null;
	private TreeListView mTreeAttachments = null;

	/**
	 * Filled by loadCatalogPages. A null or empty result keeps the attachment menu item out.
	 */
	private Vector<Attachments> vAttachmentsCatalog = null;
	/**
	 * Written by confirmDownloadAttachment just before viewAttachment reads it.
	 */
	private Attachments attachmentSelected = null;
	private DistributionProfiles currentProfile = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The overlay feature lets the
        // action bar float over the pager instead of pushing it down.
        requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_ACTION_BAR);
        requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_ACTION_BAR_OVERLAY);
    	
    	setContentView(R.layout.frm_catalog_flip);
    	
		pager = (GViewPager)findViewById(R.id.pager);
		pagesThumbs = (HorizontalListView)findViewById(R.id.pagesThumbs);
		pager.setMinVelocityForSwipe(MIN_VELOCIY_TO_SWIPEPAGE);
		
		Intent intent = getIntent();
		Bundle paramValue = intent.getExtras();
		// cat must be set here, before the two load calls below, because both query the DAOs by
		// cat.getId().
		cat = (Catalogs) paramValue.get(BUNDLE_KEY_CATALOG);

    	//Customize ActionBar
		getSupportActionBar().hide();
		// The bar starts hidden; it only appears when a page tap toggles the thumbnail strip.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//Change action bar background color
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.abbgblack));
		FrmUtil.setCompanyActionBarTitleAndLogo(this);
			
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so it is not part of the activity layout and can be used as
		// popup content.
		mllPopupAttachmentsPanel = (LinearLayout)inflater.inflate(R.layout.panel_list_attachments, null);
		mTreeAttachments = (TreeListView) mllPopupAttachmentsPanel.findViewById(R.id.listAttachments);
		
		// Kept so it can be forwarded to FrmProductDetail when a product hotspot is tapped.
		currentProfile = (DistributionProfiles) paramValue.get(BUNDLE_KEY_PROFILE);

		//Load catalog pages (with Hospots)
		loadCatalogPages();

		
		//Load catalog thumb
		loadCatalogPagesThumb();
    }

	@Override
    public void onResume()
    {
    	super.onResume();
		// Runs every time the activity comes to the foreground. It also forces the strip
		// INVISIBLE, which the toggle treats as hidden, so the next page tap shows it again.
		App.getInstance().setLastPageIndexInFlip(0);	
    	//Force hide 
    	pagesThumbs.setVisibility(View.INVISIBLE);
    }

	@Override
    public void onPause()
    {
    	super.onPause();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// The attachment item is only created when the flag was already set by loadCatalogPages.
    	// Each item is kept in a field because onOptionsItemSelected matches items by reference.
    	if (showMnuAttachments) {
    		mnuAttachment = menu.add(R.string.attachment);
    		mnuAttachment.setIcon(R.drawable.ic_action_attachment);
    		mnuAttachment.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	}
		
    	mnuBrowse = menu.add(R.string.browse);
    	mnuBrowse.setIcon(R.drawable.ab_products);
		mnuBrowse.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	mnuAbout = menu.add(R.string.about);
    	mnuAbout.setIcon(R.drawable.about);
        mnuAbout.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Items are compared by identity with the stored fields; only the home button is matched
        // by id. Returning true marks every selection as consumed.
        if (item == mnuBQCode)			showBarcode(cat);
        else if (item == mnuBrowse)		showCatalogBrowse(cat);
        else if (item == mnuAbout)		showAbout();
        else if(item == mnuAttachment) 	showListAttachment(item.getItemId(), vAttachmentsCatalog);
        else if (item.getItemId() == android.R.id.home)	back();
        
        return true;
    }	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
    	boolean ret = false;
		

		// The back key finishes the activity through back() and reports the key as not handled, so
		// it is not passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		    	
		return ret;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	

	/**
	 * Looks up every HotspotsProducts link of the hotspot and fetches each product by its id. If a
	 * lookup throws, the loop stops and the products read so far are returned. For example, with 3
	 * links and a failure on the second, the list holds 1 product.
	 */
	private ArrayList<Products> getProductsOfHostpot(Hotspots hots) {
		ArrayList<Products> lProducts = new ArrayList<Products>();
		DAOHotspotsProducts daoHotsProds = AppDb.getInstance().getDAOFactory().getDAOHotspotsProducts();
		DAOProducts daoProds = AppDb.getInstance().getDAOFactory().getDAOProducts();

		
		try {
			Vector<HotspotsProducts> vHtsProds = daoHotsProds.getHotspotProducts(hots.getId());

			// load every product linked to the hotspot
			lProducts = new ArrayList<Products>();
			int s = vHtsProds.size();
			for (int i=0; i<s; i++) {
				Products prod = daoProds.getRecord(vHtsProds.get(i).getProduct_id());
				lProducts.add(prod);
			}
		}
		catch (Exception e) {
			Log.printException(this, e);
		}
		
		return lProducts;
	}
	
	
	/**
	 * On success the list has exactly one entry, whatever getRecord returned. If getRecord throws,
	 * the list is empty.
	 */
	private ArrayList<Products> getProductsByCode(String productCode) {
		ArrayList<Products> lProducts = new ArrayList<Products>();
		DAOProducts daoProds = AppDb.getInstance().getDAOFactory().getDAOProducts();

		try {
			lProducts = new ArrayList<Products>();
			Products prod = daoProds.getRecord(productCode);
			lProducts.add(prod);
		} catch (Exception e) {
			Log.printException(this, e);
		}

		return lProducts;
	}

	
	private void loadCatalogPages() {
		DAOPages daoPages = AppDb.getInstance().getDAOFactory().getDAOPages();
		DAOHotspots daoHotspots = AppDb.getInstance().getDAOFactory().getDAOHotspots();
		DAOAttachments daoAttachments = AppDb.getInstance().getDAOFactory().getDAOAttachments();
		
		try {
			// Pages, hotspots and hotspot attachments are all read for the whole catalog and
			// handed to one PagesAdapter. Any exception here leaves the pager without an adapter.
			Vector<Pages> vPages = daoPages.getPagesOfCatalog(cat.getId());
			Vector<Hotspots> vHotspots = daoHotspots.getCatalogHotspots(cat.getId());
			// Get all Attachments associated with hotspot for the current catalog
			Vector<Attachments> vAttachmentsHotspot = daoAttachments.getHotspotAttachmentsOfCatalog(cat.getId(), "Hotspot");
			// Get all file attachments of the current catalog
			vAttachmentsCatalog = daoAttachments.getFileAttachmentsOfCatalog(cat.getId());
			// A null or empty list leaves showMnuAttachments false.
			if (vAttachmentsCatalog != null && vAttachmentsCatalog.size() > 0) {
				showMnuAttachments = true;
			}

			PagesAdapter catAdapter = new PagesAdapter(getSupportFragmentManager(), cat, vPages, vHotspots, vAttachmentsHotspot);

			// The listener translates page events into overlay changes and navigation.
			catAdapter.setOnClickPageListener(new OnPageListener(){

				@Override
				public void onClickPage(Pages page) {
					// Show/hide pagesThumbs
					showHidePagesThumbsAndActionBar();
				}


				@Override
				public void onDoubleClickPage(Pages page) {
					// Hide pages Thumb
					hidePagesThumbsAndActionBar(false);
				}


				// Tapping a hotspot first hides the overlay with animation. A type 1 hotspot opens
				// product detail; a type 5 hotspot moves the pager to home or to a page.
				@Override
				public void onClickHotSpot(Hotspots hot) {
					// Hide pages Thumb
					hidePagesThumbsAndActionBar(false);

					//Show prodct detail
					if(hot.getType() == 1)
						showProductDetail(hot);
					else if (hot.getType() == 5) {
						if (hot.isJumpToHome()) {
							pager.setCurrentItem(0, true);
						}
						else if (hot.isJumpToPage()) {
							// get page index in vPages for hotspot jumpToId
							int idx = getPageIndex(vPages, hot.getJumpToId());
							// getPageIndex returns 0 for an unknown page id, so a jump to a page
							// not in vPages lands on the first page, the same as a home jump.
							pager.setCurrentItem(idx, true);
						}
						else if (hot.isJumpToChapter()) {
							// chapter jumps are not handled
						}
					}
				}
				
				@Override
				public void onVisiblePage(Pages page) {
				}
				
				// A page leaving view drops the overlay at once, with no slide-out animation.
				@Override
				public void onHidePage(Pages page) {
					// Hide pages Thumb
					hidePagesThumbsAndActionBar(true);
				}
			}
			);
			
			pager.setAdapter(catAdapter);

		} catch (Exception e) {
			Log.printException(this, e);
		}
	}


	/**
	 * Linear search by page id. With ids [10, 20, 30], id 30 gives 2 and id 99 gives 0.
	 */
	private int getPageIndex(Vector<Pages> vPages, int pageId) {
		int retIdx = 0;
		
		int s = vPages.size();
		for (int i= 0; i<s; i++) {
			Pages page = vPages.get(i);
			if (page.getId() == pageId) {
				retIdx = i;
				break;
			}
		}
		
		return retIdx;
	}
	
	
	private void loadCatalogPagesThumb() {
		DAOPages daoPages = AppDb.getInstance().getDAOFactory().getDAOPages();

		try {
			// The thumbnail positions are passed straight to pager.setCurrentItem, so the strip is
			// filled from the same getPagesOfCatalog query the pager uses.
			PagesThumbAdapter thumbAdapter = new PagesThumbAdapter(this, cat, daoPages.getPagesOfCatalog(cat.getId()));
			pagesThumbs.setAdapter(thumbAdapter);
			pagesThumbs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Selecting a thumbnail jumps to that page with smooth scrolling and then
					// hides the strip and the bar.
					pager.setCurrentItem(position,true);
					hidePagesThumbsAndActionBar(false);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		} catch (Exception e) {
			Log.printException(this, e);
		}

		// Runs even when loading failed. It hides the strip and the bar only if the strip is
		// currently VISIBLE.
		hidePagesThumbsAndActionBar(false);
	}

	
	
	/**
	 * Toggle used by single page taps. Hiding animates over ANIMATION_DURATION_PAGES_THUMBS, while
	 * showing uses a zero-length animation.
	 */
	private void showHidePagesThumbsAndActionBar() {
		if (pagesThumbs.getVisibility() == View.VISIBLE) {
			getSupportActionBar().hide();
			pagesThumbs.setAnimation(AnimationFactory.outToBottomAnimation(ANIMATION_DURATION_PAGES_THUMBS,null));
			pagesThumbs.setVisibility(View.GONE);
		}
		else {
			getSupportActionBar().show();
			pagesThumbs.setAnimation(AnimationFactory.inFromBottomAnimation(0,null));
			pagesThumbs.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Does nothing unless the strip is VISIBLE. When immediatly is true, the animation is cleared
	 * so the strip disappears without sliding.
	 */
	private void hidePagesThumbsAndActionBar(boolean immediatly) {
		if (pagesThumbs.getVisibility() == View.VISIBLE) {
			getSupportActionBar().hide();
			if (immediatly)
				pagesThumbs.setAnimation(null);
			else			
				pagesThumbs.setAnimation(AnimationFactory.outToBottomAnimation(ANIMATION_DURATION_PAGES_THUMBS,null));
			pagesThumbs.setVisibility(View.GONE);
		}
	}

	
	private void showProductDetail(Hotspots hots) {
		// Only type 1 hotspots open the detail screen; the product list may be empty if lookups
		// failed.
		if (hots.getType() == 1) {
			ArrayList<Products> lProducts = getProductsOfHostpot(hots);
			
			Bundle paramValue = new Bundle();
			paramValue.putSerializable(FrmProductDetail.BUNDLE_KEY_PRODUCTS, lProducts);
			paramValue.putSerializable(FrmProductDetail.BUNDLE_KEY_PROFILE, currentProfile);
			
			//goto detail product form
			Intent intent = new Intent(this, FrmProductDetail.class);
			intent.putExtras(paramValue);
			startActivity(intent);
		}
	}

	
	private void showProductDetail(String productCode) {
		
		ArrayList<Products> lProducts = getProductsByCode(productCode);

		Bundle paramValue = new Bundle();
		paramValue.putSerializable(FrmProductDetail.BUNDLE_KEY_PRODUCTS, lProducts);

		//goto detail product form
		Intent intent = new Intent(this, FrmProductDetail.class);
		intent.putExtras(paramValue);
		startActivity(intent);
	}

	
	private void back() {
		//goto previous form
		finish();
	}

	
	private void showBarcode(Catalogs cat) {
		// not implemented
	}

	
	/**
	 * Opens the browse screen and finishes this one, so going back from browse does not return to
	 * the flip view.
	 */
	private void showCatalogBrowse(Catalogs cat) {
		Bundle paramValue = new Bundle();
		paramValue.putSerializable(FrmCatalogBrowse.BUNDLE_KEY_CATALOG,cat);

		//goto catalog browse form
		Intent intent = new Intent(this, FrmCatalogBrowse.class);
		intent.putExtras(paramValue);
		startActivity(intent);
		finish();
	}

	private void showAbout() {
		// show about dialog
		AboutDialog ad = new AboutDialog(this);
		ad.show();
	}


	/**
	 * Each call builds a new popup that wraps the shared panel. The popup is anchored to the view
	 * found by the menu item's id and sized at 60 percent width. The tree adapter is replaced each
	 * time with the given list.
	 */
	private void showListAttachment(int itemId, Vector<Attachments> vOfAttachments) {
		mTreeAttachmentsPopup = new TreeAttchmentsPopup(this);
		mTreeAttachmentsPopup.setTreeMenu(mllPopupAttachmentsPanel);
		mTreeAttachmentsPopup.showWidthPercent(findViewById(itemId),60);

		TreeAttachmentsAdapter attAdapter = new TreeAttachmentsAdapter(this, vOfAttachments);
		attAdapter.setOnClickTreeListener(new OnClickTreeAttachmentsListener() {
			@Override public void onItemClick(Attachments att) { confirmDownloadAttachment(att);}
		});
		mTreeAttachments.setAdapter(attAdapter);
		mTreeAttachments.setExpandedDrawable(null);
		mTreeAttachments.setCollapsedDrawable(null);  
	}


	/**
	 * The selection is stored before the popup is dismissed, because viewAttachment reads it from
	 * the field.
	 */
	public void confirmDownloadAttachment(Attachments att) {
		attachmentSelected = att;

		mTreeAttachmentsPopup.dismiss();
		viewAttachment();
	}

	
	public void viewAttachment() {
		ResourcesDownloader rd = new ResourcesDownloader(this, AppParams.getInstance().getServerResourcesUrl());
		Uri localMediaUri = rd.getLocalMedia("attachments/" +attachmentSelected.getId()+"_"+attachmentSelected.getFile_file_name());

		// Every attachment is copied to the same name, attachment.pdf, so each open overwrites the
		// previous copy.
		File attDestFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"attachment.pdf");
		try {
			// Copy the local attachment to the public downloads folder (one not downloaded has no uri)
			File attSrcFile = new File(localMediaUri.getPath());
			FileUtils.copyFile(attSrcFile, attDestFile);
			Log.println("AppGlobalConstant.ATTACHMENTS_FOLDER + \"/\" + attachmentSelected.getId() + \"_\" + attachmentSelected.getFile_file_name(): "+"attachments/" + attachmentSelected.getId() + "_" + attachmentSelected.getFile_file_name());
			Log.println("attDestFile.getPath(): "+attDestFile.getPath());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			// The MIME type is always application/pdf, whatever the source file is.
			intent.setDataAndType(Uri.fromFile(attDestFile), "application/pdf");
			// NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			
			startActivity(intent);
		} catch (Exception ex) {
			// A missing local copy, a failed copy or a missing viewer opens nothing, and the user
			// is told.
			Log.println(ex.getMessage());
			Toast.makeText(this, "Impossibile aprire l'allegato.", Toast.LENGTH_SHORT).show();
		}
	}

}
