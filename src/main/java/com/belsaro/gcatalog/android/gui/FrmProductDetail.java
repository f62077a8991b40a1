package com.belsaro.gcatalog.android.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belsaro.android.lib.gui.helper.OneAsyncTask;
import com.belsaro.android.lib.gui.widget.imagetouch.ImageTouchView;
import com.belsaro.android.lib.gui.widget.video.FullVideoView;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.android.lib.util.DecodeUtils;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.app.AppWishlist;
import com.belsaro.gcatalog.android.gui.html.HtmlProvider;
import com.belsaro.gcatalog.android.gui.util.FrmUtil;
import com.belsaro.gcatalog.android.model.DistributionProfiles;
import com.belsaro.gcatalog.android.model.Products;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Shows the products passed in the extras as a row of thumbnails, with the selected product's
 * media, HTML description and wishlist quantity. The quantity shown is written to the wishlist
 * when the activity pauses.
 */
public class FrmProductDetail extends SherlockActivity {
	
	// Bundle keys of the params passed when this activity is loaded
	public static final String BUNDLE_KEY_PRODUCTS = "products";
	public static final String BUNDLE_KEY_PROFILE= "profile";
	
	// Max dimension for the thumbnail 
	private static final int THUMB_WIDTH = 100;
	private static final int THUMB_HEIGHT = 100;
		
	// Profile and product info
	private ArrayList<Products> lProducts = null;
	private Products currentProduct = null;
	private DistributionProfiles currentProfile = null;

	// Controls
	private LayoutInflater inflater = null;
	private LinearLayout thumbContainerLayout = null;
	private LinearLayout mainMediaLayout = null;
	private ProgressBar progressBar = null;
	private ImageTouchView detailImage = null;
	private FrameLayout detailVideoContainer = null;
	private FullVideoView detailVideo = null;
	private LinearLayout llMainWl =null;
	private WebView webViewDescription = null;
	private SeekBar seekBarWl = null;
	private LinearLayout llQtaWl = null;
	private EditText txtQtaWl = null;
	
	// it is used to revert the thumbnail selected colored backgroud to the deselected value (default normal background)
	private Vector<LinearLayout> vOfThumbBorderLayout = null;
	
//*************************************************************************************************************************
// Activity LifeCycle Hendling
//*************************************************************************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// To show the context as a popup over the first activity. 
		// In this way the first activity is visble untill this activity is finished
		FrmUtil.viewAsPopup(this, Gravity.BOTTOM);

		// Load the activity layout
		setContentView(R.layout.frm_product_detail);
		
		// Retrive the information to display the correct products view
		Intent intent = getIntent();
		// The extras must carry the profile, because it is cast and then used without a null
		// check. Only the product list can also come from the saved state.
		Bundle paramValue = intent.getExtras();
	
		// Retrive the current profile
		currentProfile = (DistributionProfiles) paramValue.get(BUNDLE_KEY_PROFILE);
			
		// When the activity is recreated, reload the products from the saved instance state
		if (savedInstanceState!=null) {
			// Retieve the product from the last savedInstance
			lProducts = (ArrayList<Products>) savedInstanceState.get(BUNDLE_KEY_PRODUCTS);
		} else {
			// Get the param passed by the previuos Activity
			lProducts = (ArrayList<Products>) paramValue.get(BUNDLE_KEY_PRODUCTS);
		}
		
	    // Get the layout inflater
	    inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		// Get the product thumbnail container
		thumbContainerLayout = (LinearLayout) findViewById(R.id.thumbContainer);
		
		// Get the main media configuration
		mainMediaLayout = (LinearLayout) findViewById(R.id.mainMediaLayout);
		detailImage = (ImageTouchView) findViewById(R.id.imgTuchProduct);
		detailVideoContainer = (FrameLayout) findViewById(R.id.detailVideoContainer);
		detailVideo = (FullVideoView) findViewById(R.id.detailVideo);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Context product description
		llMainWl = (LinearLayout) findViewById(R.id.llMainWl);
		// The profile id drives both wishlist visibility here and the seek bar maximum in
		// setSeekBarWl.
		boolean wishlistEnable = AppParams.getInstance().isProfileEnableWishlist(currentProfile.getId());
		if (wishlistEnable==false) {
			// Hide the wishlist controls when the profile has no wishlist
			llMainWl.setVisibility(View.GONE);
		} else {
			llMainWl.setVisibility(View.VISIBLE);
		}
		seekBarWl = (SeekBar) findViewById(R.id.seekBarWl);
		llQtaWl = (LinearLayout) findViewById(R.id.llQtaWl);
		txtQtaWl = (EditText) findViewById(R.id.txtQtaWl);
		// Must follow the lookups of seekBarWl, llQtaWl and txtQtaWl, because it sets up all
		// three. setMax runs before any listener is attached, so it fires no progress callback.
		setSeekBarWl();

