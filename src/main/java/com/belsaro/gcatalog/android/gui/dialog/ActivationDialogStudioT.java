/*
 * Shows an activation dialog with two panes: lnPublic, whose button starts activation with a fixed
 * built-in code, and lnRivenditore, revealed by insertCode, where a code is typed and submitted.
 * Both paths go through activate, which builds messageHandler, registers this object with the
 * shared AppActivationProcess and starts it. Listener callbacks post Messages to that handler,
 * which mirrors the status text into both panes' labels and closes the dialog after a successful
 * end. A successful onEnd first resets the sync settings and wipes local resources and catalogue
 * tables, and onActivationDone stores the server address and credentials.
 */
package com.belsaro.gcatalog.android.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.activation.ActivationProcessListener;
import com.belsaro.gcatalog.android.app.AppActivationProcess;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ActivationDialogStudioT implements ActivationProcessListener {
	public static final int REGION_ITALY = 1;
	/**
	 * What codes for handleMessage: SHOW_MESSAGE carries text in obj, while SYNC_END carries the
	 * outcome in arg1, which is 1 for success and 0 otherwise.
	 */
	private static final int MSG_WHAT_SHOW_MESSAGE = 1;
	private static final int MSG_WHAT_SYNC_END = 2;

	private Context context = null;
	private LayoutInflater inflater = null;
	private LinearLayout lnPublic = null;
	private LinearLayout lnRivenditore = null;

	/**
	 * Kept from show so that insertCode and the handler can reach the open dialog; it stays null
	 * if building the dialog failed.
	 */
	private AlertDialog dialog = null;
	private DialogInterface.OnDismissListener dismissListener = null;

	private ImageView btn_activationCode = null;
	private Button btn_public = null;
	private Button btn_rivenditore = null;

	AlertDialog.Builder builder = null;
	/**
	 * The inflated view is kept so insertCode can look up the lnRivenditore pane's widgets after
	 * show has returned.
	 */
	View mainView = null;
	TextView txtActivationCode = null;
	/**
	 * Null until activate runs; each listener callback dereferences it, so callbacks rely on
	 * activate having run first.
	 */
	private Handler messageHandler = null;
	private TextView txtSyncMessage = null;
	/**
	 * Status label inside the public pane; the handler writes to it as well as to txtSyncMessage,
	 * so whichever pane is visible shows progress.
	 */
	private TextView txtSyncMessagePublic = null;
	private TextView txtVer = null;

	/**
	 * Costruttore
	 *
	 * @param context
	 */
	public ActivationDialogStudioT(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Read by show and again by insertCode, so a listener set between the two calls still reaches
	 * the dialog once the second pane opens.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public void show() {

		mainView = inflater.inflate(R.layout.dialog_activation_studiot, null);
		lnPublic = (LinearLayout) mainView.findViewById(R.id.lnPublic);
		lnRivenditore = (LinearLayout) mainView.findViewById(R.id.lnRivenditore);
		// set version code
		txtVer = (TextView) mainView.findViewById(R.id.txtVersion);
		txtVer.setText("Ver. " + getVersionStr(context));

		// sync message
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);
		txtSyncMessagePublic = (TextView) mainView.findViewById(R.id.txtSyncMessagePublic);

		btn_public = (Button) mainView.findViewById(R.id.btn_public);
		btn_public.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A non-empty code makes activate use it as given instead of reading the text
				// field.
				activate("79N9RV2R");

			}
		});

		btn_rivenditore = (Button) mainView.findViewById(R.id.btn_rivenditore);
		btn_rivenditore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switches to the code-entry pane rather than starting activation.
				insertCode();
			}
		});

		try {
			builder = new AlertDialog.Builder(context);

			builder.setTitle(context.getString(R.string.app_name));

			builder.setView(mainView);
			builder.setCancelable(true);
			// The single button is labelled cancel; cancelling also dismisses the dialog, which
			// fires the dismiss listener attached below.
			builder.setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			// The returned dialog is stored so the handler can close it after a successful
			// activation.
			dialog = builder.show();

			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}
		} catch (Exception E) {
			Log.println("AboutDialog.showWidthPercent() error : " + E.getMessage());
		}
	}

	private void insertCode() {
		// The public pane is removed from the layout, and the other pane starts its grow animation
		// before being made visible.
		lnPublic.setVisibility(View.GONE);
		lnRivenditore.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_bottomleft_to_topright));
		lnRivenditore.setVisibility(View.VISIBLE);

		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);

		btn_activationCode = (ImageView) mainView.findViewById(R.id.btnActivationCode);
		btn_activationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty argument tells activate to read the code typed into txtActivationCode.
				activate("");
			}
		});

		txtActivationCode = (TextView) mainView.findViewById(R.id.txtActivationCode);

		try {

			// Attaches any dismiss listener set after show; if show failed, dialog is null, and
			// the resulting exception is only logged.
			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}
		} catch (Exception E) {
			Log.println("AboutDialog.showWidthPercent() error : " + E.getMessage());
		}
	}

	private String getVersionStr(Context context) {
		String str = "";
		try {
			// Any failure looking up this fixed package name leaves the empty string as the
			// result.
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.belsaro.gcatalog.android", 0);
			str = pi.versionName;
		} catch (Exception E) {
			E.printStackTrace();
		}
		return str;
	}

	/**
	 * ###################################################################################
	 * ActivationProcessListener
	 * ###################################################################################
	 */
	@Override
	public void onStart() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Connessione in corso...";
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onEnd(boolean doneOk) {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SYNC_END;
		// arg1 carries the outcome because the handler closes the dialog only when it reads 1.
		msg.arg1 = doneOk ? 1 : 0;

		if (doneOk) { // Aggiorno i parametri di connessione
			AppParams p = AppParams.getInstance();
			// On success, the stored sync identifier and last-connect time are reset to empty and
			// zero.
			p.setSyncUuid("");
			p.setSyncLastConnect(0);

			// cancello tutti i dati
			try {
				// Recursively deletes the resources folder at a fixed path; a failure is logged
				// and the table wipe still runs.
				FileUtils.deleteDirectory(new File("/data/data/com.belsaro.gcatalog.android/resources"));
			} catch (Exception E) {
				Log.printException(this, E);
			}

			try {
				// One try block covers every table, so an exception from any deleteAll skips the
				// remaining tables and is only logged.
				AppDb.getInstance().getDAOFactory().getDAOAttachments().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCatalogTranslations().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCatalogs().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCategories().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCategoriesProducts().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCategoryTranslations().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCompanies().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOContexts().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOHotspotTranslations().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOHotspots().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOHotspotsProducts().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOImages().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOPages().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOProducts().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOProductTranslations().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOResources().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAODistributionProfiles().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCatTagGroup().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOTagGroup().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOTag().deleteAll();
			} catch (Exception E) {
				Log.printException(this, E);
			}
		}
		// Posted only after the reset above returns, so a successful run closes the dialog after
		// local data has been cleared.
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onCreateConnection() {
	}

	@Override
	public void onCreateConnectionError() {
	}

	@Override
	public void onCreateConnectionDone() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione in corso...";
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onActivationCodeError() {
		// Error outcomes only change the status text; the button is re-enabled and the dialog
		// closed only through the SYNC_END posted by onEnd.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione errato.";
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onActivationAlreadyActivatedError() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione già utilizzato.";
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onActivationDone(String serverUrl, String user, String pwd) {
		// Aggiorno l'interfaccia
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione avvenuta con successo.";
		messageHandler.sendMessage(msg);

		// Salvo l'url e le credenziali
		AppParams params = AppParams.getInstance();
		// The server address, user and password are written to the shared AppParams as received.
		params.setServerUrl(serverUrl);
		params.setServerUser(user);
		params.setServerPassword(pwd);
	}

	private void activate(String code) {
		// btn_rivenditore stays disabled until a SYNC_END message reaches the handler.
		btn_rivenditore.setEnabled(false);
		// Both labels are cleared because the status is mirrored into whichever pane is showing.
		txtSyncMessage.setText("");
		txtSyncMessagePublic.setText("");

		// Built with no Looper, the Handler binds to the thread running activate, so posted
		// callbacks update the views and close the dialog on that thread, whichever thread calls
		// them.
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_WHAT_SHOW_MESSAGE:
					txtSyncMessage.setText((String) message.obj);
					txtSyncMessagePublic.setText((String) message.obj);
					break;
				case MSG_WHAT_SYNC_END:
					// Example: onEnd(true) sets arg1 to 1, so value is true and the dialog is
					// cancelled; onEnd(false) sets arg1 to 0, which only re-enables the button.
					boolean value = message.arg1 == 1 ? true : false;
					btn_rivenditore.setEnabled(true);
					if (value) {
						dialog.cancel();
						dialog.dismiss();
					}
					break;
				}
			}
		};

		AppActivationProcess ap = AppActivationProcess.getInstance();
		// The listener is registered after messageHandler is assigned, which every callback
		// depends on.
		ap.setActivationProcessListener(this);
		// Example: btn_public passes its fixed code and takes this branch, while
		// btn_activationCode passes an empty string and takes the else branch.
		if (code.length() > 0) {

			ap.activate(code);
		} else {
			// The typed text goes through StringUtil.trim and is passed on even when it ends up
			// empty, unlike the fixed-code path.
			String activationCode = StringUtil.trim(txtActivationCode.getText().toString());
			ap.activate(activationCode);

		}
	}

}
