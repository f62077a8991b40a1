/*
 * Runs a two-step activation dialog in which the user first picks a sales region and then a
 * language, and that pair selects a fixed activation code string. showWidthPercent inflates the
 * layout, wires the region buttons and shows the dialog. A region click calls setVideoLanguage,
 * which swaps the region panel for the language panel and wires the language buttons with the
 * chosen region. A language click calls activate, which disables those buttons, installs a Handler
 * and starts the activation process singleton with this object as listener. The listener callbacks
 * post status and end messages to that Handler, and a successful end first clears stored sync
 * settings, the resources folder and the database tables.
 */
package com.belsaro.gcatalog.android.gui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.activation.ActivationProcessListener;
import com.belsaro.gcatalog.android.app.AppActivationProcess;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ActivationDialogProvenza implements ActivationProcessListener {

	/**
	 * Region numbers 1 to 9, handed from the region buttons to setVideoLanguage and matched by the
	 * switch in each language button; a value outside this range has no case, so a click then
	 * activates nothing.
	 */
	public static final int REGION_ITALY 				= 1;
	public static final int REGION_WESTERN_EUROPE 		= 2;
	public static final int REGION_EASTER_EUROPE_RUSSIA = 3;
	public static final int REGION_NORTH_AMERICA 		= 4;
	public static final int REGION_CENTER_SOUTH_AMERICA = 5;
	public static final int REGION_FAR_EAST 			= 6;
	public static final int REGION_PACIFIC_AREA 		= 7;
	public static final int REGION_MIDDLE_EAST 			= 8;
	public static final int REGION_AFRICA 				= 9;
	
	
	/**
	 * Message 'what' codes sent from the listener callbacks to the Handler built in activate: one
	 * carries a status string in obj, the other carries success as arg1.
	 */
	private static final int MSG_WHAT_SHOW_MESSAGE = 1;
	private static final int MSG_WHAT_SYNC_END = 2;
	private Context context = null;
	private LayoutInflater inflater = null;
	private LinearLayout lnArea = null;
	private LinearLayout lnLanguage = null;
	/**
	 * Set by builder.show() in showWidthPercent; setVideoLanguage and the end-of-sync handler call
	 * it directly, so they rely on the dialog having been shown.
	 */
	private AlertDialog dialog = null;
	/**
	 * Must be set before showWidthPercent to be attached when the dialog first shows;
	 * setVideoLanguage attaches it again.
	 */
	private OnDismissListener dismissListener = null;
	AlertDialog.Builder builder = null;
	View mainView = null;
	/**
	 * Status line: activate clears it and the Handler writes each progress text into it.
	 */
	private TextView txtSyncMessage;
	/**
	 * Assigned only in activate, and every callback calls obtainMessage on it, so callbacks expect
	 * activate to have run first.
	 */
	private Handler messageHandler;
	

	/**
	 * The region buttons are wired in showWidthPercent; the four language buttons (italian,
	 * english, french, german) are wired in setVideoLanguage.
	 */
	private Button btn_africa;
	private Button btn_center_and_south_america;
	private Button btn_easter_europe_russia;
	private Button btn_english;
	private Button btn_far_east;
	private Button btn_french;
	private Button btn_german;
	private Button btn_italian;
	private Button btn_italy;
	private Button btn_middle_east;
	private Button btn_north_america;
	private Button btn_pacific_area;
	private Button btn_western_europe;
	private TextView txtVerArea;
	private TextView txtVerLanguage;
	
	/**
	 * Only keeps the context and gets the inflater; no view exists until showWidthPercent runs.
	 */
	public ActivationDialogProvenza(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}
	

	/**
	 * Builds the whole dialog each time it is called, replacing the earlier view and dialog
	 * references.
	 */
	public void showWidthPercent() {

		mainView = inflater.inflate(R.layout.dialog_activation_provenza, null);
		lnArea = (LinearLayout) mainView.findViewById(R.id.area);
		lnLanguage = (LinearLayout) mainView.findViewById(R.id.language);
		txtVerArea = (TextView) mainView.findViewById(R.id.txtVersionArea);
		// getVersionStr returns an empty string on failure, so the label then reads just "Ver. ".
		txtVerArea.setText("Ver. " + getVersionStr(context));
		txtVerLanguage = (TextView) mainView.findViewById(R.id.txtVersionLanguage);
		txtVerLanguage.setText("Ver. " + getVersionStr(context));
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);
		
		btn_italy = (Button) mainView.findViewById(R.id.btn_italy);
		// Each region button only passes its constant on; nothing is activated until a language is
		// chosen.
		btn_italy.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_ITALY);
		}});
		
		btn_western_europe = (Button) mainView.findViewById(R.id.btn_western_europe);
		btn_western_europe.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_WESTERN_EUROPE);
		}});
		
		btn_easter_europe_russia = (Button) mainView.findViewById(R.id.btn_easter_europe_russia);
		btn_easter_europe_russia.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_EASTER_EUROPE_RUSSIA);
		}});
		
		btn_north_america = (Button) mainView.findViewById(R.id.btn_north_america);
		btn_north_america.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_NORTH_AMERICA);
		}});
		
		btn_center_and_south_america = (Button) mainView.findViewById(R.id.btn_center_and_south_america);
		btn_center_and_south_america.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_CENTER_SOUTH_AMERICA);
		}});
		
		btn_far_east = (Button) mainView.findViewById(R.id.btn_far_east);
		btn_far_east.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_FAR_EAST);
		}});
		
		btn_pacific_area = (Button) mainView.findViewById(R.id.btn_pacific_area);
		btn_pacific_area.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_PACIFIC_AREA);
		}});
		
		btn_middle_east = (Button) mainView.findViewById(R.id.btn_middle_east);
		btn_middle_east.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_MIDDLE_EAST);
		}});
		
		btn_africa = (Button) mainView.findViewById(R.id.btn_africa);
		btn_africa.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			setVideoLanguage(REGION_AFRICA);
		}});

		
        // Any exception while building or showing is logged and swallowed, leaving dialog null.
        try {
	        builder = new AlertDialog.Builder(context);
	        builder.setTitle(context.getString(R.string.app_name));
	        builder.setView(mainView);
	        builder.setCancelable(true);
	        // The positive button carries the cancel label and both cancels and dismisses, so a
	        // cancel listener and the dismiss listener both get a chance to run.
	        builder.setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
	        // show() creates, shows and returns the dialog, so the dismiss listener is attached to
	        // the instance already on screen.
	        dialog = builder.show();
	        if (dismissListener != null) {
	        	dialog.setOnDismissListener(dismissListener);
	        }
				            	 
        } catch (Exception E) {
        	Log.println("AboutDialog.showWidthPercent() error : " + E.getMessage());
        }
        
        
        
	}
	
	
	
	/**
	 * The region is final so the language-button listeners below can capture it; calling this
	 * again replaces those listeners, so the latest region click wins.
	 */
	private void setVideoLanguage(final int region) {
		
		// The region panel is removed from the layout and the language panel grows in with the
		// animation in its place.
		lnArea.setVisibility(View.GONE);
		lnLanguage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_bottomleft_to_topright));
		lnLanguage.setVisibility(View.VISIBLE);
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);
		
		btn_italian = (Button) mainView.findViewById(R.id.btn_italian);
		btn_italian.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			// The code is picked by language prefix and region number, e.g. region 3 with the
			// English button gives activate("ACTIVATION_CODE_EN_3").
			switch (region) {
				case REGION_ITALY 				: activate("ACTIVATION_CODE_IT_1"); 
												  break;
				case REGION_WESTERN_EUROPE 		: activate("ACTIVATION_CODE_IT_2"); 
												  break;
				case REGION_EASTER_EUROPE_RUSSIA: activate("ACTIVATION_CODE_IT_3"); 
												  break;
				case REGION_NORTH_AMERICA 		: activate("ACTIVATION_CODE_IT_4"); 
												  break;
				case REGION_CENTER_SOUTH_AMERICA: activate("ACTIVATION_CODE_IT_5"); 
												  break;
				case REGION_FAR_EAST 			: activate("ACTIVATION_CODE_IT_6"); 
												  break;
				case REGION_PACIFIC_AREA 		: activate("ACTIVATION_CODE_IT_7"); 
												  break;
				case REGION_MIDDLE_EAST 		: activate("ACTIVATION_CODE_IT_8"); 
												  break;
				case REGION_AFRICA 				: activate("ACTIVATION_CODE_IT_9"); 
												  break;
			}	
		}});
		
		btn_english = (Button) mainView.findViewById(R.id.btn_english);
		btn_english.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			switch (region) {
				case REGION_ITALY 				: activate("ACTIVATION_CODE_EN_1"); 
												  break;
				case REGION_WESTERN_EUROPE 		: activate("ACTIVATION_CODE_EN_2"); 
												  break;
				case REGION_EASTER_EUROPE_RUSSIA: activate("ACTIVATION_CODE_EN_3"); 
												  break;
				case REGION_NORTH_AMERICA 		: activate("ACTIVATION_CODE_EN_4"); 
												  break;
				case REGION_CENTER_SOUTH_AMERICA: activate("ACTIVATION_CODE_EN_5"); 
												  break;
				case REGION_FAR_EAST 			: activate("ACTIVATION_CODE_EN_6"); 
												  break;
				case REGION_PACIFIC_AREA 		: activate("ACTIVATION_CODE_EN_7"); 
												  break;
				case REGION_MIDDLE_EAST 		: activate("ACTIVATION_CODE_EN_8"); 
												  break;
				case REGION_AFRICA 				: activate("ACTIVATION_CODE_EN_9"); 
												  break;
			}		
		}});
		
		btn_french = (Button) mainView.findViewById(R.id.btn_french);
		btn_french.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			switch (region) {
				case REGION_ITALY 				: activate("ACTIVATION_CODE_FR_1"); 
												  break;
				case REGION_WESTERN_EUROPE 		: activate("ACTIVATION_CODE_FR_2"); 
												  break;
				case REGION_EASTER_EUROPE_RUSSIA: activate("ACTIVATION_CODE_FR_3"); 
												  break;
				case REGION_NORTH_AMERICA 		: activate("ACTIVATION_CODE_FR_4"); 
												  break;
				case REGION_CENTER_SOUTH_AMERICA: activate("ACTIVATION_CODE_FR_5"); 
												  break;
				case REGION_FAR_EAST 			: activate("ACTIVATION_CODE_FR_6"); 
												  break;
				case REGION_PACIFIC_AREA 		: activate("ACTIVATION_CODE_FR_7"); 
												  break;
				case REGION_MIDDLE_EAST 		: activate("ACTIVATION_CODE_FR_8"); 
												  break;
				case REGION_AFRICA 				: activate("ACTIVATION_CODE_FR_9"); 
												  break;
			}				
		}});
		
		btn_german = (Button) mainView.findViewById(R.id.btn_german);
		btn_german.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
			switch (region) {
				case REGION_ITALY 				: activate("ACTIVATION_CODE_DE_1"); 
												  break;
				case REGION_WESTERN_EUROPE 		: activate("ACTIVATION_CODE_DE_2"); 
												  break;
				case REGION_EASTER_EUROPE_RUSSIA: activate("ACTIVATION_CODE_DE_3"); 
												  break;
				case REGION_NORTH_AMERICA 		: activate("ACTIVATION_CODE_DE_4"); 
												  break;
				case REGION_CENTER_SOUTH_AMERICA: activate("ACTIVATION_CODE_DE_5"); 
												  break;
				case REGION_FAR_EAST 			: activate("ACTIVATION_CODE_DE_6"); 
												  break;
				case REGION_PACIFIC_AREA 		: activate("ACTIVATION_CODE_DE_7"); 
												  break;
				case REGION_MIDDLE_EAST 		: activate("ACTIVATION_CODE_DE_8"); 
												  break;
				case REGION_AFRICA 				: activate("ACTIVATION_CODE_DE_9"); 
												  break;
			}		
		}});

		
        // If the dialog was never created, the null dereference here is caught and logged.
        try {
	        if (dismissListener != null) {
	        	dialog.setOnDismissListener(dismissListener);
	        }
				            	 
        } catch (Exception E) {
        	Log.println("AboutDialog.showWidthPercent() error : " + E.getMessage());
        }
	}

	
    /**
     * Return application version: VersionName
     */
	private String getVersionStr(Context context) {
		String str = "";
		try {
			// Looks up version info by a fixed package name with flags 0; if that lookup throws,
			// the trace is printed and the empty string is kept.
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.belsaro.gcatalog.android", 0);
			str = pi.versionName;
		} catch (Exception E) {
			E.printStackTrace();
		}
		return str;
	}

	/**
	 * Handler() was created in activate during a button click, so its messages are handled on that
	 * thread's looper and the view updates happen there even if the callback comes from another
	 * thread.
	 */
	@Override
	public void onStart() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Connessione in corso...";
		messageHandler.sendMessage(msg);		
	}

	
	/**
	 * No status text is shown for this step.
	 */
	@Override
	public void onCreateConnection() {
	}

	/**
	 * Shows no text; the user sees only the last message set.
	 */
	@Override
	public void onCreateConnectionError() {
	}

	/**
	 * Reports that the connection is up and the activation step has begun.
	 */
	@Override
	public void onCreateConnectionDone() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione in corso...";
		messageHandler.sendMessage(msg);		
	}

	
	/**
	 * The code was rejected; the buttons come back only when onEnd sends its end message.
	 */
	@Override
	public void onActivationCodeError() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione errato.";
		messageHandler.sendMessage(msg);		
	}
	
	/**
	 * Reports a code that has already been used.
	 */
	@Override
	public void onActivationAlreadyActivatedError() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione già utilizzato.";
		messageHandler.sendMessage(msg);		
	}

	/**
	 * After posting the success text, stores the server URL, user and password received from the
	 * activation into the shared AppParams instance.
	 */
	@Override
	public void onActivationDone(String autoSetServerUrl, String autoSetServerUser, String autoSetServerPassword) {
		
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione avvenuta con successo.";
		messageHandler.sendMessage(msg);		

		// SETTA I PARAMETRI DI CONNESSIONE AUTOMATICI
		AppParams params = AppParams.getInstance();
		params.setServerUrl(autoSetServerUrl);
		params.setServerUser(autoSetServerUser);
		params.setServerPassword(autoSetServerPassword);
	}

	@Override
	public void onEnd(boolean doneOk) {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SYNC_END;
		// arg1 carries the result as 1 or 0, which the Handler turns back into a boolean.
		msg.arg1 = (doneOk) ? 1 : 0;
		// All cleanup runs only on success and before the end message is sent, so the dialog
		// closes only after the wipe has finished.
		if (doneOk) {
			
			// DI NUOVO CONNESSIONE --> RESETTA TUTTE LE PRECEDENTI INFORMAZIONI DI CONNESSIONE
			AppParams p = AppParams.getInstance();
			// Clears the sync id and last-connect time so the next sync starts as a first
			// connection against the newly set server.
			p.setSyncUuid("");
			p.setSyncLastConnect(0);

			// -----------------------------------------------------------------------------------
			// PULIZIA DELLA CARTELLA RESOURCES
			// -----------------------------------------------------------------------------------							
			try {
		    	// Deletes the fixed app-private resources folder and everything under it; a
		    	// failure is logged, and the database cleanup still runs because it has its own
		    	// try.
		    	File extractDir = new File("/data/data/com.belsaro.gcatalog.android/resources");
		    	FileUtils.deleteDirectory(extractDir);
			} catch (Exception E) {
				Log.printException(this, E);
			}
			
			// -----------------------------------------------------------------------------------
			// PULIZIA DATABASE
			// -----------------------------------------------------------------------------------							
        	// Tutte le tabelle
			try {
				// All deletes share one try, so if one table's deleteAll throws, the tables after
				// it in this list are left as they are.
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
		// Sent on both outcomes: on failure it only re-enables the language buttons so the user
		// can try another choice.
		messageHandler.sendMessage(msg);
	}
	
	
	/**
	 * Richiede l'attivazione per mezzo del codice fornito dall'utente
	 * @param activationCode codice di attivazione
	 */
	private void activate(String activationCode) {

		// Disabilita tutti i pulsanti sincronizza
		btn_italian.setEnabled(false);
		// They stay disabled until the end message arrives, which keeps a second activation from
		// starting while one is running.
		btn_english.setEnabled(false);
		btn_french.setEnabled(false);
		btn_german.setEnabled(false);
		txtSyncMessage.setText("");
		
		// A new Handler is made on every activation and replaces the field, so callbacks always
		// post to the latest one.
		@SuppressLint("HandlerLeak") 
		final Handler messageHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case MSG_WHAT_SHOW_MESSAGE : txtSyncMessage.setText((String) message.obj); 
											   break;
					// Only arg1 == 1 counts as success; any other value leaves the dialog open.
					case MSG_WHAT_SYNC_END     : boolean ok = (message.arg1 == 1) ? true : false;
											   		 // Abilita tutti i pulsanti sincronizza
													 btn_italian.setEnabled(true);
													 btn_english.setEnabled(true);
													 btn_french.setEnabled(true);
													 btn_german.setEnabled(true);
													 // Chiusura DialogBox
													 if (ok) {
														 // Closing fires the dismiss listener attached
														 // earlier; on failure the dialog stays up with the
														 // error text shown.
														 dialog.cancel();
														 dialog.dismiss();
													 }
											   		 break;
				}	
			}
		};
		// Must be set before ap.activate below, since the callbacks read this field as soon as the
		// process reports.
		this.messageHandler = messageHandler;

		// Avvia la sincronizzazione con il server per mezzo di un apposita classe
		if (activationCode.length() > 0) {
			// Tentativo di connessione al server remoto per procedere all'attivazione
			AppActivationProcess ap = AppActivationProcess.getInstance();
			// The listener is registered on the shared process before activate is called so that
			// none of its callbacks are missed.
			ap.setActivationProcessListener(this);
			ap.activate(activationCode);
		}
	}
	

}
