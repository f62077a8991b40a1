/*
 * Static helpers that activities call to set themselves up. The two public overloads pass either
 * Sherlock activity's support action bar to one private routine. That routine sets the title from
 * the last selected company's database row and the logo from a locally downloaded file. The other
 * helpers show a two-button confirmation dialog and shrink an activity's window into a popup. The
 * class keeps no state: each call reads AppParams and AppDb afresh.
 */
package com.belsaro.gcatalog.android.gui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.model.Companies;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

/**
 * Utility comuni alle activity: titolo e logo della company, dialog di conferma, activity come popup.
 */
public class FrmUtil {

	/**
	 * Share of the display height that viewAsPopup gives the window.
	 */
	private static final int POPUP_HEIGHT_PERCENT = 90;

	private FrmUtil() {}

	public static void setCompanyActionBarTitleAndLogo(SherlockActivity activity) {
		setCompanyTitleAndLogo(activity, activity.getSupportActionBar());
	}

	public static void setCompanyActionBarTitleAndLogo(SherlockFragmentActivity activity) {
		setCompanyTitleAndLogo(activity, activity.getSupportActionBar());
	}

	/**
	 * Titolo = nome dell'ultima company selezionata, logo = companies/<id>/logo.png se scaricato
	 */
	private static void setCompanyTitleAndLogo(Context ctx, ActionBar ab) {
		AppParams p = AppParams.getInstance();
		int companyId = p.getLastCompanyId();
		// The title depends on this constant, while the logo below is handled either way.
		if (AppGlobalConstant.SHOW_COMPANY_TITLE_IN_ACTIVITY) {
			try {
				// A failing lookup is logged and leaves the title as it was, and so does a missing
				// row (null).
				Companies company = AppDb.getInstance().getDAOFactory().getDAOCompanies().getRecord(companyId);
				if (company != null) ab.setTitle(company.getName());
			} catch (Exception e) {
				Log.printException(ctx, e);
			}
		}
		// The path is built as folder/companyId/file name, so company 7 looks for
		// COMPANY_FOLDER/7/COMPANY_LOGO_FILE_NAME.
		Uri logo = new ResourcesDownloader(ctx, p.getServerResourcesUrl()).getLocalMedia(AppGlobalConstant.COMPANY_FOLDER + "/" + companyId + "/" + AppGlobalConstant.COMPANY_LOGO_FILE_NAME);
		// When there is no local copy, or the file cannot be decoded, d stays null and the action
		// bar keeps its current logo.
		Drawable d = (logo != null) ? Drawable.createFromPath(logo.getEncodedPath()) : null;
		if (d != null) ab.setLogo(d);
	}

	/**
	 * The cancel button has no listener, so it only dismisses the dialog, and onOk runs only on
	 * the positive button.
	 */
	public static void showDialog(Context ctx, String title, String message, String ok, String cancel, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(ctx)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(ok, onOk)
			.setNegativeButton(cancel, null)
			.show();
	}

	/**
	 * ViewGroup.indexOfChild gives -1 when child is not a direct child of parent.
	 */
	public static int getChildIndex(ViewGroup parent, View child) {
		return parent.indexOfChild(child);
	}

	/**
	 * Da chiamare prima di setContentView: la finestra occupa parte dello schermo (verso gravity);
	 * con il tema traslucido dell'activity (manifest) quella sottostante resta visibile.
	 */
	public static void viewAsPopup(Activity activity, int gravity) {
		Window w = activity.getWindow();
		// The window's current parameters are changed in place and then handed back with
		// setAttributes so that the changes take effect.
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Multiplying before dividing keeps integer precision: a 1280-pixel-high display gives
		// 1280 * 90 / 100 = 1152 pixels.
		lp.height = activity.getResources().getDisplayMetrics().heightPixels * POPUP_HEIGHT_PERCENT / 100;
		lp.gravity = gravity;
		w.setAttributes(lp);
	}
}
