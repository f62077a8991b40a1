/*
 * Shows one catalog page image inside a zoomable view and lays the page's hotspots over it. The
 * constructor keeps only the catalog hotspots that sit on this page and pairs each one with its
 * attachments. The catalog, the page and that table are saved to and restored from the instance
 * Bundle. onCreateView binds the views and creates the shared audio player, then setPage decodes
 * the local image and, on a short delayed message, builds Hotspot objects by type and adds them to
 * the overlay panel. Once the view exists, onVisible and onHide start or stop the page's audio and
 * video and pass the event to the OnPageListener.
 */
package com.belsaro.gcatalog.android.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.gui.fragment.PageFragment;
import com.belsaro.android.lib.gui.widget.imageview.GImageView;
import com.belsaro.android.lib.gui.widget.imageview.OnDoubleClickListener;
import com.belsaro.android.lib.gui.widget.video.AdvancedVideoView;
import com.belsaro.android.lib.gui.widget.zoomview.ZoomView;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.gui.hotspot.Hotspot;
import com.belsaro.gcatalog.android.gui.hotspot.HotspotAudio;
import com.belsaro.gcatalog.android.gui.hotspot.HotspotImgTransiction;
import com.belsaro.gcatalog.android.gui.hotspot.HotspotJump;
import com.belsaro.gcatalog.android.gui.hotspot.HotspotProduct;
import com.belsaro.gcatalog.android.gui.hotspot.HotspotVideo;
import com.belsaro.gcatalog.android.gui.listener.OnPageListener;
import com.belsaro.gcatalog.android.media.GMediaPlayer;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.model.Hotspots;
import com.belsaro.gcatalog.android.model.Pages;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Visualizza una pagina del catalago.<br>
 * Questo Fragment gestisce la visualizzazione della pagina e degli eventuali hotspot.<br>
 * 
 */
public class FragmentCatalogPage extends PageFragment {
	
	/**
	 * Bundle keys under which onSaveInstanceState stores the state that onCreate reads back.
	 */
	private static final String BUNDLE_KEY_CATALOG = "catalog";
	private static final String BUNDLE_KEY_PAGE = "page";
	private static final String BUNDLE_KEY_HOTSPOT_ATTACHMENTS = "hotspots_attachmentens"; 
	
	private static final Object _lock = new Object();
	
	private Context mCtx = null;
	private ZoomView mZoomView = null;
	private LayoutInflater mInflater = null;
	private RelativeLayout mPanelHotspot = null;
	private RelativeLayout mPanelHotspotVideo = null;
	private GImageView mImgPage0 = null;
	private GImageView mImgPage1 = null;
	private GImageView mImgPage2 = null;
	private FrameLayout mHotspotPanelVideoContainer = null;
	private AdvancedVideoView mPageVideoView = null;
	private GMediaPlayer mPageAudioPlayer = null;
	
	private Catalogs mCat = null;
	private Pages mPage = null;
	
	/**
	 * Becomes true only at the end of onCreateView. Until then onVisible and onHide do nothing.
	 */
	private boolean mIsCreatedView = false;
	/**
	 * Set when a type-3 (video) hotspot is created. Video play and pause are skipped while it is
	 * false.
	 */
	private boolean mPageVideoViewInitialized = false;
	/**
	 * Set once the shared audio player exists, so that pauseAllAudio never touches a null player.
	 */
	private boolean mPageAudioPlayerInitialized = false;
	
	/**
	 * Stays null until createHotspot runs, which happens some time after the view has been
	 * created. The zoom listener checks for null before reading it.
	 */
	private Vector<Hotspot> mVOfHotspot = null; 
	/**
	 * Maps each hotspot on this page to the attachments whose attachable id equals that hotspot's
	 * id.
	 */
	private Hashtable<Hotspots, Vector<Attachments>> mHsHotspotAttachments = null;
	private OnPageListener mPageListener = null;
	
