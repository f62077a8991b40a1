/*
 * An audio hotspot with no view of its own. play looks up its audio attachment and, when the file
 * is downloaded, plays it on the page's player, looping when the attachment says so.
 */
package com.belsaro.gcatalog.android.gui.hotspot;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.media.GMediaPlayer;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.Hotspots;

import java.util.Vector;

/**
 * Hotspot Audio: senza vista, suona il suo allegato "audio" con il player della pagina.
 */
public class HotspotAudio extends Hotspot {

	public HotspotAudio(LayoutInflater inflater, ImageView imgPage, GMediaPlayer pageAudioPlayer, Hotspots hots, Vector<Attachments> vAttachs) {
		super(2, inflater, imgPage, null, null, pageAudioPlayer, null, null, hots, vAttachs);
	}

	public void play() {
		Attachments audio = getAttachment("audio");
		Uri audioUri = (audio != null) ? getLocalAttachment(audio) : null;
		// When the attachment is missing or its file is not downloaded, nothing plays and nothing
		// is logged.
		if (audioUri == null) return;
		try {
			// reset comes first because the page player may still hold an earlier source. The
			// calls then go in order: source, looping, prepare, start, and any failure is logged
			// rather than thrown.
			mPageAudioPlayer.reset();
			mPageAudioPlayer.setDataSource(audioUri.getEncodedPath());
			mPageAudioPlayer.setLooping(audio.isAudioLoop());
			mPageAudioPlayer.prepare();
			mPageAudioPlayer.start();
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}

	@Override
	protected View createHotspotView() {
		return null;
	}

	@Override
	public boolean requiredAddViewToPage() {
		return false;
	}

	@Override
	public boolean isVisible() {
		return false;
	}
}
