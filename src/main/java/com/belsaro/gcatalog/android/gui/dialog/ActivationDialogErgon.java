/*
 * Shows a two-step activation dialog in which the user picks a world region and then a language,
 * and the pair selects a fixed activation code passed to the shared activation process.
 * showWidthPercent inflates the layout, wires the region buttons and shows the dialog; a region
 * click hides the region panel, animates in the language panel and binds the language buttons to
 * that region. activate creates a Handler and registers this object as the process listener, so
 * each progress callback posts a message that updates the status text on the thread that created
 * the handler. On a successful end the stored sync state, resources folder and catalog tables are
 * cleared and the dialog closes.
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

public class ActivationDialogErgon implements ActivationProcessListener {

	// ======================================================================
	// 	DATA
	// ======================================================================

	private static final int MSG_WHAT_SHOW_MESSAGE	= 1;
	private static final int MSG_WHAT_SYNC_END		= 2;

	/**
	 * Region identifiers from 1 to 9, each bound to one region button; setVideoLanguage uses them
	 * as the column of the activation-code choice.
	 */
	public static final int REGION_ITALY							= 1;
	public static final int REGION_WESTERN_EUROPE					= 2;
	public static final int REGION_EASTER_EUROPE_RUSSIA				= 3;
	public static final int REGION_NORTH_AMERICA					= 4;
	public static final int REGION_CENTER_SOUTH_AMERICA				= 5;
	public static final int REGION_FAR_EAST							= 6;
	public static final int REGION_PACIFIC_AREA						= 7;
	public static final int REGION_MIDDLE_EAST						= 8;
	public static final int REGION_AFRICA							= 9;

	private Context context = null;
	private LayoutInflater inflater = null;
	private LinearLayout lnArea = null;
	private LinearLayout lnLanguage = null;
	private AlertDialog dialog = null;
	/**
	 * Kept so it can be attached when the dialog is shown and again after a region is chosen,
	 * whichever happens after the caller sets it.
	 */
	private DialogInterface.OnDismissListener dismissListener = null;
	private TextView txtVerArea;
	private TextView txtVerLanguage;
	private TextView txtSyncMessage;
	private Button btn_italy;
	private Button btn_western_europe;
	private Button btn_easter_europe_russia;
	private Button btn_north_america;
	private Button btn_center_and_south_america;
	private Button btn_far_east;
	private Button btn_pacific_area;
	private Button btn_middle_east;
	private Button btn_africa;
	private Button btn_italian;
	private Button btn_english;
	private Button btn_french;
	private Button btn_german;
	/**
	 * Null until activate runs; every listener callback sends through it, so callbacks arriving
	 * before activate would fail.
	 */
	private Handler messageHandler;
	AlertDialog.Builder builder = null;
	View mainView = null;

	// ======================================================================
	// 	CONSTRCUTORS
	// ======================================================================

	public ActivationDialogErgon(Context context) {

		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// ======================================================================
	// 	METHODS
	// ======================================================================	

	/**
	 * Metodo utilizzato quando si vuole impostare un listener sull'oggetto AlertDialog
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener){
		this.dismissListener = dismissListener;
	}

	/**
	 * Mostra il dialog con la scelta della regione
	 */
	public void showWidthPercent() {

		// The view is kept in mainView because setVideoLanguage later looks up the language
		// buttons in the same inflated tree.
		mainView = inflater.inflate(R.layout.dialog_activation_ergon, null);
		lnArea = (LinearLayout)mainView.findViewById(R.id.area);
		lnLanguage = (LinearLayout)mainView.findViewById(R.id.language);

		txtVerArea = (TextView)mainView.findViewById(R.id.txtVersionArea);
		// getVersionStr returns an empty string on failure, in which case the label reads just
		// "Ver. ".
		txtVerArea.setText("Ver. "+this.getVersionStr(this.context));

		txtVerLanguage = (TextView)mainView.findViewById(R.id.txtVersionLanguage);
		txtVerLanguage.setText("Ver. "+this.getVersionStr(this.context));

		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);

		btn_italy = (Button)mainView.findViewById(R.id.btn_italy);
		btn_italy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				// Each region button only switches to the language panel; no activation starts
				// until a language is chosen.
				setVideoLanguage(REGION_ITALY);
			}
		});

		btn_western_europe = (Button)mainView.findViewById(R.id.btn_western_europe);
		btn_western_europe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				setVideoLanguage(REGION_WESTERN_EUROPE);
			}
		});

		btn_easter_europe_russia = (Button)mainView.findViewById(R.id.btn_easter_europe_russia);
		btn_easter_europe_russia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				setVideoLanguage(REGION_EASTER_EUROPE_RUSSIA);
			}
		});

		btn_north_america = (Button)mainView.findViewById(R.id.btn_north_america);
		btn_north_america.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				setVideoLanguage(REGION_NORTH_AMERICA);
			}
		});

		btn_center_and_south_america = (Button)mainView.findViewById(R.id.btn_center_and_south_america);
		btn_center_and_south_america.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				setVideoLanguage(REGION_CENTER_SOUTH_AMERICA);
			}
		});

		btn_far_east = (Button)mainView.findViewById(R.id.btn_far_east);
		btn_far_east.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				setVideoLanguage(REGION_FAR_EAST);
			}
		});

		btn_pacific_area = (Button)mainView.findViewById(R.id.btn_pacific_area);
		btn_pacific_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				setVideoLanguage(REGION_PACIFIC_AREA);
			}
		});

		btn_middle_east = (Button)mainView.findViewById(R.id.btn_middle_east);
		btn_middle_east.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				setVideoLanguage(REGION_MIDDLE_EAST);
			}
		});

		btn_africa = (Button)mainView.findViewById(R.id.btn_africa);
		btn_africa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {
				setVideoLanguage(REGION_AFRICA);
			}
		});

		try {

			this.builder = new AlertDialog.Builder(context);
			this.builder.setTitle(context.getString(R.string.app_name));      
			this.builder.setView(mainView);
			this.builder.setCancelable(true);
			// The positive button is labelled with the cancel string and just closes the dialog,
			// which also fires any dismiss listener attached below.
			this.builder.setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					dialog.cancel();
					dialog.dismiss();
				}
			});

			// show() both creates and displays the dialog, so the dismiss listener can only be
			// attached to the returned instance afterwards.
			this.dialog = this.builder.show();

			if (dismissListener != null){
				this.dialog.setOnDismissListener(dismissListener);
			}

		} catch (Exception E) {
			// Any failure while building or showing the dialog is logged and swallowed, leaving
			// dialog possibly null.
			Log.println("AboutDialog.showWidthPercent() error : "+E.getMessage());
		}
	}

	/**
	 * region is final so the language-button listeners created here capture it; picking a language
	 * then resolves the region and language pair to one code.
	 */
	private void setVideoLanguage(final int region) {

		// Tolgo la visibilità al layout della regione e mostro quello della lingua
		lnArea.setVisibility(View.GONE);
		// The language panel is animated in as the region panel is removed from layout with GONE,
		// so only one panel takes space at a time.
		lnLanguage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_bottomleft_to_topright));
		lnLanguage.setVisibility(View.VISIBLE);

		this.txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);

		btn_italian = (Button)mainView.findViewById(R.id.btn_italian);
		btn_italian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {

				// For example, region 4 with this button calls activate with the code ending in
				// _4; a region outside 1 to 9 does nothing.
				switch (region) {
				case REGION_ITALY						: activate("ACTIVATION_CODE_IT_1");	break;
				case REGION_WESTERN_EUROPE				: activate("ACTIVATION_CODE_IT_2");	break;
				case REGION_EASTER_EUROPE_RUSSIA		: activate("ACTIVATION_CODE_IT_3");	break;
				case REGION_NORTH_AMERICA				: activate("ACTIVATION_CODE_IT_4");	break;
				case REGION_CENTER_SOUTH_AMERICA		: activate("ACTIVATION_CODE_IT_5");	break;
				case REGION_FAR_EAST					: activate("ACTIVATION_CODE_IT_6");	break;
				case REGION_PACIFIC_AREA				: activate("ACTIVATION_CODE_IT_7");	break;
				case REGION_MIDDLE_EAST					: activate("ACTIVATION_CODE_IT_8");	break;
				case REGION_AFRICA						: activate("ACTIVATION_CODE_IT_9");	break;
				default	: break;
				}
			}
		});

		btn_english = (Button)mainView.findViewById(R.id.btn_english);
		btn_english.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {

				switch (region) {
				case REGION_ITALY						: activate("ACTIVATION_CODE_EN_1");	break;
				case REGION_WESTERN_EUROPE				: activate("ACTIVATION_CODE_EN_2");	break;
				case REGION_EASTER_EUROPE_RUSSIA		: activate("ACTIVATION_CODE_EN_3");	break;
				case REGION_NORTH_AMERICA				: activate("ACTIVATION_CODE_EN_4");	break;
				case REGION_CENTER_SOUTH_AMERICA		: activate("ACTIVATION_CODE_EN_5");	break;
				case REGION_FAR_EAST					: activate("ACTIVATION_CODE_EN_6");	break;
				case REGION_PACIFIC_AREA				: activate("ACTIVATION_CODE_EN_7");	break;
				case REGION_MIDDLE_EAST					: activate("ACTIVATION_CODE_EN_8");	break;
				case REGION_AFRICA						: activate("ACTIVATION_CODE_EN_9");	break;
				default	: break;
				}
			}
		});

		btn_french = (Button)mainView.findViewById(R.id.btn_french);
		btn_french.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {

				switch (region) {
				case REGION_ITALY						: activate("ACTIVATION_CODE_FR_1");	break;
				case REGION_WESTERN_EUROPE				: activate("ACTIVATION_CODE_FR_2");	break;
				case REGION_EASTER_EUROPE_RUSSIA		: activate("ACTIVATION_CODE_FR_3");	break;
				case REGION_NORTH_AMERICA				: activate("ACTIVATION_CODE_FR_4");	break;
				case REGION_CENTER_SOUTH_AMERICA		: activate("ACTIVATION_CODE_FR_5");	break;
				case REGION_FAR_EAST					: activate("ACTIVATION_CODE_FR_6");	break;
				case REGION_PACIFIC_AREA				: activate("ACTIVATION_CODE_FR_7");	break;
				case REGION_MIDDLE_EAST					: activate("ACTIVATION_CODE_FR_8");	break;
				case REGION_AFRICA						: activate("ACTIVATION_CODE_FR_9");	break;
				default	: break;
				}				
			}
		});

		btn_german = (Button)mainView.findViewById(R.id.btn_german);
		btn_german.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Button) {

				switch (region) {
				case REGION_ITALY						: activate("ACTIVATION_CODE_DE_1");	break;
				case REGION_WESTERN_EUROPE				: activate("ACTIVATION_CODE_DE_2");	break;
				case REGION_EASTER_EUROPE_RUSSIA		: activate("ACTIVATION_CODE_DE_3");	break;
				case REGION_NORTH_AMERICA				: activate("ACTIVATION_CODE_DE_4");	break;
				case REGION_CENTER_SOUTH_AMERICA		: activate("ACTIVATION_CODE_DE_5");	break;
				case REGION_FAR_EAST					: activate("ACTIVATION_CODE_DE_6");	break;
				case REGION_PACIFIC_AREA				: activate("ACTIVATION_CODE_DE_7");	break;
				case REGION_MIDDLE_EAST					: activate("ACTIVATION_CODE_DE_8");	break;
				case REGION_AFRICA						: activate("ACTIVATION_CODE_DE_9");	break;
				default	: break;
				}
			}
		});

		try {
			// Re-attaches the dismiss listener so one set after showWidthPercent still takes
			// effect; if dialog is null the exception is logged here.
			if (this.dismissListener != null){
				this.dialog.setOnDismissListener(dismissListener);
			}

		} catch (Exception E) {
			Log.println("AboutDialog.showWidthPercent() error : "+E.getMessage());
		}
	}

	/**
	 * Restituisce il nome della versione dell'applicazione
	 */
	private String getVersionStr(Context context){

		// Empty by default so callers always get a non-null string, even when the package lookup
		// throws.
		String toReturn = "";

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.belsaro.gcatalog.android", 0);
			toReturn = pi.versionName;

		} catch (Exception E){
			E.printStackTrace();
		}

		return toReturn;
	}

	// ======================================================================
	// 	LISTENER METHODS FOR ACTIVATION PROCESS
	// ======================================================================	

	@Override
	public void onStart() {
		// Status messages go through the handler instead of setting txtSyncMessage directly, so
		// the view is touched on the handler's thread.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Connessione in corso...";
		messageHandler.sendMessage(msg);
	}

	/**
	 * Connection start and connection error produce no status text.
	 */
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

		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE; 
		msg.obj = "Attivazione avvenuta con successo.";
		messageHandler.sendMessage(msg);

		AppParams params = AppParams.getInstance();
		params.setServerUrl(serverUrl);
		params.setServerUser(user);
		params.setServerPassword(pwd);
	}

	@Override
	public void onEnd(boolean doneOk) {

		// Invio messaggio di fine sincronizzazione
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SYNC_END;
		// arg1 carries the outcome as 1 for success and 0 for failure, decoded back in activate's
		// handler.
		msg.arg1 = (doneOk) ? 1 : 0; 

		if (doneOk){

			// aggiornamento params
			AppParams p = AppParams.getInstance();
			// Resetting the sync id and last-connect time to empty and zero clears the previous
			// sync state for the new activation.
			p.setSyncUuid("");
			p.setSyncLastConnect(0);

			// Pulisco tutte le risorse presenti nella cartella delle risorse
			try {
				File delFolder = new File("/data/data/com.belsaro.gcatalog.android/resources");
				// Failure to delete the folder is logged and does not stop the database cleanup or
				// the end message.
				FileUtils.deleteDirectory(delFolder);
			} catch (Exception E) {
				Log.printException(this, E);
			}

			// Pulisco il database
			try {

				// Every listed table is emptied one by one; an exception in one call skips the
				// rest of the deletions but the end message is still sent.
				final AppDb gcatDb = AppDb.getInstance();

				gcatDb.getDAOFactory().getDAOAttachments().deleteAll();
				gcatDb.getDAOFactory().getDAOCatalogTranslations().deleteAll();
				gcatDb.getDAOFactory().getDAOCatalogs().deleteAll();
				gcatDb.getDAOFactory().getDAOCategories().deleteAll();
				gcatDb.getDAOFactory().getDAOCategoriesProducts().deleteAll();
				gcatDb.getDAOFactory().getDAOCategoryTranslations().deleteAll();
				gcatDb.getDAOFactory().getDAOCompanies().deleteAll();
				gcatDb.getDAOFactory().getDAOContexts().deleteAll();
				gcatDb.getDAOFactory().getDAOHotspotTranslations().deleteAll();
				gcatDb.getDAOFactory().getDAOHotspots().deleteAll();
				gcatDb.getDAOFactory().getDAOHotspotsProducts().deleteAll();
				gcatDb.getDAOFactory().getDAOImages().deleteAll();
				gcatDb.getDAOFactory().getDAOPages().deleteAll();
				gcatDb.getDAOFactory().getDAOProducts().deleteAll();
				gcatDb.getDAOFactory().getDAOProductTranslations().deleteAll();
				gcatDb.getDAOFactory().getDAOResources().deleteAll();
				gcatDb.getDAOFactory().getDAODistributionProfiles().deleteAll();
				gcatDb.getDAOFactory().getDAOCatalogsDistributionProfiles().deleteAll();
				gcatDb.getDAOFactory().getDAODistributionProfilesSyncusers().deleteAll();
				gcatDb.getDAOFactory().getDAOCatTagGroup().deleteAll();
				gcatDb.getDAOFactory().getDAOTagGroup().deleteAll();
				gcatDb.getDAOFactory().getDAOTag().deleteAll();

			} catch (Exception E) {
				Log.printException(this, E);
			}			
		}

		messageHandler.sendMessage(msg);
	}

	// ======================================================================
	// 	PRIVATE METHODS
	// ======================================================================	

	/**
	 * Avvia il processo di attivazione con il codice indicato
	 */
	private void activate(String code){

		// Disabilito i pulsanti della lingua
		btn_italian.setEnabled(false);
		// All four language buttons are disabled so no second activation can start while one is
		// running; the end message re-enables them.
		btn_english.setEnabled(false);
		btn_french.setEnabled(false);
		btn_german.setEnabled(false);

		// Pulissco il campo di testo
		txtSyncMessage.setText("");

		// Classe per la gestione dei messaggi in arrivo dal sincronizzatore
		this.messageHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {

				switch (message.what) {
				case MSG_WHAT_SHOW_MESSAGE:
					// Visualizzazione messaggio a video
					txtSyncMessage.setText((String)message.obj);
					break;

				case MSG_WHAT_SYNC_END:

					// Riabilito tutti i pulsanti
					boolean syncDoneOK = (message.arg1 == 1) ? true : false;

					btn_italian.setEnabled(true);
					btn_english.setEnabled(true);
					btn_french.setEnabled(true);
					btn_german.setEnabled(true);

					// Se la sincronizzazione è andata a buon fine chiudo il Dialog
					if (syncDoneOK){
						// cancel is called before dismiss, so both a cancel and the dismiss
						// listener set through setOnDismissListener run.
						dialog.cancel();
						dialog.dismiss();	
					}

					break;

				default:
					break;
				}
			}
		};

		// Inizio il processo di attivazione
		if (code.length() > 0){
			final AppActivationProcess ap = AppActivationProcess.getInstance();
			// The shared process instance reports its progress back to this dialog through the
			// listener methods above.
			ap.setActivationProcessListener(this);
			ap.activate(code);
		}
	}
}