	/**
	 * Permette la creazione della Pagina.<br>
	 * Gli hotspot del catalogo appartenenti alla pagina vengono associati ai rispettivi allegati.
	 */
	public FragmentCatalogPage(Catalogs cat, Pages page, Vector<Hotspots> catalogHotspots, Vector<Attachments> catalogAttachments) {
		// The page number goes to the superclass. The value is -1 when page is null, as it is on
		// the no-argument path.
		super(page!=null?page.getNumber():-1);
		mCat = cat;
		mPage = page;
		mHsHotspotAttachments = new Hashtable<Hotspots, Vector<Attachments>>();
		mIsCreatedView = false;
		mPageVideoViewInitialized = false;
		// Both vectors are required. Otherwise the table stays empty and the page shows no
		// hotspots.
		if (catalogHotspots!=null && catalogAttachments!=null) {
			int s = catalogHotspots.size();
			for (int i=0; i<s; i++) {
				Hotspots hot = catalogHotspots.get(i);
				// If the vectors are non-null, page must be non-null too, because its id is read
				// here.
				if (hot.getPage_id()==page.getId()) {
					// For example, hotspot id 7 gets every attachment with attachable id 7, or an
					// empty vector if there are none.
					mHsHotspotAttachments.put(hot, getAttachments(catalogAttachments, hot.getId()));
				}
			}
		}
	}
	
	/**
	 * Permette la creazione della Pagina.<br>
	 * @NOTE (!)Questo costruttore è obbligatorio per la corretta gestione dei Fragment
	 */
	public FragmentCatalogPage() {
		// This instance has all fields null. It is only usable after onCreate restores them from a
		// saved Bundle, because onCreate dereferences mPage.
		this(null, null, null, null);
	}
	
	/**
	 * Permette di prendere i DataModel {@link Attachments} con un determinato hotspot id.
	 */
	private Vector<Attachments> getAttachments(Vector<Attachments> vAttachments, int hotspot_id) {
		// Linear scan that keeps the input order. vAttachments must not be null.
		Vector<Attachments> vRet = new Vector<Attachments>();
		int s = vAttachments.size();
		for (int i=0; i<s; i++) {
			if (vAttachments.get(i).getAttachable_id()==hotspot_id) {
				vRet.add(vAttachments.get(i));
			}
		}
		return vRet;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// putSerializable needs Catalogs, Pages, and the Hotspots and Attachments stored in the
		// table to be Serializable.
		outState.putSerializable(BUNDLE_KEY_CATALOG, mCat);
		outState.putSerializable(BUNDLE_KEY_PAGE, mPage);
		outState.putSerializable(BUNDLE_KEY_HOTSPOT_ATTACHMENTS, mHsHotspotAttachments);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state replaces whatever the constructor set.
		if (savedInstanceState!=null) {
			mCat = (Catalogs) savedInstanceState.get(BUNDLE_KEY_CATALOG);
			mPage = (Pages) savedInstanceState.get(BUNDLE_KEY_PAGE);
			mHsHotspotAttachments = (Hashtable<Hotspots, Vector<Attachments>>) savedInstanceState.get(BUNDLE_KEY_HOTSPOT_ATTACHMENTS);
		}
		// mPage must be non-null at this point, whether it came from the constructor or the
		// Bundle.
		Log.println("CatalogPageFragment constructor "+mPage.getId());
	}

	@Override
	public void onVisible() {
		// Before the view exists no hotspots exist either. setPage calls onVisible itself later if
		// the page is visible by then.
		if (mIsCreatedView) {
			playHotspotAudio();
			playHotspotVideo();
			if (mPageListener!=null) mPageListener.onVisiblePage(mPage);
		}
	}
	
