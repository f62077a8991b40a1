/*
 * Shows an activation dialog with the app version, a status line and an image button, and acts as
 * the listener for the shared AppActivationProcess. Each listener callback becomes a Message
 * posted to messageHandler, whose handleMessage writes the status text or re-enables the button.
 * activate must run before any callback, because it creates messageHandler first and only then
 * registers this object with the process. On a successful end, onEnd resets the sync settings in
 * AppParams and wipes the local resource folder and catalogue tables. onActivationDone stores the
 * server address and credentials it receives.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.activation.ActivationProcessListener;
import com.belsaro.gcatalog.android.app.AppActivationProcess;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ActivationDialogRiwal implements ActivationProcessListener {
	/**
	 * What codes read by handleMessage: SHOW_MESSAGE carries the status text in obj, while
	 * SYNC_END carries nothing and only re-enables the button.
	 */
	private static final int MSG_WHAT_SHOW_MESSAGE    = 1;
	private static final int MSG_WHAT_SYNC_END        = 2;
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private DialogInterface.OnDismissListener dismissListener = null;
	
	private ImageView btnActivationCode = null;
	
	/**
	 * Null until activate runs; every listener callback dereferences it, so callbacks are only
	 * expected after activate has registered this object.
	 */
	private Handler  messageHandler = null;
	private TextView txtSyncMessage = null;
	private TextView txtVer         = null;
	
	/**
	 * Costruttore
	 * @param context
	 */
	public ActivationDialogRiwal(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}

	
	/**
	 * Only read inside show, so it must be set before show is called to reach the dialog.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	
	
	public void show() {
		View mainView = inflater.inflate(R.layout.dialog_activation_riwal, null);
		
		//set version code
		txtVer    = (TextView) mainView.findViewById(R.id.txtVersion);
		// getVersionStr falls back to an empty string when the lookup fails, so the label then
		// reads only the prefix.
		txtVer.setText("Ver. "+getVersionStr(context));

		//sync message
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);
		
		btnActivationCode = (ImageView) mainView.findViewById(R.id.btnActivationCode);
		btnActivationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});		
		
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setTitle(context.getString(R.string.app_name));		
			builder.setView(mainView);
			builder.setCancelable(true);
			builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					// cancel closes the dialog and so also fires the dismiss listener attached
					// below.
					dialog.cancel();
					dialog.dismiss();
				}
			});
			// builder.show creates and displays the dialog in one step; the dismiss listener is
			// attached afterwards, and only when one was supplied.
			AlertDialog dialog = builder.show();
			
			if (dismissListener!=null) {
				dialog.setOnDismissListener(dismissListener);
			}
		}
		catch (Exception E) {
			// Any failure while building or showing the dialog is only logged with its message,
			// and show returns normally.
			Log.println("AboutDialog.showWidthPercent() error : " + E.getMessage());
		}
	}	


	private void activate(String activationCode) {
		// The button stays disabled until a SYNC_END message arrives; with an empty code no
		// process starts, so nothing re-enables it.
		btnActivationCode.setEnabled(false);
		txtSyncMessage.setText("");
		
		// A Handler built with no Looper binds to the thread that constructs it, so callbacks
		// posting here update the views on the thread that ran activate, whichever thread calls
		// them.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				 switch (message.what) {
					 case MSG_WHAT_SHOW_MESSAGE:
						 txtSyncMessage.setText((String)message.obj);
						 break;
					 case MSG_WHAT_SYNC_END:
						 btnActivationCode.setEnabled(true);
						 break;
				 }
			}
		};

    	if (activationCode.length()>0) {
			AppActivationProcess ap = AppActivationProcess.getInstance();
			// The listener is registered only after the handler exists, which every callback below
			// relies on.
			ap.setActivationProcessListener(this);		
			ap.activate(activationCode);
		}
	}
	
	private String getVersionStr(Context context) {
		String str = "";
		try {
			// The version comes from the installed package with this fixed name; any lookup
			// failure leaves the empty default as the result.
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.belsaro.gcatalog.android", 0);
			str = pi.versionName;
		}
		catch (Exception E) {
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
		// SYNC_END is posted first, so the button's re-enable is queued whatever happens in the
		// reset that follows.
		Message msg = messageHandler.obtainMessage ();
		msg.what = MSG_WHAT_SYNC_END;
		messageHandler.sendMessage(msg);
		
		if (doneOk) {
			//Aggiorno i parametri di connessione
			AppParams p = AppParams.getInstance();
			// On success, the stored sync identifier and last-connect time are cleared to empty
			// and zero before local data is removed.
			p.setSyncUuid("");
			p.setSyncLastConnect(0);
			
			//cancello tutti i dati
			try {
				// Recursively deletes the resources folder at a fixed app data path; a failure is
				// logged and the table wipe below still runs.
				FileUtils.deleteDirectory(new File("/data/data/com.belsaro.gcatalog.android/resources"));
			}
			catch (Exception E) {
				Log.printException(this, E);
			}

			try {
				// All tables are emptied inside one try block, so an exception from any deleteAll
				// skips the tables after it and is only logged.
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
			}
			catch (Exception E) {
				Log.printException(this, E);
			}
		}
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
		// Error outcomes only change the status text; the button is re-enabled solely by the
		// SYNC_END that onEnd posts.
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
		//Aggiorno l'interfaccia
		Message msg = messageHandler.obtainMessage();
		// The success text is posted before the received values are saved.
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione avvenuta con successo.";
		messageHandler.sendMessage(msg);
		
		//Salvo l'url e le credenziali
		AppParams params = AppParams.getInstance();
		// The server address, user and password are written to the shared AppParams instance as
		// received, with no checks here.
		params.setServerUrl(serverUrl);
		params.setServerUser(user);
		params.setServerPassword(pwd);
	}	
	
}