		webViewDescription = (WebView) findViewById(R.id.webView);
		
		// Set the activity title and logo
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FrmUtil.setCompanyActionBarTitleAndLogo(this);
	}

	
	public void onResume(){
		super.onResume();		
		
		// Launch the add thumbnail in a thread
		// The row is built once; a later resume keeps it, and the product the user selected.
		if (vOfThumbBorderLayout == null) new AsyncAddThumbnail().execute();

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}	
	
	@Override
	public void onPause(){
		super.onPause();		
		
		// Save the wishlist quantity;
		setWishlistQta();
	}
	
	
	/**
	 * Only the product list is saved. The profile is read again from the intent extras on
	 * recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState ) {
		// Save the current data to the outstate variable
		outState.putSerializable(BUNDLE_KEY_PRODUCTS, lProducts);
	}

	
//*************************************************************************************************************************
// ActionBar and KeyPressed Listener
//*************************************************************************************************************************
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every item is reported as handled, and only home does anything.
		if (item.getItemId() == android.R.id.home) {
			back();
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // Back is handled here; other keys, volume among them, go on to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
	    	back();
	    	return true;
	    } 

	    return super.onKeyDown(keyCode, event);
	}	


//*************************************************************************************************************************	
// Wishlist seekbar and quantity
//*************************************************************************************************************************	
	
	private void setSeekBarWl() {
		// Set the maximum quantity
		seekBarWl.setMax(AppParams.getInstance().getProfileMaxWishlistValue(currentProfile.getId()));
		
		// The quantity panel is highlighted only while a finger is down. Returning false lets the
		// SeekBar still handle the drag.
		seekBarWl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		        	llQtaWl.setBackgroundResource(R.color.margin_bar);
		        }else if(event.getAction() == MotionEvent.ACTION_UP) {
		        	llQtaWl.setBackgroundResource(R.color.black);
				}
				return false;
			}
		});
		
		// The text field mirrors the bar, and setWishlistQta reads the text field, not the bar.
		seekBarWl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				txtQtaWl.setText(String.valueOf(progress));
			}

			public void onStartTrackingTouch(SeekBar seekbar) {	}

			public void onStopTrackingTouch(SeekBar seekbar) {}
		});		
	}

	
	
	/**
	 * A quantity of 0 removes the product and any other value adds it. For example, text "3"
	 * stores the product with quantity 3.
	 */
	private void setWishlistQta() {
		
		int qta = NumberUtil.convertStringToInteger(txtQtaWl.getText().toString()); 
		AppWishlist wl = AppWishlist.getInstance();
		
		if (qta==0) {
			wl.removeProduct(currentProduct);
		} else {
			wl.addProduct(currentProduct, qta);
		}
	}

	/**
	 * setProgress is limited by the seek bar maximum, while the text shows the stored quantity as
	 * set just above.
	 */
	private void showWishlistQta() {

		AppWishlist wl = AppWishlist.getInstance();
		int qta = wl.getQtaOfProduct(currentProduct);

		txtQtaWl.setText(String.valueOf(qta));
		seekBarWl.setProgress(qta);
	}

	
