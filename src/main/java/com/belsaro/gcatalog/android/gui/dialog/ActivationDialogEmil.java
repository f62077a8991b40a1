/*
 * Shows a two-step activation dialog: the user picks a sales region, then a language, and that
 * pair selects one fixed code that goes to the shared activation process. The dialog registers
 * itself as the process's listener. Each callback posts a Message to a Handler created in
 * activate, so status text and button state change only inside handleMessage. A successful
 * activation stores the returned server URL, user and password in AppParams. A successful end
 * clears the sync identity, deletes the resources folder, empties the catalog tables and closes
 * the dialog. showWidthPercent must run first, since it inflates the view and creates the dialog
 * that the later steps use.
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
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

/**
 * Implements ActivationProcessListener so AppActivationProcess can report each stage of an
 * activation back to this dialog.
 */
public class ActivationDialogEmil implements ActivationProcessListener {

	/**
	 * Region ids 1 to 9, passed from the area buttons to setVideoLanguage; each language button's
	 * switch maps them to a code, and a value outside this range matches no case, so no activation
	 * starts.
	 */
	public final static int REGION_ITALY = 1;
	public final static int REGION_WESTERN_EUROPE = 2;
	public final static int REGION_EASTER_EUROPE_RUSSIA = 3;
	public final static int REGION_NORTH_AMERICA = 4;
	public final static int REGION_CENTER_SOUTH_AMERICA = 5;
	public final static int REGION_FAR_EAST = 6;
	public final static int REGION_PACIFIC_AREA = 7;
	public final static int REGION_MIDDLE_EAST = 8;
	public final static int REGION_AFRICA = 9;

	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Both panels live in the same inflated view; setVideoLanguage hides the area panel and shows
	 * the language panel.
	 */
	private LinearLayout lnArea = null;
	private LinearLayout lnLanguage = null;
	private AlertDialog dialog = null;
	/**
	 * Reaches the dialog only if it is set before showWidthPercent or setVideoLanguage runs.
	 */
	private DialogInterface.OnDismissListener dismissListener = null;
	AlertDialog.Builder builder = null;

	View mainView = null;
	private TextView txtVerArea, txtVerLanguage, txtSyncMessage;
	private Button btn_italy, btn_italian, btn_english, btn_french, btn_german, btn_western_europe, btn_easter_europe_russia, btn_north_america, btn_center_and_south_america, btn_far_east,
			btn_pacific_area, btn_middle_east, btn_africa;

	/**
	 * Replaced on each activate call; every listener callback uses it, so activate must have run
	 * before the process reports back.
	 */
	private Handler messageHandler;
	/**
	 * SHOW_MESSAGE carries status text in obj; SYNC_END carries the outcome in arg1, 1 for success
	 * and 0 for failure.
	 */
	private final static int MSG_WHAT_SHOW_MESSAGE = 1;
	private final static int MSG_WHAT_SYNC_END = 2;

