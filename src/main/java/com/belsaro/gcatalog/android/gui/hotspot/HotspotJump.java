/*
 * Page hotspot that does no page or audio work itself and only hands taps to the click listener
 * held by the base class, passing its whole layout as the clicked view. Its icon starts as the
 * circle or rectangle drawable for the hotspot's shape. If the "image" attachment exists locally,
 * the icon is replaced by that image, decoded within the hotspot size capped by the global bitmap
 * limits. That image is cropped for shape 1 and drawn at 60% opacity.
 */
package com.belsaro.gcatalog.android.gui.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsaro.android.lib.util.DecodeUtils;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.gui.util.BitmapUtil;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.Hotspots;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.util.Vector;

/**
 * Hotspot Jump
 */
public class HotspotJump extends Hotspot{

	private Attachments mImageAttach = null;
	
	/**
	 * Constructor
	 * @param inflater
	 * @param imgPage
	 * @param hots
	 * @param vAttachs
	 */
	public HotspotJump(LayoutInflater inflater, ImageView imgPage, Hotspots hots, Vector<Attachments> vAttachs) {
		// Only the page image, the hotspot data and the attachments are supplied; there are no
		// overlay views or audio player.
		super(5, inflater, imgPage, null, null, null, null, null, hots, vAttachs);
	}

	
	@Override
	protected LinearLayout createHotspotView() {
		
		final Context ctx = mImgPage.getContext(); 
		
		final LinearLayout hotspotLayout = (LinearLayout) mInflater.inflate(R.layout.page_hotspot_product_detail, null);
		ImageView hotspotImg = (ImageView) hotspotLayout.findViewById(R.id.imgHotspot);
			
		// Sets the image's background (1 = circle, 2 = rectangle)
		switch(mHots.getShapeType()){
		
			case 1:
				hotspotImg.setImageResource(R.drawable.hotspot_circle);
				break;
			case 2:
				hotspotImg.setImageResource(R.drawable.hotspot_rectangle);
				break;	
			default:
				break;
		}
		
		
		// LISTENER CLICK 
		hotspotImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The container layout, not the tapped ImageView, is passed on; with no listener
            	// set, the tap does nothing.
            	if(mClickListener != null) mClickListener.onClick(hotspotLayout);
            	
            }
		});
		
		mImageAttach = getAttachment("image");
		if(mImageAttach != null){
		
			// Example: id 7 and "arrow.png" give "attachments/7_arrow.png".
			String resourcePath = "attachments/" + mImageAttach.getId() +"_"+mImageAttach.getFile_file_name();
		
			ResourcesDownloader rd = new ResourcesDownloader(ctx, AppParams.getInstance().getServerResourcesUrl());
		  	Uri imgUri = rd.getLocalMedia(resourcePath);
		  	if(imgUri != null){
		  		Bitmap hBmp;
		  		int maxW = mHots.getWidth();
		  		int maxH = mHots.getHeight();
		  		// Each side is capped on its own, so only a side larger than its global limit is
		  		// reduced.
		  		if(maxW > AppGlobalConstant.MAX_BITMAP_WIDTH) maxW = AppGlobalConstant.MAX_BITMAP_WIDTH;
		  		if(maxH > AppGlobalConstant.MAX_BITMAP_HEIGHT) maxH = AppGlobalConstant.MAX_BITMAP_HEIGHT;
		  		hBmp = DecodeUtils.decode(ctx, imgUri, maxW, maxH);
		  		// Shape 1 gets a cropped bitmap to match its circle outline.
		  		if(mHots.getShapeType() == 1) hBmp = BitmapUtil.getCroppedBitmap(hBmp);
					 	
		  		hotspotImg.setImageBitmap(hBmp);
		  		hotspotImg.setPadding(2, 2, 2, 2);
		  		
		  		// The 60% opacity is applied only when the attachment image was loaded.
		  		hotspotLayout.setAlpha(0.6f);
		  	}
		}
		
		return hotspotLayout;
	}
	


	@Override
	public boolean requiredAddViewToPage() {
		return true;
	}


	@Override
	public boolean isVisible() {
		// Always reports visible.
		return true;
	}
}
