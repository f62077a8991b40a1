/*
 * A video hotspot that reuses the page's video container instead of inflating a view. At creation
 * it points the video view at the downloaded video file and routes clicks on the container to the
 * hotspot's listener.
 */
package com.belsaro.gcatalog.android.gui.hotspot;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belsaro.android.lib.gui.widget.video.AdvancedVideoView;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.Hotspots;

import java.util.Vector;

/**
 * Hotspot Video: il contenitore video della pagina va sopra il rettangolo dell'hotspot e la sua
 * video view carica l'allegato "video" (FragmentCatalogPage lo avvia e lo ferma).
 */
public class HotspotVideo extends Hotspot {

	public HotspotVideo(LayoutInflater inflater, ImageView imgPage, FrameLayout videoContainer, AdvancedVideoView videoView, Hotspots hots, Vector<Attachments> vAttachs) {
		super(3, inflater, imgPage, null, null, null, videoContainer, videoView, hots, vAttachs);
	}

	@Override
	protected View createHotspotView() {
		Attachments video = getAttachment("video");
		Uri videoUri = (video != null) ? getLocalAttachment(video) : null;
		// When the video is not downloaded, the view gets no new path here.
		if (videoUri != null) mVideoView.setVideoPath(videoUri.getEncodedPath());
		mVideoContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mClickListener is read at click time, so a listener set after construction still
				// receives the clicks.
				if (mClickListener != null) mClickListener.onClick(v);
			}
		});
		return mVideoContainer;
	}

	@Override
	public boolean requiredAddViewToPage() {
		return false;
	}

	@Override
	public boolean isVisible() {
		return true;
	}
}
