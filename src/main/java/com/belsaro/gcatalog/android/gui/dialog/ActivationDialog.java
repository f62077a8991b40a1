/*
 * Shows a dialog where the user enters an activation code, runs the shared AppActivationProcess
 * with it, and reports progress in a status text. show inflates the layout and stores the views in
 * fields. The button calls activate, which creates a Handler and registers this object as the
 * process listener. Each listener callback posts a message to that Handler, so text and
 * enabled-state changes run on the Handler's thread whatever thread calls them. The callbacks
 * dereference that Handler, so they need activate to have run first. On a successful end, onEnd
 * clears sync parameters, the downloaded resources directory and the catalog tables.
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

public class ActivationDialog implements ActivationProcessListener {

	
	// ------------------------------------------------------------------
	// Costanti di classe
	// ------------------------------------------------------------------

	private static final int MSG_WHAT_SHOW_MESSAGE = 1;
	/**
	 * Message codes for messageHandler. SHOW_MESSAGE carries the status String in obj; SYNC_END
	 * carries nothing and re-enables the inputs.
	 */
	private static final int MSG_WHAT_SYNC_END = 2; 

	// ------------------------------------------------------------------
	// Attributi di classe
	// ------------------------------------------------------------------
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private DialogInterface.OnDismissListener dismissListener = null;
	
	/**
	 * Created anew by each activate call. Every listener callback uses it, so a callback arriving
	 * before the first activate would hit a null field.
	 */
	private Handler messageHandler;
	/**
	 * These view fields are assigned in show and read by activate and the handler, so show must
	 * run before any activation.
	 */
	private TextView txtSyncMessage;	
	private ImageView btnActivationCode;
	private TextView txtActivationCode;
	private TextView txtVer;

	
	// ------------------------------------------------------------------
	// Costruttori and Initializers
	// ------------------------------------------------------------------
	
	public ActivationDialog(Context context){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
	}
	
	
	// ------------------------------------------------------------------
	// Gets and Sets
	// ------------------------------------------------------------------

	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		// Only stored; it is attached to the dialog on the next show.
		this.dismissListener = dismissListener;
	}

	
	// ------------------------------------------------------------------
	// Operations and Business Logic
	// ------------------------------------------------------------------
	
	public void show(){
		// ------------------------------
		// Inizializzo la view
		// ------------------------------
		View mainView = inflater.inflate(R.layout.dialog_activation, null);
		
		// imposto la versione...
		txtVer = (TextView)mainView.findViewById(R.id.txtVersion);
		txtVer.setText("Ver. " + getVersionStr(context));
		txtActivationCode = (TextView)mainView.findViewById(R.id.txtActivationCode);
		txtSyncMessage = (TextView)mainView.findViewById(R.id.txtSyncMessage);		
		btnActivationCode = (ImageView)mainView.findViewById(R.id.btnActivationCode);
		// The only trigger for an activation attempt.
		btnActivationCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activate();
			}
		});


		// ------------------------------
		// Costruisco il dialog
		// ------------------------------
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.app_name));
			builder.setView(mainView);
			builder.setCancelable(true);

			builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int idOnClick) {
		        	dialog.cancel();
		        	dialog.dismiss();
				}
			});
			// Kept as a local variable, so nothing in this class can close the dialog later.
			AlertDialog dialog = builder.show();
			if(dismissListener!=null){
				dialog.setOnDismissListener(dismissListener); 
			}
			
		} catch (Exception e) {
			Log.println("AboutDialog.showWidthPercent() error : " + e.getMessage());
		}
	}
	
	
	/**
	 * Validates the typed code, disables the inputs, and starts the singleton process with this
	 * dialog as its listener. The results arrive through the callbacks below.
	 */
	private void activate(){

		// svuoto messaggio di avviso
		txtSyncMessage.setText("");

		// The no-argument Handler binds to the Looper of the calling thread, here the click
		// thread. Later callbacks therefore update views there, even when the process calls them
		// from elsewhere.
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message message){
				// Any other what code is ignored.
				switch (message.what){
				   case MSG_WHAT_SYNC_END :
					   // abilito gli input
					   txtActivationCode.setEnabled(true);
					   btnActivationCode.setEnabled(true);
					   break;
				   case MSG_WHAT_SHOW_MESSAGE :
					   // The obj is cast to String; each SHOW_MESSAGE sender below puts a String
					   // literal there.
					   txtSyncMessage.setText((String)message.obj);
					   break;
				}
			}
		};

		// ------------------------------------------------
		// Controllo che i parametri siano stati impostati
		// ------------------------------------------------
		String activationCode = StringUtil.trim(txtActivationCode.getText().toString());
		// A blank or whitespace-only code starts no process and leaves the inputs enabled.
		if(activationCode.length()>0){

			// disattivo gli input
			txtActivationCode.setEnabled(false);
			// A sent code keeps the inputs disabled until onEnd posts MSG_WHAT_SYNC_END, which
			// blocks a second activation while one is running.
			btnActivationCode.setEnabled(false);

			// ottengo il singleton dell'activation process
			AppActivationProcess ap = AppActivationProcess.getInstance();
			// The listener is registered before activate so that the earliest callbacks, such as
			// onStart, already reach this dialog.
			ap.setActivationProcessListener(this);
			ap.activate(activationCode);
			
		}
	}
	
	
	/**
	 * Same lookup as in the about dialog: the versionName of the literal package, or an empty
	 * string if any exception occurs.
	 */
	private String getVersionStr(Context context){
		String str = "";
		try{
		    PackageInfo pi = context.getPackageManager().getPackageInfo("com.belsaro.gcatalog.android", 0);
		    str = pi.versionName;
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}


	// ------------------------------------------------------------------
	// Implementa il listener del processo di attivazione
	// ------------------------------------------------------------------

	@Override
	public void onCreateConnection() { }


	/**
	 * Shows no text. The inputs come back only when onEnd posts SYNC_END.
	 */
	@Override
	public void onCreateConnectionError() { }


	/**
	 * obtainMessage takes a pooled Message already targeted at this handler, and sendMessage
	 * queues it for handleMessage.
	 */
	@Override
	public void onCreateConnectionDone() {
		// invio il messaggio
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione in corso...";
		messageHandler.sendMessage(msg);
	}


	@Override
	public void onActivationCodeError() {
		// Only changes the status text. The inputs stay disabled until onEnd.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione errato.";
		messageHandler.sendMessage(msg);
	}


	@Override
	public void onActivationAlreadyActivatedError() {
		// Handled like a wrong code: a status text only, with the re-enabling left to onEnd.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione gia' utilizzato.";
		messageHandler.sendMessage(msg);
	}


	@Override
	public void onActivationDone(String serverUrl, String user, String pwd) {
		// invio il messaggio di avviso
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione avvenuta con successo.";
		messageHandler.sendMessage(msg);

		// memorizzo i parametri ricevuti
		AppParams params = AppParams.getInstance();
		// Stores the server URL and credentials returned by the process in the AppParams
		// singleton, after the success text has been queued.
		params.setServerUrl(serverUrl);
		params.setServerUser(user);
		params.setServerPassword(pwd);
	}


	@Override
	public void onStart() {
		// invio il messaggio di avviso
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Connessione in corso...";
		messageHandler.sendMessage(msg);
	}


	/**
	 * Posts SYNC_END whether or not the process succeeded, so the inputs are re-enabled in both
	 * cases. The local cleanup runs only on success.
	 */
	@Override
	public void onEnd(boolean doneOk) {
		// Invio sempre il messagio che la sincronizzazione è terminata
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SYNC_END;
		messageHandler.sendMessage(msg);


		if(doneOk){
			// ---------------------------------------------------------
			// Per sicurezza resetto tutti i parametri della sincro
			// ---------------------------------------------------------
			AppParams p = AppParams.getInstance();
			// Clears the stored sync identifier and sets the last-connect value to 0.
			p.setSyncUuid("");
			p.setSyncLastConnect(0);

			// ---------------------------------------------------------
			// Cancello tutti i file già scaricati
			// ---------------------------------------------------------
			try{
				// A failed delete is only logged, so the database cleanup below still runs.
				FileUtils.deleteDirectory(new File("/data/data/com.belsaro.gcatalog.android/resources"));
			}catch(Exception e){
				Log.printException(this, e);
			}
			
			// ----------------------------------------
			// Cancello il db
			// ----------------------------------------
			try {
				// All deletes share one try block. An exception stops the remaining deletes,
				// leaves the later tables untouched, and is only logged.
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

				// Continues the same try block with the distribution-profile and tag tables.
				AppDb.getInstance().getDAOFactory().getDAODistributionProfiles().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCatTagGroup().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOTagGroup().deleteAll();				
				AppDb.getInstance().getDAOFactory().getDAOTag().deleteAll();
			} catch (Exception e) {
		        Log.printException(this, e);
			}			
		}
	}

}
