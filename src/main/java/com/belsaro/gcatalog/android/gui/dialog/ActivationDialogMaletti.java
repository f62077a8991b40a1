/*
 * Shows a cancelable alert dialog in which the user types an activation code, sends it with the
 * button and follows the progress in a status text. A click runs activate(), which builds a
 * Handler and trims the code. When the code is not empty, activate() disables the input and hands
 * the code to the AppActivationProcess singleton, with this object as listener. The listener
 * callbacks post Messages that the Handler applies to the views, so messageHandler must exist
 * before the process calls back. A successful end clears the saved sync state, the resources
 * directory and the catalog tables, while onActivationDone stores the server URL and credentials
 * in AppParams.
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
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.activation.ActivationProcessListener;
import com.belsaro.gcatalog.android.app.AppActivationProcess;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ActivationDialogMaletti implements ActivationProcessListener {
	
	//costanti	
	private static final int MSG_WHAT_SHOW_MESSAGE = 1;
	private static final int MSG_WHAT_SYNC_END = 2;
	
	//context
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Optional; show() attaches it only if it is already set when the dialog opens.
	 */
	private DialogInterface.OnDismissListener dismissListener = null;
	
	//gui elements
	private TextView txtVer;
	/**
	 * Source of the code read in activate(), and disabled while a run is in progress.
	 */
	private TextView txtActivationCode;
	private TextView txtSyncMessage;
	private ImageView btnActivationCode;
	
	//varie
	private Handler messageHandler;
	
	//costruttore
	public ActivationDialogMaletti(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	
	public void show() {
		
		//view secondaria
		View mainView = inflater.inflate(R.layout.dialog_activation_maletti, null);
		
		//costruisco il dialog
		txtVer = (TextView) mainView.findViewById(R.id.txtVersion);
		// With versionName 3.0 the label reads "Ver. 3.0"; if the lookup fails it reads "Ver. ".
		txtVer.setText("Ver. "+getVersionStr(context));			
		
		txtActivationCode = (TextView) mainView.findViewById(R.id.txtActivationCode);
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);			
		btnActivationCode = (ImageView) mainView.findViewById(R.id.btnActivationCode);
		// Every click goes through activate(), which itself decides whether a run starts.
		btnActivationCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activate();
			}				
		});
		
		// Any failure while building or showing the dialog is logged with a message only and not
		// rethrown.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.app_name));			
			builder.setView(mainView);
			builder.setCancelable(true);		
			builder.setPositiveButton(context.getString(R.string.ok),new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int idOnClick) {
						// cancel() also dismisses the dialog, which triggers the dismiss listener
						// attached below.
						dialog.cancel();
						dialog.dismiss();
				}
			});
			// The dismiss listener can only be set on the AlertDialog returned here, after it is
			// already shown.
			AlertDialog dialog = builder.show();
			
			//imposto il dissmis listener sul dialog
			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}
		} catch (Exception E) {
			Log.println("AboutDialog.showWidthPercent() error : "+E.getMessage());
		}
	}
	
	
	/**
	 * A sent code keeps both the field and the button disabled until MSG_WHAT_SYNC_END arrives. A
	 * blank code sends nothing and leaves them enabled.
	 */
	private void activate() {
			
		//reset del messaggio di sincronizzazione
		txtSyncMessage.setText("");	    	 
		
		//costruisco l'handler per i messaggi
		messageHandler = new Handler() {
    		// The Handler is rebuilt on every click and binds to the Looper of the clicking
    		// thread; the one from the latest click receives all later callbacks.
    		public void handleMessage(Message message) {
                switch (message.what) {
                	case MSG_WHAT_SHOW_MESSAGE:
                		txtSyncMessage.setText((String) message.obj);
                		break;  
                	case MSG_WHAT_SYNC_END:
                		txtActivationCode.setEnabled(true);
                		btnActivationCode.setEnabled(true);
                		break;  
                }
            }
		};		
			
		//ottengo il codice di attivazione
		String activationCode = StringUtil.trim(txtActivationCode.getText().toString());
		// Example: an empty field gives length 0, so nothing is sent and the controls stay
		// enabled; a non-empty trimmed code is passed to the process.
		if (activationCode.length() > 0) {		    		
			//disabilito la casella di testo
			txtActivationCode.setEnabled(false);
			btnActivationCode.setEnabled(false);
			//eseguo l'attivazione
			AppActivationProcess ap = AppActivationProcess.getInstance();
			// The listener is registered before activate() so that the first callback, onStart,
			// already reaches this dialog.
			ap.setActivationProcessListener(this);
			ap.activate(activationCode);	
		}
	}	
	
	
	/**
	 * Ritorna la versione di gCatalog in modo stringa
	 */
	private String getVersionStr(Context context) {
		//dichiarazioni
		String version = "";	
		
		try { 
			// Flag 0 returns the basic PackageInfo with versionName; errors are printed, and the
			// method returns "".
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.belsaro.gcatalog.android", 0); 
			version = pi.versionName; 
		} catch(Exception E) { 
			E.printStackTrace(); 
		}
		return version;
	}
	

	
	/*****************************************************/
	/* ActivationProcessListener                         */
	/*****************************************************/
	
	/**
	 * Processo di attivazione iniziato
	 */
	public void onStart() {
		// Queued on the Handler so that the text change runs on its thread, not on the caller's.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Connessione in corso...";		
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Processo di attivazione terminato
	 */
	public void onEnd(boolean doneOk) {
		//invio il messaggio
		Message msg = messageHandler.obtainMessage();
		// Always sent, so the field and the button are enabled again after both success and
		// failure.
		msg.what = MSG_WHAT_SYNC_END;
		messageHandler.sendMessage(msg);
		
		//azzero il codice di sync salvato
		if (doneOk) {			
			
			AppParams p = AppParams.getInstance();
			// Successful activation clears the sync uuid and the last-connect time so that sync
			// state starts over.
			p.setSyncUuid("");
			p.setSyncLastConnect(0);
			
			//cancello la directoy dei resources
			try {
				// Errors here are logged, and the table clearing still goes ahead.
				FileUtils.deleteDirectory(new File("/data/data/com.belsaro.gcatalog.android/resources"));
			} catch (Exception E) {
				Log.printException(this, E);
			}
			
		     //cancello le tabelle
			try {				   
				// One try covers every deleteAll, so the first exception skips the tables after it
				// and is only logged.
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
				
				//tabelle dei tag
				AppDb.getInstance().getDAOFactory().getDAOCatTagGroup().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOTagGroup().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOTag().deleteAll();
				
			} catch (Exception E) {
				Log.printException(this, E);
			} 
		}
	}
	
	/**
	 * Creazione della connessione
	 */    
	public void onCreateConnection() {}
	
	/**
	 * Errore di conessione
	 */
	public void onCreateConnectionError() {}
	
	/**
	 * Connessione ok
	 */
	public void onCreateConnectionDone() {
		//invio il messaggio
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione in corso...";
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Errore nel codice di attivazione 
	 */
	public void onActivationCodeError() {
		//invio il messaggio
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione errato.";
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Codice di attivazione gia' utilizzato tentativo di riattivazione
	 */
	public void onActivationAlreadyActivatedError() {
		//invio il messaggio
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione gia' utilizzato.";
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Attivazione avvenuta
	 */
	public void onActivationDone(String serverUrl ,String user ,String pwd) {
		//invio il messaggio
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione avvenuta con successo.";
		messageHandler.sendMessage(msg);
		
		//salvo i parametri di sincronizzazione
		AppParams params = AppParams.getInstance();
		// The credentials are written to AppParams right away, while the success text waits in the
		// Handler queue.
		params.setServerUrl(serverUrl);
		params.setServerUser(user);
		params.setServerPassword(pwd);	    
	}

}