//*************************************************************************************************************************	
// Thumbnail creation and Click
//*************************************************************************************************************************	
	
	// Adds the thumbnails after a short background wait
	private class AsyncAddThumbnail extends OneAsyncTask {

		@Override
		protected void onPreExecute() {	}

		@Override
		protected void doInBackground() {
			
			// Short wait before adding the thumbnails
	        try { Thread.sleep(10); } catch(Exception ex) {}
		}

		@Override
		protected void onPostExecute() {
			
			// Add the thumbnail
			addThumbnail();
		}	    
	}
	
	
	private void back() {
		finish();
	}
	
	
	/**
	 * Builds one panel per product, in list order, so entry i of vOfThumbBorderLayout belongs to
	 * product i. With an empty list nothing is selected and currentProduct stays null.
	 */
	private void addThumbnail() {

		// Reset the vector of the Thumbnail border layout
		vOfThumbBorderLayout = new Vector<LinearLayout>();
		
		// Remove the previous views
		thumbContainerLayout.removeAllViews();

		// Create the object responsible to retrive the locale resource 
		ResourcesDownloader rd = new ResourcesDownloader(this, AppParams.getInstance().getServerResourcesUrl());
		
		// Add all the thumbnails png object
	    int s = lProducts.size();
	    for (int i=0; i<s; i++) {

			final LinearLayout panelThumb = (LinearLayout) inflater.inflate(R.layout.panel_product_detail_thumbnail, null);
			final LinearLayout borderLayout = (LinearLayout) panelThumb.findViewById(R.id.thumbBorderLayout);
			final ImageView imgThumb = (ImageView) panelThumb.findViewById(R.id.thumbImage);
			
			// Each panel stays hidden until its media result arrives, or is shown at once when
			// there is no local uri.
			panelThumb.setVisibility(View.GONE);
			
			borderLayout.setBackgroundColor(getResources().getColor(R.color.gray));
			
	    	imgThumb.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
							    		
		    		thumbnailClick(borderLayout, imgThumb, 100);

				}
			});
	    	
	    	// Retrive the product
	    	Products prod = lProducts.get(i);
			
			// Load the main png
	    	final String relativeLocalResourcePath = "contexts/"+prod.getContext_id()+"/product_"+prod.getId()+"_original.jpg";
			Uri resourceUri = ResourcesDownloader.getLocalResourceUri(relativeLocalResourcePath);
			
			// Must be added before the first thumbnailClick call, which resets the colour of every
			// entry in the vector.
			vOfThumbBorderLayout.add(borderLayout);

			// Add the png to the main layout
			thumbContainerLayout.addView(panelThumb);
			
			ThumbnailTag tTag = new ThumbnailTag(relativeLocalResourcePath, resourceUri, prod);
			// The tag must be set before thumbnailClick below, which reads it back.
			imgThumb.setTag(tTag);

	    	
	    	// The first product is selected by default
			if (i==0) {
				// The initial selection waits 1000 ms before loading its media. Clicks wait
				// 100 ms.
				thumbnailClick(borderLayout, imgThumb, 1000);
			} 

			// Base image is the "image not found", then try to load the custom thumb
	    	imgThumb.setImageResource(R.drawable.product_detail_image_not_found);
	    	if (resourceUri!=null) {
				// MESSAGE_OK carries the loaded Uri in obj, and MESSAGE_ERROR means loading failed.
				// The type is worked out from the path.
				rd.getLocalMediaOnThread(relativeLocalResourcePath, 200, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						
						// The resource has been loaded
						case ResourcesDownloader.MESSAGE_OK:
							// get the type of the resource
							int mediaType = ResourcesDownloader.getResourceType(relativeLocalResourcePath); 
							// get the uri of the downloaded resource
							Uri mediaUri = (Uri)msg.obj;
							switch (mediaType) {
								// image
								case ResourcesDownloader.TYPE_IMG:
									// Decoded with sampling for a 100 x 100 bound, not at full
									// size.
									imgThumb.setImageBitmap(BitmapUtil.decodeSampledBitmapFromPath(mediaUri.getEncodedPath(), THUMB_WIDTH, THUMB_HEIGHT));
									break;
								// video
								case ResourcesDownloader.TYPE_VIDEO:
									imgThumb.setImageDrawable(getResources().getDrawable(R.drawable.thumb_play));
									break;
								default:
									break;
							}
							// Shown for every type. Any type other than an image or a video keeps
							// the "not found" placeholder.
							panelThumb.setVisibility(View.VISIBLE);
							break;

						// The resource could not be loaded
						case ResourcesDownloader.MESSAGE_ERROR:
							imgThumb.setImageResource(R.drawable.product_detail_image_not_found);
							panelThumb.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
	    	} else {
				panelThumb.setVisibility(View.VISIBLE);
	    	}
	    }
	}
	

	
	/**
	 * Saves the quantity of the current product, makes the tagged product current, refreshes its
	 * description and quantity, and moves the highlight. The main media is then loaded after the
	 * given delay in ms.
	 */
	private void thumbnailClick(LinearLayout borderLayout, ImageView imgThumb, int startDelayMsToLoadMedia) {
			    
		progressBar.setVisibility(View.VISIBLE);
		
		ThumbnailTag tTag = (ThumbnailTag) imgThumb.getTag();
		
		// The quantity shown for the product selected so far is saved before another takes its place
		if (currentProduct != null) setWishlistQta();
		currentProduct = tTag.getProduct();
		// The charset travels in the MIME type, and the encoding argument is null.
		webViewDescription.loadData(HtmlProvider.getProductDescription(currentProduct, currentProfile),"text/html; charset=UTF-8", null);

		// Display and set the quantity for the selected product
		showWishlistQta();

		// Reset the boarders related to all the thambnail 
	    int s = vOfThumbBorderLayout.size();
	    for (int i=0; i<s; i++) {
	    	vOfThumbBorderLayout.get(i).setBackgroundColor(getResources().getColor(R.color.gray));
	    }
	    
	    // Highlight the selected thumbnail
		borderLayout.setBackgroundColor(getResources().getColor(R.color.margin_bar));
		
		// Set the main image
		final String relativeLocalResourcePath = tTag.getRelativeLocalResourcePath();
		if (tTag.getResourceUri()==null) {
			detailImage.setImageResource(R.drawable.product_detail_image_not_found);
			progressBar.setVisibility(View.GONE);
			
		} else {
			// Create the object responsible to retrive the locale resource 
			ResourcesDownloader rd = new ResourcesDownloader(this, AppParams.getInstance().getServerResourcesUrl());

			rd.getLocalMediaOnThread(relativeLocalResourcePath, startDelayMsToLoadMedia, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// The resource has been loaded
						case ResourcesDownloader.MESSAGE_OK:
							
							// get Uri of resource
							Uri resourceUri = (Uri)msg.obj;

							// get the type of the resource
							int mediaType = ResourcesDownloader.getResourceType(resourceUri);
							switch (mediaType) {
								// unknown or image
								case ResourcesDownloader.TYPE_UNDEFINED:
								case ResourcesDownloader.TYPE_IMG:
									detailVideoContainer.setVisibility(View.GONE); 
									detailVideo.setVisibility(View.GONE); 
									// Stops any video left playing by a previous selection.
									detailVideo.stopPlayback();
									detailImage.setVisibility(View.VISIBLE);
									if (resourceUri!=null) {
										// Update the image resource
										Bitmap bitmap = DecodeUtils.decode(FrmProductDetail.this, resourceUri, AppGlobalConstant.MAX_BITMAP_WIDTH, AppGlobalConstant.MAX_BITMAP_HEIGHT);
										Log.println("Set bitmap : " + bitmap);
										detailImage.setImageBitmap(bitmap);
									} else {
										detailImage.setImageResource(R.drawable.product_detail_image_not_found);
									}
									break;
								// video
								case ResourcesDownloader.TYPE_VIDEO:
									detailImage.setVisibility(View.GONE); 
									detailVideoContainer.setVisibility(View.VISIBLE);
									detailVideo.setVisibility(View.VISIBLE);
									// Plays the uri stored in the tag, not the one in msg.obj.
									detailVideo.setVideoURI(tTag.getResourceUri());
									detailVideo.start();
									break;
							}

							// Reached for any type. A type other than those three leaves the
							// previous media on screen.
							progressBar.setVisibility(View.GONE);
							
						break;
						// The resource could not be loaded
						case ResourcesDownloader.MESSAGE_ERROR:
							// Only the image is reset, and the video container keeps its current
							// visibility.
							detailImage.setImageResource(R.drawable.product_detail_image_not_found);
							progressBar.setVisibility(View.GONE);
							break;
					}
				}
			});
		}
	}
	
	
	/**
	 * Per-thumbnail data fixed at creation. A null resourceUri means there is no local resource,
	 * and the placeholder is shown.
	 */
	private class ThumbnailTag {
		private String relativeLocalResourcePath = null;
		private Uri resourceUri = null;
		private Products product = null;
		
		public ThumbnailTag(String relativeLocalResourcePath, Uri resourceUri, Products product) {
			this.relativeLocalResourcePath = relativeLocalResourcePath;
			this.resourceUri = resourceUri;
			this.product = product;
		}
		
		public String getRelativeLocalResourcePath() {
			return relativeLocalResourcePath;
		}
		
		public Uri getResourceUri() {
			return resourceUri;
		}
		
		public Products getProduct() {
			return product;
		}
	}
}
