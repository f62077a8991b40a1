package com.belsaro.gcatalog.android.gui.hotspot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.DecodeUtils;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.gui.util.BitmapUtil;
import com.belsaro.gcatalog.android.media.GMediaPlayer;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.Hotspots;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.util.Vector;

/**
 * Hotspot Image Transiction
 */
public class HotspotImgTransiction extends Hotspot {

	private static final int ANIMATION_DURATION = 700;
	
	private Attachments mImageAttach = null;
	private Attachments mImagePageAttach = null;
	private Attachments mAudioAttach = null;

	/**
	 * Constructor
	 * @param inflater
	 * @param imgPage
	 * @param imgPage1
	 * @param imgPage2
	 * @param pageAudioPlayer
	 * @param hots
	 * @param vAttachs
	 */
	public HotspotImgTransiction(LayoutInflater inflater, ImageView imgPage, ImageView imgPage1, ImageView imgPage2, GMediaPlayer pageAudioPlayer, Hotspots hots, Vector<Attachments> vAttachs) {
		// Gets the page image, both overlay views and the page audio player; the other two view
		// slots are passed as null.
		super(4, inflater, imgPage, imgPage1, imgPage2, pageAudioPlayer , null, null, hots, vAttachs);
	}

	
	
	@Override
	protected LinearLayout createHotspotView() {
		
		final Context ctx = mImgPage.getContext();
		
		final LinearLayout hotspotLayout 	= (LinearLayout) mInflater.inflate(R.layout.page_hotspot_img_transiction, null);
		final ImageView hotspotImg			= (ImageView) hotspotLayout.findViewById(R.id.imgHotspot);
			
		// Sets the image's background (1 = circle, 2 = rectangle)
		switch(mHots.getShapeType()){
		
			case 1:
				hotspotImg.setImageResource(R.drawable.hotspot_circle);
				break;
			case 2:
				hotspotImg.setImageResource(R.drawable.hotspot_rectangle);
				break;	
			// Any other shape value keeps the image defined in the layout.
			default:
				break;
		}
		
		
		// LISTENER CLICK 
		hotspotImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// MANAGE PAGE IMAGE
            	mImagePageAttach = getAttachment("imagepagetransition");
            	// Attachments are looked up on each tap, so a hotspot without a page image skips
            	// straight to the audio step.
            	if(mImagePageAttach != null){
            		
            		// A base-page transition only hides both overlays and loads no bitmap.
            		if(mImagePageAttach.isTransictionBasePage()){
            			mImgPage1.setVisibility(View.GONE);
            			mImgPage2.setVisibility(View.GONE);
            		}else{
            		
            			ImageView imgTransiction = null;
            			ImageView imgToHide = null;
            		
            			// Any state other than GONE counts as showing. Example: on the first tap
            			// both overlays are GONE, so the image goes to imgPage1; on the next tap
            			// imgPage1 is showing, so it goes to imgPage2 and imgPage1 fades out.
            			if(mImgPage1.getVisibility() != View.GONE){
            				imgTransiction = mImgPage2;
            				imgToHide = mImgPage1; 
            			}else{
            				imgTransiction = mImgPage1;
            				imgToHide = mImgPage2;
            			}

            		
            			// The name is split at its last dot, so it must contain one. Example: id
            			// 12 and "page.v2.jpg" give fileName "page.v2", extName ".jpg" and the
            			// path "attachments/12_page.v2_default_processed.jpg".
            			String fileName = mImagePageAttach.getFile_file_name().substring(0, mImagePageAttach.getFile_file_name().lastIndexOf('.'));
    	  		  		String extName  = mImagePageAttach.getFile_file_name().substring(mImagePageAttach.getFile_file_name().lastIndexOf('.'));
    	  		  		String resourcePath = "attachments/" + mImagePageAttach.getId() +"_"+fileName + "_default_processed" + extName;
    	  		  		
    	  		  		ResourcesDownloader rd = new ResourcesDownloader(ctx, AppParams.getInstance().getServerResourcesUrl());
    	  		  		Uri imgUri = rd.getLocalMedia(resourcePath);
    	  		  		
    	  		  		// With no local file the overlays are left as they were.
    	  		  		if(imgUri != null){
    	  		  			// The page bitmap is decoded at full size, unlike the hotspot icon,
    	  		  			// which is bounded below.
    	  		  			Bitmap pageBitmap = BitmapFactory.decodeFile(imgUri.getEncodedPath());
    	  		  			imgTransiction.setImageBitmap(pageBitmap);
    	  		  					
    	  		  			Animation animShow = AnimationFactory.fadeInAnimation(ANIMATION_DURATION,0);
    	  		  			Animation animHide = AnimationFactory.fadeOutAnimation(ANIMATION_DURATION,0);
    	  		  			
    	  		  			// Each view gets its fade, lasting ANIMATION_DURATION ms, before its
    	  		  			// visibility changes.
    	  		  			imgToHide.setAnimation(animHide);
    	  		  			imgToHide.setVisibility(View.GONE);
    	  		  			
    	  		  			imgTransiction.setAnimation(animShow);	
    	  		  			imgTransiction.setVisibility(View.VISIBLE);
    	  		  		}
            		}
            	}

            	// MANAGE AUDIO
            	mAudioAttach = getAttachment("audio");
            	if(mAudioAttach != null){

            		// Audio uses the stored file name unchanged, without the processed suffix.
            		String resourcePath = "attachments/" + mAudioAttach.getId() +"_"+mAudioAttach.getFile_file_name();
	  		  		ResourcesDownloader rd = new ResourcesDownloader(ctx, AppParams.getInstance().getServerResourcesUrl());
	  		  		Uri audioUri = rd.getLocalMedia(resourcePath);
	  		  		
	  		  		if(audioUri != null){
	  		  			boolean loop = mAudioAttach.isAudioLoop();
            			// Runs whether or not a page image was changed on this tap.
            			createAndPlay(audioUri.getEncodedPath(), loop);
	  		  		}
	  		  		
            	}
            }
		});
		
		
		
		// The icon is loaded once, when the view is created, not on each tap.
		mImageAttach = getAttachment("image");
		if(mImageAttach != null){
		
			String resourcePath = "attachments/" + mImageAttach.getId() +"_"+mImageAttach.getFile_file_name();
			ResourcesDownloader rd = new ResourcesDownloader(ctx, AppParams.getInstance().getServerResourcesUrl());
		  	Uri imgUri = rd.getLocalMedia(resourcePath);
		  	if(imgUri != null){
		  		Bitmap hBmp;
		  		// Each side is capped on its own: a hotspot wider than MAX_BITMAP_WIDTH is decoded
		  		// at most that wide, while a height within MAX_BITMAP_HEIGHT stays as it is.
		  		int maxW = mHots.getWidth();
		  		int maxH = mHots.getHeight();
		  		if(maxW > AppGlobalConstant.MAX_BITMAP_WIDTH) maxW = AppGlobalConstant.MAX_BITMAP_WIDTH;
		  		if(maxH > AppGlobalConstant.MAX_BITMAP_HEIGHT) maxH = AppGlobalConstant.MAX_BITMAP_HEIGHT;
		  		hBmp = DecodeUtils.decode(ctx, imgUri, maxW, maxH);
		  		// Shape 1 gets a cropped bitmap to match the circle outline.
		  		if(mHots.getShapeType() == 1) hBmp = BitmapUtil.getCroppedBitmap(hBmp);
					 	
		  		hotspotImg.setImageBitmap(hBmp);
		  		hotspotImg.setPadding(2, 2, 2, 2);
		  		
		  		// The 0.6 alpha is applied only when the image attachment was loaded; otherwise
		  		// the plain shape drawable keeps the layout's opacity.
		  		hotspotLayout.setAlpha(0.6f);
		  	}
		}
		
		return hotspotLayout;	
	}
	
	
	/**
	 * Create and Play the current audio file <br>
	 * resets the player, stops any audio on play and plays the given audio path
	 */
	private void createAndPlay(String audioFilePath, boolean loop){
		// Each step has its own try block, so a failure in one step does not skip the next.
		try{
			mPageAudioPlayer.reset();
		}catch(Exception e){}
		
		try{
			if(mPageAudioPlayer.isPlaying()){
				mPageAudioPlayer.stop();
			}	
		}catch(Exception e){}
		
		
		try{
	
			// reset() has to run before this, because MediaPlayer accepts setDataSource only in
			// its idle state, which lets the shared player be reused after earlier audio.
			mPageAudioPlayer.setDataSource(audioFilePath);
			mPageAudioPlayer.setLooping(loop);
			// start() is called only from this callback, which is registered before prepare()
			// runs.
			mPageAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
				@Override
			    public void onPrepared(MediaPlayer mp) {
			    	mPageAudioPlayer.start();
			    }
			});
			
			mPageAudioPlayer.prepare();
			
		}catch(Exception E){
			// Any error during setup is logged, and nothing is played.
			Log.printException(this, E);
		}
	}
	

	@Override
	public boolean requiredAddViewToPage() {
		return true;
	}



	@Override
	public View getHotspotView() {
		// In full-screen mode the container gets a black background each time it is requested;
		// otherwise its background is left as it is.
		if(this.mFullScreen == true) mMainHotspotLayout.setBackgroundResource(R.color.black);
		return mMainHotspotLayout;
	}



	@Override
	public boolean isVisible() {
		return true;
	}

}