	/**
	 * Keeps the context and looks up the inflater; no view is built until showWidthPercent.
	 */
	public ActivationDialogEmil(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * Inflates the layout, fills both version labels, wires each region button to setVideoLanguage
	 * with its constant, then builds and shows the dialog.
	 */
	public void showWidthPercent() {
		mainView = inflater.inflate(R.layout.dialog_activation_emil, null);

		lnArea = (LinearLayout) mainView.findViewById(R.id.area);
		lnLanguage = (LinearLayout) mainView.findViewById(R.id.language);

		txtVerArea = (TextView) mainView.findViewById(R.id.txtVersionArea);
		// Both panels show the same version string, which is empty if the package lookup failed.
		txtVerArea.setText("Ver. " + getVersionStr(context));
		txtVerLanguage = (TextView) mainView.findViewById(R.id.txtVersionLanguage);
		txtVerLanguage.setText("Ver. " + getVersionStr(context));
		
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);

		// Region buttons only switch the dialog to the language step; no code is chosen yet.
		btn_italy = (Button) mainView.findViewById(R.id.btn_italy);
		btn_italy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_ITALY);
			}
		});

		btn_western_europe = (Button) mainView.findViewById(R.id.btn_western_europe);
		btn_western_europe.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_WESTERN_EUROPE);
			}
		});

		btn_easter_europe_russia = (Button) mainView.findViewById(R.id.btn_easter_europe_russia);
		btn_easter_europe_russia.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_EASTER_EUROPE_RUSSIA);
			}
		});

		btn_north_america = (Button) mainView.findViewById(R.id.btn_north_america);
		btn_north_america.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_NORTH_AMERICA);
			}
		});

		btn_center_and_south_america = (Button) mainView.findViewById(R.id.btn_center_and_south_america);
		btn_center_and_south_america.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_CENTER_SOUTH_AMERICA);
			}
		});

		btn_far_east = (Button) mainView.findViewById(R.id.btn_far_east);
		btn_far_east.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_FAR_EAST);
			}
		});

		btn_pacific_area = (Button) mainView.findViewById(R.id.btn_pacific_area);
		btn_pacific_area.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_PACIFIC_AREA);
			}
		});

		btn_middle_east = (Button) mainView.findViewById(R.id.btn_middle_east);
		btn_middle_east.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_MIDDLE_EAST);
			}
		});

		btn_africa = (Button) mainView.findViewById(R.id.btn_africa);
		btn_africa.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVideoLanguage(REGION_AFRICA);
			}
		});

		// Any exception while building or showing the dialog is logged and swallowed, so the
		// caller sees no error.
		try {
			builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.app_name));
			builder.setView(mainView);
			builder.setCancelable(true);
			// The positive button carries the cancel label; it cancels and then dismisses the
			// dialog.
			builder.setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					dialog.cancel();
					dialog.dismiss();
				}
			});

			// show returns the created dialog, which the Handler later closes after a successful
			// sync; the dismiss listener is attached only after it exists.
			dialog = builder.show();
			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}

		} catch (Exception e) {
			Log.println("AboutDialog.showWidthPercent() error : " + e.getMessage());
		}
	}

	/**
	 * region is final so the anonymous listeners below can capture it; each language click then
	 * turns region and language into one code through its switch.
	 */
	private void setVideoLanguage(final int region) {

		lnArea.setVisibility(LinearLayout.GONE);

		// The animation is loaded on each call and started on the language panel as it becomes
		// visible.
		Animation grow_from_bottomleft_to_topright = AnimationUtils.loadAnimation(context, R.anim.grow_from_bottomleft_to_topright);
		lnLanguage.startAnimation(grow_from_bottomleft_to_topright);
		lnLanguage.setVisibility(LinearLayout.VISIBLE);

		// Looked up again in the same view, so it refers to the same TextView that
		// showWidthPercent bound.
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);

		// Example: the Italy region followed by this button reaches the REGION_ITALY case and
		// calls activate with its code; the four language switches hold 36 cases in all.
		btn_italian = (Button) mainView.findViewById(R.id.btn_italian);
		btn_italian.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				switch (region) {
				case REGION_ITALY:
					activate("H4A031H0");
					break;
				case REGION_WESTERN_EUROPE:
					activate("SS2GFFHJ");
					break;
				case REGION_EASTER_EUROPE_RUSSIA:
					activate("XXDZIRIU");
					break;
				case REGION_NORTH_AMERICA:
					activate("CMD1YA5R");
					break;
				case REGION_CENTER_SOUTH_AMERICA:
					activate("MO3WNP36");
					break;
				case REGION_FAR_EAST:
					activate("V1UWC0ZK");
					break;
				case REGION_PACIFIC_AREA:
					activate("GTMT2JSM");
					break;
				case REGION_MIDDLE_EAST:
					activate("9SL100AN");
					break;
				case REGION_AFRICA:
					activate("0KCRLY5M");
					break;
				}

			}
		});

		btn_english = (Button) mainView.findViewById(R.id.btn_english);
		btn_english.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				switch (region) {
				case REGION_ITALY:
					activate("VGMIFQZX");
					break;
				case REGION_WESTERN_EUROPE:
					activate("2DIU3UIW");
					break;
				case REGION_EASTER_EUROPE_RUSSIA:
					activate("WGTPWQWO");
					break;
				case REGION_NORTH_AMERICA:
					activate("8RTOGI9O");
					break;
				case REGION_CENTER_SOUTH_AMERICA:
					activate("5DHM2R8I");
					break;
				case REGION_FAR_EAST:
					activate("XIBIDGV2");
					break;
				case REGION_PACIFIC_AREA:
					activate("VCR327UC");
					break;
				case REGION_MIDDLE_EAST:
					activate("8NBL1GGT");
					break;
				case REGION_AFRICA:
					activate("HZ23C2FJ");
					break;
				}

			}
		});

		btn_french = (Button) mainView.findViewById(R.id.btn_french);
		btn_french.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				switch (region) {
				case REGION_ITALY:
					activate("MUV7PUI1");
					break;
				case REGION_WESTERN_EUROPE:
					activate("4MUER4ZS");
					break;
				case REGION_EASTER_EUROPE_RUSSIA:
					activate("IW1SAVSI");
					break;
				case REGION_NORTH_AMERICA:
					activate("CLQ99XN9");
					break;
				case REGION_CENTER_SOUTH_AMERICA:
					activate("HUK0EINU");
					break;
				case REGION_FAR_EAST:
					activate("7A7RF6PA");
					break;
				case REGION_PACIFIC_AREA:
					activate("SJS1CMCW");
					break;
				case REGION_MIDDLE_EAST:
					activate("1Y9LCOQW");
					break;
				case REGION_AFRICA:
					activate("C533QS30");
					break;
				}

			}
		});

		btn_german = (Button) mainView.findViewById(R.id.btn_german);
		btn_german.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				switch (region) {
				case REGION_ITALY:
					activate("YSL8RL1B");
					break;
				case REGION_WESTERN_EUROPE:
					activate("14TKRVNF");
					break;
				case REGION_EASTER_EUROPE_RUSSIA:
					activate("BTGFURCD");
					break;
				case REGION_NORTH_AMERICA:
					activate("MVH47LXS");
					break;
				case REGION_CENTER_SOUTH_AMERICA:
					activate("QI82D6Y4");
					break;
				case REGION_FAR_EAST:
					activate("488S0NBN");
					break;
				case REGION_PACIFIC_AREA:
					activate("MTD4V3S9");
					break;
				case REGION_MIDDLE_EAST:
					activate("T34K943A");
					break;
				case REGION_AFRICA:
					activate("O3ZHHTX4");
					break;
				}

			}
		});

		// Reattaches the dismiss listener; if dialog is null the exception is caught and logged
		// here.
		try {
			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}

		} catch (Exception e) {
			Log.println("AboutDialog.showWidthPercent() error : " + e.getMessage());
		}
	}

	/**
	 * Reads versionName for the fixed package name through PackageManager; on any failure the
	 * stack trace is printed and the empty string is returned.
	 */
	private String getVersionStr(Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.belsaro.gcatalog.android", 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * The Handler was created during a button click, so handleMessage runs on that thread even
	 * when the process calls back from another.
	 */
	@Override
	public void onStart() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Connessione in corso...";
		messageHandler.sendMessage(msg);

	}

	/**
	 * The end message is built here but sent last, so the dialog closes only after the reset work
	 * below has finished.
	 */
	@Override
	public void onEnd(boolean doneOk) {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SYNC_END;
		msg.arg1 = (doneOk) ? 1 : 0;
		// On success the sync state is reset, with an empty uuid and a last-connect value of 0,
		// before local data is removed.
		if (doneOk) {
			AppParams params = AppParams.getInstance();
			params.setSyncUuid("");
			params.setSyncLastConnect(0);

			// Cancella la cartella resources
			try {
				// A failed folder deletion is logged and does not stop the database wipe.
				FileUtils.deleteDirectory(new File("/data/data/com.belsaro.gcatalog.android/resources"));
			} catch (Exception ex) {
				Log.printException(this, ex);
			}

			// Svuota il db
			try {
				// Tables are emptied in this order; an exception stops the rest of the list, but
				// the end message is still sent.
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
			} catch (Exception ex) {
				Log.printException(this, ex);
			}

		}
		messageHandler.sendMessage(msg);
	}

	/**
	 * No status text is shown for the connection start or for a connection error.
	 */
	@Override
	public void onCreateConnection() {
		// Do nothing

	}

	@Override
	public void onCreateConnectionError() {
		// Do nothing
	}

	@Override
	public void onCreateConnectionDone() {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione in corso...";
		messageHandler.sendMessage(msg);

	}

	/**
	 * Only the status text changes here; the language buttons are re-enabled only when SYNC_END
	 * arrives.
	 */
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
		msg.obj = "Codice di attivazione gi\u00e0 utilizzato.";
		messageHandler.sendMessage(msg);
	}

	/**
	 * Posts the success text, then stores the server URL, user and password returned by the
	 * process in AppParams.
	 */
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

	/**
	 * Disables the language buttons against a second click, clears the status text, creates a new
	 * Handler and starts the process with this dialog as listener.
	 */
	private void activate(String code) {
		btn_italian.setEnabled(false);
		btn_english.setEnabled(false);
		btn_french.setEnabled(false);
		btn_german.setEnabled(false);
		txtSyncMessage.setText("");
		messageHandler = new Handler() {
			public void handleMessage(Message message) {

				switch (message.what) {
				case MSG_WHAT_SYNC_END:
					// An arg1 of 1 means success; any other value re-enables the buttons but keeps
					// the dialog open, so another language can be chosen.
					boolean doneOk = (message.arg1 == 1) ? true : false;
					btn_italian.setEnabled(true);
					btn_english.setEnabled(true);
					btn_french.setEnabled(true);
					btn_german.setEnabled(true);
					if(doneOk){
						dialog.cancel();
						dialog.dismiss();
					}
					
					break;

				case MSG_WHAT_SHOW_MESSAGE:
					txtSyncMessage.setText((String)message.obj);
					break;
				}
			}
		};

		// An empty code skips the process entirely; every code passed from the switches has eight
		// characters.
		if (code.length() > 0) {
			AppActivationProcess ap = AppActivationProcess.getInstance();
			ap.setActivationProcessListener(this);
			ap.activate(code);
		} 
	}

}