	@Override
	public void onHide() {
		if (mIsCreatedView) {
			// Passing true rewinds the video to 0, so it starts from the beginning the next time
			// the page is shown.
			pauseAllVideo(true);
			pauseAllAudio();
			if (mPageListener!=null) mPageListener.onHidePage(mPage);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Overlays are hidden while the rotated layout settles. After 300 ms the hotspot positions
		// are recomputed and the panels fade back in.
		mPanelHotspot.setVisibility(View.INVISIBLE);
		mPanelHotspotVideo.setVisibility(View.INVISIBLE);
		
		// A Handler built without a Looper posts to the current thread's looper, so the delayed
		// work runs on the UI thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				updateHotspotsPosition();
				AnimationFactory.fadeIn(mPanelHotspot);
				AnimationFactory.fadeIn(mPanelHotspotVideo);
			}
		};
		handler.sendMessageDelayed(handler.obtainMessage(), 300);
		
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Only the audio player is released here. It is stopped only if it is playing, and any
		// exception is ignored.
		if (mPageAudioPlayer!=null) {
			try {
				if (mPageAudioPlayer.isPlaying()) mPageAudioPlayer.stop();
				mPageAudioPlayer.release();
				Log.println("Audio Player on page "+mPage.getNumber()+ " destroyed.");
			}
			catch (Exception E){}
		}
	}

	
	@SuppressWarnings("unused")
	private void playWebView(WebView wv) {
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The application context is later used by setPage for the ResourcesDownloader.
		mCtx = getActivity().getApplicationContext();
		
		long ms = System.currentTimeMillis();
		
		/* Inflate the layout for this fragment */
		View view = inflater.inflate(R.layout.catalog_page, container, false);
		
		TextView txtPageNumber = (TextView) view.findViewById(R.id.txtPageNumber);
		txtPageNumber.setText(" " +mPage.getNumber());
		
		mInflater = inflater;
		mZoomView = (ZoomView) view.findViewById(R.id.zoomView);
		mPanelHotspot = (RelativeLayout) view.findViewById(R.id.hotspotPanel);
		mPanelHotspotVideo = (RelativeLayout) view.findViewById(R.id.hotspotPanelVideo);
		mImgPage0 = (GImageView) view.findViewById(R.id.imgPage);
		mImgPage1 = (GImageView) view.findViewById(R.id.imgPage1);
		mImgPage2 = (GImageView) view.findViewById(R.id.imgPage2);
		mHotspotPanelVideoContainer = (FrameLayout) view.findViewById(R.id.hotspotPanelVideoContainer);

		// The video view stays hidden until playHotspotVideo fades it in.
		mPageVideoView = (AdvancedVideoView) view.findViewById(R.id.hotspotVideo1);
		mPageVideoView.setVisibility(View.GONE);
		mPageVideoView.setDrawingCacheEnabled(true);
		mPageVideoView.setMediaControllerAnchorView(mHotspotPanelVideoContainer); //Tell the video where to anchor its controller/progress bar
		
		// Automatic zoom on double tap is off. The double-click handlers below toggle auto zoom
		// themselves.
		mZoomView.setAutoZoomOnDoubleTap(false);
		mZoomView.setMiniMapEnabled(ZoomView.MiniMapType.GONE);
		mZoomView.setMiniMapColor(Color.LTGRAY);
		mZoomView.setMiniMapCaption("Zoom preview");
		mZoomView.setMiniMapCaptionColor(Color.RED);
		mZoomView.setMiniMapCaptionSize(20.0F);
		// Keeps the video container lined up with the video hotspot while the page is zoomed or
		// panned.
		mZoomView.setListner(new ZoomView.ZoomViewListener() {
			private HotspotVideo htVideo = null;
			private RelativeLayout.LayoutParams llp = null;

			// Finds the first HotspotVideo lazily, once mVOfHotspot exists, and caches it. llp is
			// the container's own params object and is changed in place.
			private void setHtVideo() {
				if (htVideo==null && mVOfHotspot != null) { 
					for (Hotspot ht : mVOfHotspot) {
						if (ht instanceof HotspotVideo) {
							htVideo = (HotspotVideo) ht;
							llp = (RelativeLayout.LayoutParams) mHotspotPanelVideoContainer.getLayoutParams();
							break;
						}
					}
				}
			}
			
			@Override
			public void onZoom(float zoom, float zoomx, float zoomy) {
			}
			
			@Override
			public void onMove(float left, float top, int width, float zoom) {
				setHtVideo();
				if (htVideo!=null) {
					// Worked example: hotspot x=100, w=200, zoom 2, left=30 gives width 400 and
					// leftMargin 100*2-30*2=140.
					llp.width = (int) (htVideo.getHotspotW()*zoom); 
					llp.height = (int) (htVideo.getHotspotH()*zoom);
					llp.leftMargin = (int) (htVideo.getHotspotX()*zoom - (left*zoom));
					llp.topMargin =  (int) (htVideo.getHotspotY()*zoom - (top*zoom));
					mHotspotPanelVideoContainer.setLayoutParams(llp);
				}
			}
		});
		
		// All three image views share the same click and double-click behaviour, so whichever
		// image is currently shown responds the same way.
		mImgPage0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPageListener!=null) mPageListener.onClickPage(mPage);
			}
		});
		
		mImgPage0.setOnDoubleClickListener(new OnDoubleClickListener() {
			@Override
			public void onDoubleClick(View view) {
				if (mPageListener!=null) mPageListener.onDoubleClickPage(mPage);
				mZoomView.toggleAutoZoom();
			}
		});
		
		// The two extra image views start hidden. They are handed to the image-transition hotspot.
		mImgPage1.setVisibility(View.GONE);
		mImgPage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPageListener!=null) mPageListener.onClickPage(mPage);
			}
		});
		
		mImgPage1.setOnDoubleClickListener(new OnDoubleClickListener() {
			@Override
			public void onDoubleClick(View view) {
				if (mPageListener!=null) mPageListener.onDoubleClickPage(mPage);
				mZoomView.toggleAutoZoom();
			}
		});
		
		mImgPage2.setVisibility(View.GONE);
		mImgPage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mPageListener!=null) mPageListener.onClickPage(mPage);
			}
		});
		
		mImgPage2.setOnDoubleClickListener(new OnDoubleClickListener() {
			@Override
			public void onDoubleClick(View view) {
				if (mPageListener!=null) mPageListener.onDoubleClickPage(mPage);
				mZoomView.toggleAutoZoom();
			}
		});
		
		// One player is shared by the audio and image-transition hotspots. It is released in
		// onDestroyView.
		mPageAudioPlayer = new GMediaPlayer();
		mPageAudioPlayerInitialized = true;
		
		// The hotspot work inside setPage is posted as a message. It runs after this method has
		// returned and after mIsCreatedView has been set, so its onVisible call is not ignored.
		setPage();
		mIsCreatedView = true;
		Log.println("create Page View: "+(System.currentTimeMillis()-ms));
		return view;
	}
	
	/**
	 * Imposta il Listener legato al Touch della pagina
	 * @param listener
	 */
	public void setOnClickPageListener(OnPageListener listener) {
		// The listener may stay null. Every callback checks for null before using it.
		mPageListener = listener;
	}
	
	
	/**
	 * Carica l'immagine locale della pagina e, una volta impostata, crea e aggiunge gli hotspot.
	 */
	private void setPage(){
		// The local file path is built from the ids. For example, catalog 3 and page 12 give
		// catalogs/3/page_12_default.jpg.
		ResourcesDownloader rd = new ResourcesDownloader(mCtx, AppParams.getInstance().getServerResourcesUrl());
		Uri imgUri = rd.getLocalMedia("catalogs/"+mCat.getId()+"/page_"+mPage.getId()+"_default.jpg");
		// If there is no local file or the decode fails, no image is set and no hotspots are
		// created.
		if (imgUri!=null) {
			String imgPath = imgUri.getEncodedPath();
			Log.println("Set PAGE: "+mPage.getNumber());
			// Decodes the file at full size, with no sampling.
			Bitmap pageBitmap = BitmapFactory.decodeFile(imgPath);
			if (pageBitmap!=null) {
				mImgPage0.setImageBitmap(pageBitmap);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						createHotspot();
						addHotspotsToPage();
						if (isVisibleToUser()) {
							onVisible();
						}
					}
				};
				// The 10 ms delay puts hotspot creation after the bitmap has been set and after
				// onCreateView has returned.
				handler.sendMessageDelayed(handler.obtainMessage(), 10);
			}
		}
	}

	
	/**
	 * Crea gli hotspot della pagina in base al loro tipo (prodotto, audio, video, transizione, salto).
	 */
	private void createHotspot() {
		// The list is rebuilt from scratch. Its order follows the Hashtable enumeration, not any
		// order on the page.
		mVOfHotspot = new Vector<Hotspot>();
		Enumeration<Hotspots> enHotspots = mHsHotspotAttachments.keys();
		
		while (enHotspots.hasMoreElements()) {
			final Hotspots hots = enHotspots.nextElement();
			Vector<Attachments> vAttachs = mHsHotspotAttachments.get(hots);
			
			Hotspot hotspot = null;
			// Type codes: 1 product, 2 audio, 3 video, 4 image transition, 5 jump. Any other value
			// leaves hotspot null, and that entry is skipped.
			switch(hots.getType()) {
				case 1:
					hotspot = new HotspotProduct(mInflater, mImgPage0, hots, vAttachs);
					// Product and jump clicks pass the hotspot data model to the listener.
					hotspot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPageListener!=null) mPageListener.onClickHotSpot(hots);
						}
					});
					break;
	
				case 2:
					// Audio hotspots play through the page's shared player.
					hotspot = new HotspotAudio(mInflater, mImgPage0, mPageAudioPlayer, hots, vAttachs);
					break;
					
				case 3:
					hotspot = new HotspotVideo(mInflater, mImgPage0, mHotspotPanelVideoContainer, mPageVideoView, hots, vAttachs);
					// Tapping the video hotspot only shows the media controller.
					hotspot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPageVideoView.showMediaController();
						}
					});
					mPageVideoViewInitialized = true;
					break;
					
				case 4:
					hotspot = new HotspotImgTransiction(mInflater, mImgPage0, mImgPage1, mImgPage2, mPageAudioPlayer, hots, vAttachs);
					break;
					
				case 5:
					hotspot = new HotspotJump(mInflater, mImgPage0, hots, vAttachs);
					hotspot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPageListener!=null) mPageListener.onClickHotSpot(hots);
						}
					});
					break;
			}
			
			if (hotspot!=null) {
				mVOfHotspot.add(hotspot);
			}
		}

	}

	/**
	 * Permette di aggiungere gli hotspot nella pagina
	 */
	private void addHotspotsToPage() {
		// The panel is hidden while views are added and faded in at the end.
		mPanelHotspot.setVisibility(View.INVISIBLE);
		try {
			for (final Hotspot hotspot : mVOfHotspot) {
				if (hotspot.isVisible()) {
					// Hotspots that do not need adding only get fresh layout params on their
					// existing view.
					if (hotspot.requiredAddViewToPage()) {
						mPanelHotspot.addView(hotspot.getHotspotView(), hotspot.getLayoutParams());
					}
					else {
						hotspot.getHotspotView().setLayoutParams(hotspot.getLayoutParams());
					}
				}
			}
		}
		catch(Exception E) {
			E.printStackTrace();
		}
		AnimationFactory.fadeIn(mPanelHotspot);
	}
	
	/**
	 * Upadate del posizionamento degli hotspot in relazione al cambiamento della grandezza della pagine 
	 * in seguito al cambio di rotazione dello schermo (portrait - landscape)
	 */
	private void updateHotspotsPosition() {
		try {
			// If rotation happens before createHotspot, mVOfHotspot is null. The resulting
			// exception is caught and printed.
			for (final Hotspot hotspot : mVOfHotspot) {
				if (hotspot.isVisible()) {
					hotspot.getHotspotView().setLayoutParams(hotspot.getLayoutParams());
				}
			}
		}
		catch(Exception E) {
			E.printStackTrace();
		}
	}
	
	
	/**
	 * Reset della pagina transiction: nasconde le immagini di transizione
	 */
	private void resetPageTransiction() {
		mImgPage1.setVisibility(View.GONE);
		mImgPage2.setVisibility(View.GONE);
	}
	
	private void playHotspotVideo() {
		try {
			// The video starts at once, and the view is faded in 100 ms later.
			if (mPageVideoViewInitialized) {
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						mPageVideoView.setAnimation(AnimationFactory.fadeInAnimation(500, 0));
						mPageVideoView.setVisibility(View.VISIBLE);
					}
				};
				// Skipped if the video is already playing, so it is not restarted.
				if (!mPageVideoView.isPlaying()) {
					mPageVideoView.start();
				}
				handler.sendMessageDelayed(handler.obtainMessage(), 100);
			}
		}
		catch(Exception E) {
			E.printStackTrace();
		}
	}
	
	private void pauseAllVideo(boolean resume) {
		if (mPageVideoViewInitialized) {
			try {
				// Pauses and hides the video. With resume true it then rewinds to 0 and makes the
				// view visible again.
				if (mPageVideoView.isPlaying()) mPageVideoView.pause();
				mPageVideoView.setVisibility(View.GONE);
			}
			catch (Exception E) {}
			if (resume) {
				try {
					mPageVideoView.seekTo(0);
					mPageVideoView.setVisibility(View.VISIBLE);
				}
				catch (Exception E) {}
			}
		}
	}
	
	private void playHotspotAudio() {
		try {
			// Plays only the first audio hotspot found. If hotspots are not built yet, the
			// resulting exception is ignored.
			for (Hotspot hotspot : mVOfHotspot) {
				if (hotspot instanceof HotspotAudio) {
					HotspotAudio hotAudio = (HotspotAudio) hotspot;
					hotAudio.play();
					break;
				}
			}
		}
		catch(Exception E) {}
	}
	
	private void pauseAllAudio() {
		if (mPageAudioPlayerInitialized) {
			try {
				// The player is stopped, not paused, when the page hides.
				if (mPageAudioPlayer.isPlaying()) mPageAudioPlayer.stop();
			}
			catch (Exception E) {}
		}
	}
	
		
		
}
