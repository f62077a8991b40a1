/*
 * Base of the page hotspots. The constructor stores the page views and players a subclass may
 * need, decides whether the hotspot covers the whole page image, and then asks the subclass for
 * its view. Position and size come from the ImageView's current image matrix, so they follow the
 * page's displayed scale and offset, and getLayoutParams packs them for a RelativeLayout.
 * Attachments are looked up by typ and resolved to downloaded local files.
 */
package com.belsaro.gcatalog.android.gui.hotspot;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belsaro.android.lib.gui.widget.video.AdvancedVideoView;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.media.GMediaPlayer;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.Hotspots;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.util.Vector;

/**
 * Base degli hotspot di una pagina: la vista dell'hotspot e la sua posizione sopra il suo rettangolo
 * dell'immagine della pagina come e' mostrata (coordinate dell'hotspot in pixel dell'immagine).
 */
public abstract class Hotspot {

	protected LayoutInflater mInflater;
	protected ImageView mImgPage;
	protected ImageView mImgPage1;
	protected ImageView mImgPage2;
	protected GMediaPlayer mPageAudioPlayer;
	protected FrameLayout mVideoContainer;
	protected AdvancedVideoView mVideoView;
	protected Hotspots mHots;
	protected View.OnClickListener mClickListener = null;
	/** l'hotspot copre tutta l'immagine della pagina */
	protected boolean mFullScreen;
	protected View mMainHotspotLayout;

	private Vector<Attachments> mVAttachs;

	/**
	 * @param type 1 prodotto, 2 audio, 3 video, 4 transizione immagine, 5 salto
	 */
	public Hotspot(int type, LayoutInflater inflater, ImageView imgPage, ImageView imgPage1, ImageView imgPage2, GMediaPlayer pageAudioPlayer,
			FrameLayout videoContainer, AdvancedVideoView videoView, Hotspots hots, Vector<Attachments> vAttachs) {
		mInflater = inflater;
		mImgPage = imgPage;
		mImgPage1 = imgPage1;
		mImgPage2 = imgPage2;
		mPageAudioPlayer = pageAudioPlayer;
		mVideoContainer = videoContainer;
		mVideoView = videoView;
		mHots = hots;
		mVAttachs = vAttachs;
		// Without a drawable there is no intrinsic size to compare against, so mFullScreen is
		// false.
		Drawable d = imgPage.getDrawable();
		// Example: with an 800x600 image, a hotspot at (0,0) sized 800x600 gives true, one at
		// (-5,0) sized 810x600 also gives true, and one at (10,0) gives false.
		mFullScreen = d != null && hots.getX() <= 0 && hots.getY() <= 0
				&& hots.getX() + hots.getWidth() >= d.getIntrinsicWidth() && hots.getY() + hots.getHeight() >= d.getIntrinsicHeight();
		// This runs last in the base constructor, after the base fields are set but before any
		// subclass field initialisers, so createHotspotView may rely only on base fields.
		mMainHotspotLayout = createHotspotView();
	}

	protected abstract View createHotspotView();

	/** true: la vista va aggiunta al pannello degli hotspot; false: e' gia' nel layout della pagina */
	public abstract boolean requiredAddViewToPage();

	public abstract boolean isVisible();

	public View getHotspotView() {
		return mMainHotspotLayout;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public RelativeLayout.LayoutParams getLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getHotspotW(), getHotspotH());
		lp.leftMargin = getHotspotX();
		lp.topMargin = getHotspotY();
		return lp;
	}

	/** il primo allegato dell'hotspot del tipo dato, o null */
	public Attachments getAttachment(String typ) {
		for (Attachments att : mVAttachs) {
			if (typ.equals(att.getTyp())) return att;
		}
		return null;
	}

	/** file locale dell'allegato, o null se non scaricato */
	protected Uri getLocalAttachment(Attachments att) {
		ResourcesDownloader rd = new ResourcesDownloader(mImgPage.getContext(), AppParams.getInstance().getServerResourcesUrl());
		// The local name is the attachment id, an underscore and the stored file name, placed
		// under the attachments folder. For example, id 12 and "a.mp3" give
		// ATTACHMENTS_FOLDER/12_a.mp3.
		return rd.getLocalMedia(AppGlobalConstant.ATTACHMENTS_FOLDER + "/" + att.getId() + "_" + att.getFile_file_name());
	}

	public int getHotspotX() {
		// Example: padding 10, translation 20, scale 0.5 and hotspot x 100 give 10 + 20 + 50 = 80
		// pixels from the view's left edge. The padding is added because the image matrix places
		// the image inside the padded area.
		return Math.round(mImgPage.getPaddingLeft() + pageMatrixValue(Matrix.MTRANS_X) + mHots.getX() * pageMatrixValue(Matrix.MSCALE_X));
	}

	public int getHotspotY() {
		return Math.round(mImgPage.getPaddingTop() + pageMatrixValue(Matrix.MTRANS_Y) + mHots.getY() * pageMatrixValue(Matrix.MSCALE_Y));
	}

	public int getHotspotW() {
		// Width and height use only the scale, so 300 image pixels at scale 0.5 give 150.
		return Math.round(mHots.getWidth() * pageMatrixValue(Matrix.MSCALE_X));
	}

	public int getHotspotH() {
		return Math.round(mHots.getHeight() * pageMatrixValue(Matrix.MSCALE_Y));
	}

	/** valore della matrice con cui l'ImageView mostra la pagina (fitCenter: scala e centratura) */
	private float pageMatrixValue(int index) {
		// The matrix is read afresh on every call, so the result reflects the image matrix at the
		// moment of the call.
		float[] values = new float[9];
		mImgPage.getImageMatrix().getValues(values);
		return values[index];
	}
}
