/*
 * Runs a two-step activation dialog: the user picks a region, then a language, and that pair
 * selects one fixed activation code, which is handed to the shared AppActivationProcess singleton.
 * showWidthPercent must be called first, because it inflates mainView and builds the dialog that
 * every later step reads. The class registers itself as the process listener. Its callbacks post
 * status text and the final result through messageHandler, which activate creates. The handler
 * updates the status line, re-enables the language buttons and closes the dialog after a
 * successful end. Before that success is posted, the stored sync state, the local resources
 * directory and every listed catalog table are cleared.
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

public class ActivationDialogViva implements ActivationProcessListener {

	// Region
	public static final int REGION_ITALY = 1;
	/**
	 * Region ids run from 1 to 9; each region button passes one of them to setVideoLanguage, and
	 * the language listeners switch on it to choose the code.
	 */
	public static final int REGION_WESTERN_EUROPE = 2;
	public static final int REGION_EASTER_EUROPE_RUSSIA = 3;
	public static final int REGION_NORTH_AMERICA = 4;
	public static final int REGION_CENTER_SOUTH_AMERICA = 5;
	public static final int REGION_FAR_EAST = 6;
	public static final int REGION_PACIFIC_AREA = 7;
	public static final int REGION_MIDDLE_EAST = 8;
	public static final int REGION_AFRICA = 9;
	
	private TextView txtVerArea = null;
	private TextView txtVerLanguage = null;
	private Button btn_italy = null;
	private Button btn_western_europe = null;
	private Button btn_easter_europe_russia = null;
	private Button btn_north_america = null;
	private Button btn_center_and_south_america = null;
	private Button btn_far_east = null;
	private Button btn_pacific_area = null;
	private Button btn_middle_east = null;
	private Button btn_africa = null;
	
	private Button btn_italian = null;
	private Button btn_english = null;
	private Button btn_french = null;
	private Button btn_german = null;
	
	private Context context = null;
	private android.view.LayoutInflater inflater  = null;  
	private TextView txtSyncMessage = null;
	
	// Linear layout
	private LinearLayout lnArea = null; 
	private LinearLayout lnLanguage =  null;
	
	// Message
	private static final int MSG_WHAT_SHOW_MESSAGE = 1;
	private static final int MSG_WHAT_SYNC_END = 2;
	/**
	 * Stays null until activate creates it, so every listener callback below depends on activate
	 * having run first; activate does this before it starts the process.
	 */
	private Handler messageHandler = null;
	
	/**
	 * Set by showWidthPercent through builder.show(); the handler closes it on success and
	 * setVideoLanguage attaches the dismiss listener to it again.
	 */
	private AlertDialog dialog = null;
	private DialogInterface.OnDismissListener dismissListener = null;
	
	AlertDialog.Builder builder = null;
	/**
	 * The single inflated layout holds the region panel, the language panel and the status text,
	 * so setVideoLanguage and activate look up their views in it rather than inflating again.
	 */
	View mainView = null;
	
	public ActivationDialogViva(Context ctx) {
		this.context = ctx;
		inflater = (android.view.LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	}
	
	/**
	 * The listener only takes effect if it is set before showWidthPercent or before a region is
	 * chosen, because those are the two places that attach it to the dialog.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}
	
	/**
	 * Shows the activation dialog with the region choice.
	 */
	public void showWidthPercent() {
		// Inflated with no parent; the region panel (area) and the language panel (language) live
		// in this same view and are swapped later by setVideoLanguage.
		mainView = inflater.inflate(R.layout.dialog_activation_viva, null);
		lnArea = (LinearLayout) mainView.findViewById(R.id.area);
		lnLanguage = (LinearLayout) mainView.findViewById(R.id.language);
		
		txtVerArea = (TextView) mainView.findViewById(R.id.txtVersionArea);
		// getVersionStr returns an empty string on failure, so the label then reads just "Ver. ".
		txtVerArea.setText("Ver. " + getVersionStr(context));
		
		txtVerLanguage = (TextView) mainView.findViewById(R.id.txtVersionLanguage);
		txtVerLanguage.setText("Ver. " + getVersionStr(context));
		
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);
		
		// BTN ITALY
		btn_italy = (Button) mainView.findViewById(R.id.btn_italy);
		// Each region button only moves the dialog to the language step; nothing is activated
		// until a language is also chosen.
		btn_italy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_ITALY);
			}
		});
		
		// BTN WESTERN EUROPE
		btn_western_europe = (Button) mainView.findViewById(R.id.btn_western_europe);
		btn_western_europe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_WESTERN_EUROPE);
			}
		});
		
		// BTN EASTERN EUROPE RUSSIA
		btn_easter_europe_russia = (Button) mainView.findViewById(R.id.btn_easter_europe_russia);
		btn_easter_europe_russia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_EASTER_EUROPE_RUSSIA);
			}
		});
		
		// BTN NORTH AMERICA 
		btn_north_america = (Button) mainView.findViewById(R.id.btn_north_america);
		btn_north_america.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_NORTH_AMERICA);
			}
		});
		
		// BTN CENTER AND SOUTH AMERICA
		btn_center_and_south_america = (Button) mainView.findViewById(R.id.btn_center_and_south_america);
		btn_center_and_south_america.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_CENTER_SOUTH_AMERICA);
			}
		});
		
		// BTN FAR EAST
		btn_far_east = (Button) mainView.findViewById(R.id.btn_far_east);
		btn_far_east.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_FAR_EAST);
			}
		});
		
		// BTN PACIFIC AREA
		btn_pacific_area = (Button) mainView.findViewById(R.id.btn_pacific_area);
		btn_pacific_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_PACIFIC_AREA);
			}
		});
		
		// BTN MIDDLE EAST
		btn_middle_east = (Button) mainView.findViewById(R.id.btn_middle_east);
		btn_middle_east.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_MIDDLE_EAST);
			}
		});
		
		// BTN AFRICA
		btn_africa = (Button) mainView.findViewById(R.id.btn_africa);
		btn_africa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVideoLanguage(REGION_AFRICA);
			}
		});
		
		// Any exception while building or showing the dialog is logged and not rethrown, so the
		// caller is not told that showing failed.
		try {      
			builder = new AlertDialog.Builder(context);      
			builder.setTitle(context.getString(R.string.app_name));  
			builder.setView(mainView);   
            builder.setCancelable (true);
            // The positive button carries the cancel label; it cancels and then dismisses, so the
            // dismiss listener attached below runs when the user leaves this way.
            builder.setPositiveButton (context.getString (R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int idOnClick) {
					dialog.cancel ();
					dialog.dismiss ();						
				}});
		    // show() creates and displays the dialog in one call; the listener is attached right
		    // after, before the user can close it.
		    dialog = builder.show ();
		    if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}
		} catch (Exception E) {
			Log.println("AboutDialog.showWidthPercent() error : " + E.getMessage ());
		}	
	}
	
	/**
	 * Hides the region panel for good, animates the language panel in, and wires the four language
	 * buttons. Because region is final, each listener captures it; for example, choosing North
	 * America (4) and then English reaches the REGION_NORTH_AMERICA case of the English switch and
	 * activates that code.
	 */
	private void setVideoLanguage(final int region) {
		lnArea.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.grow_from_bottomleft_to_topright);
		lnLanguage.startAnimation(animation);
		lnLanguage.setVisibility(View.VISIBLE);
		
		// Looks up the same view that showWidthPercent found, since both search the same mainView.
		txtSyncMessage = (TextView) mainView.findViewById(R.id.txtSyncMessage);
		
		// BTN ITALIAN
		btn_italian = (Button) mainView.findViewById(R.id.btn_italian);
		btn_italian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The switch has no default, so a region outside the nine constants starts no
			    // activation.
			    switch (region) {
				case REGION_ITALY:
					// Italia
					activate("<ACTIVATION_CODE_ITALY_IT>");
					break;
					
				case REGION_WESTERN_EUROPE:
					// Europa Occidentale
					activate("<ACTIVATION_CODE_WESTERN_EUROPE_IT>");
					break;
					
				case REGION_EASTER_EUROPE_RUSSIA:
					// Europa Orientale e Russia
					activate("<ACTIVATION_CODE_EASTERN_EUROPE_RUSSIA_IT>");
					break;
									
				case REGION_NORTH_AMERICA:
					// Nord America
					activate("<ACTIVATION_CODE_NORTH_AMERICA_IT>");
					break;
					
				case REGION_CENTER_SOUTH_AMERICA:
					// Centro Sud America
					activate("<ACTIVATION_CODE_CENTER_SOUTH_AMERICA_IT>");
					break;
					
				case REGION_FAR_EAST:
					// Far Est
					activate("<ACTIVATION_CODE_FAR_EAST_IT>");
					break;
					
				case REGION_PACIFIC_AREA:
					// Area Pacifica 
					activate("<ACTIVATION_CODE_PACIFIC_AREA_IT>");
					break;
					
				case REGION_MIDDLE_EAST:
					// Medio Oriente
					activate("<ACTIVATION_CODE_MIDDLE_EAST_IT>");
					break;
					
				case REGION_AFRICA:
					// Africa
					activate("<ACTIVATION_CODE_AFRICA_IT>");
					break;
				}
			}
		});
		
		// BTN ENGLISH
		btn_english = (Button) mainView.findViewById(R.id.btn_english);
		btn_english.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Same region-to-code mapping as the Italian button, using the English code set.
		        switch (region) {
				case REGION_ITALY:
					// Italia
					activate("<ACTIVATION_CODE_ITALY_EN>");
					break;
					
				case REGION_WESTERN_EUROPE:
					// Europa Occidentale
					activate("<ACTIVATION_CODE_WESTERN_EUROPE_EN>");
					break;
				
				case REGION_EASTER_EUROPE_RUSSIA:
					// Europa Orientale e Russia
					activate("<ACTIVATION_CODE_EASTERN_EUROPE_RUSSIA_EN>");
					break;
					
				case REGION_NORTH_AMERICA:
					// Nord America
					activate("<ACTIVATION_CODE_NORTH_AMERICA_EN>");
					break;
				
				case REGION_CENTER_SOUTH_AMERICA:
					// Centro Sud America
					activate("<ACTIVATION_CODE_CENTER_SOUTH_AMERICA_EN>");
					break;
				
				case REGION_FAR_EAST:
					// Far Est
					activate("<ACTIVATION_CODE_FAR_EAST_EN>");
					break;
					
				case REGION_PACIFIC_AREA:
					// Area Pacifica 
					activate("<ACTIVATION_CODE_PACIFIC_AREA_EN>");
					break;
					
				case REGION_MIDDLE_EAST:
					// Medio Oriente
					activate("<ACTIVATION_CODE_MIDDLE_EAST_EN>");
					break;
					
				case REGION_AFRICA:
					// Africa
					activate("<ACTIVATION_CODE_AFRICA_EN>");
					break;
				}
			}
		});
		
		// BTN FRENCH
		btn_french = (Button) mainView.findViewById(R.id.btn_french);
		btn_french.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same mapping again, with the French code set.
				switch (region) {
				case REGION_ITALY:
					// Italia
					activate("<ACTIVATION_CODE_ITALY_FR>");
					break;
					
				case REGION_WESTERN_EUROPE:
					// Europa Occidentale
					activate("<ACTIVATION_CODE_WESTERN_EUROPE_FR>");
					break;
					
				case REGION_EASTER_EUROPE_RUSSIA:
					// Europa Orientale e Russia
					activate("<ACTIVATION_CODE_EASTERN_EUROPE_RUSSIA_FR>");
					break;
									
				case REGION_NORTH_AMERICA:
					// Nord America
					activate("<ACTIVATION_CODE_NORTH_AMERICA_FR>");
					break;
					
				case REGION_CENTER_SOUTH_AMERICA:
					// Centro Sud America
					activate("<ACTIVATION_CODE_CENTER_SOUTH_AMERICA_FR>");
					break;
					
				case REGION_FAR_EAST:
					// Far Est
					activate("<ACTIVATION_CODE_FAR_EAST_FR>");
					break;
					
				case REGION_PACIFIC_AREA:
					// Area Pacifica 
					activate("<ACTIVATION_CODE_PACIFIC_AREA_FR>");
					break;
					
				case REGION_MIDDLE_EAST:
					// Medio Oriente
					activate("<ACTIVATION_CODE_MIDDLE_EAST_FR>");
					break;
					
				case REGION_AFRICA:
					// Africa
					activate("<ACTIVATION_CODE_AFRICA_FR>");
					break;
				}
				
			}
		});
		
		// BTN GERMAN
		btn_german = (Button) mainView.findViewById(R.id.btn_german);
		btn_german.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same mapping again, with the German code set.
				switch (region) {
				case REGION_ITALY:
					// Italia
					activate("<ACTIVATION_CODE_ITALY_DE>");
					break;
					
				case REGION_WESTERN_EUROPE:
					// Europa Occidentale
					activate("<ACTIVATION_CODE_WESTERN_EUROPE_DE>");
					break;
					
				case REGION_EASTER_EUROPE_RUSSIA:
					// Europa Orientale e Russia
					activate("<ACTIVATION_CODE_EASTERN_EUROPE_RUSSIA_DE>");
					break;
									
				case REGION_NORTH_AMERICA:
					// Nord America
					activate("<ACTIVATION_CODE_NORTH_AMERICA_DE>");
					break;
					
				case REGION_CENTER_SOUTH_AMERICA:
					// Centro Sud America
					activate("<ACTIVATION_CODE_CENTER_SOUTH_AMERICA_DE>");
					break;
					
				case REGION_FAR_EAST:
					// Far Est
					activate("<ACTIVATION_CODE_FAR_EAST_DE>");
					break;
					
				case REGION_PACIFIC_AREA:
					// Area Pacifica 
					activate("<ACTIVATION_CODE_PACIFIC_AREA_DE>");
					break;
					
				case REGION_MIDDLE_EAST:
					// Medio Oriente
					activate("<ACTIVATION_CODE_MIDDLE_EAST_DE>");
					break;
					
				case REGION_AFRICA:
					// Africa
					activate("<ACTIVATION_CODE_AFRICA_DE>");
					break;
				}				
			}
		});
		
		// Attaches the dismiss listener again, so a listener set after showWidthPercent but before
		// a region click still takes effect; failures are only logged.
		try {      
			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}
		} catch (Exception E) {
			Log.println("AboutDialog.showWidthPercent() error : " + E.getMessage ());
		}	
	}
	
	/**
	 * Reads versionName for a fixed package name. Any failure, such as the package not being
	 * found, is printed, and the empty string is returned instead.
	 */
	private String getVersionStr (Context context) {
		String str = "";
		try {
			PackageInfo pi = context.getPackageManager ().getPackageInfo ("com.belsaro.gcatalog.android", 0);			
			str = pi.versionName;
		} catch (Exception E) {
			E.printStackTrace ();
		}		
		return str;
	}
	
	/**
	 * obtainMessage targets messageHandler itself, so the text reaches handleMessage in activate
	 * and is shown in the status line.
	 */
	@Override
	public void onStart() {
		Message msg = messageHandler.obtainMessage ();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Connessione in corso...";
		messageHandler.sendMessage (msg);			
	}
	
	@Override
	public void onEnd(boolean doneOk) {
		Message msg = messageHandler.obtainMessage ();
		msg.what = MSG_WHAT_SYNC_END;
		msg.arg1 = doneOk ? 1 : 0;		
		
		//reset after activation
		if (doneOk) {
			//reset
			AppParams p = AppParams.getInstance();
			// Blanks the stored sync UUID and zeroes the last-connect time, so no earlier sync
			// state remains with the new activation.
			p.setSyncUuid("");
			p.setSyncLastConnect(0);
			try {
				FileUtils.deleteDirectory(new File("/data/data/com.belsaro.gcatalog.android/resources"));
			} catch (Exception E) {
				Log.printException(this,E);
			}
			try {
				// The tables are cleared in the listed order inside one try; if one deleteAll
				// throws, the tables after it are left as they are, the error is logged, and the
				// end message is still sent.
				AppDb.getInstance().getDAOFactory().getDAOAttachments().deleteAll ();	
				AppDb.getInstance().getDAOFactory().getDAOCatalogTranslations().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOCatalogs().deleteAll ();				
				AppDb.getInstance().getDAOFactory().getDAOCategories().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOCategoriesProducts().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOCategoryTranslations().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOCompanies().deleteAll (); 
				AppDb.getInstance().getDAOFactory().getDAOContexts().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOHotspotTranslations().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOHotspots().deleteAll (); 
				AppDb.getInstance().getDAOFactory().getDAOHotspotsProducts().deleteAll ();				
				AppDb.getInstance().getDAOFactory().getDAOImages().deleteAll ();				
				AppDb.getInstance().getDAOFactory().getDAOPages().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOProducts().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOProductTranslations().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAOResources().deleteAll ();
				AppDb.getInstance().getDAOFactory().getDAODistributionProfiles().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOCatTagGroup().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOTagGroup().deleteAll();
				AppDb.getInstance().getDAOFactory().getDAOTag().deleteAll();				
			} catch (Exception E) {
				Log.printException(this,E);
			}
		}
		messageHandler.sendMessage (msg);	
	}
	
	/**
	 * No status text is shown for the start of connection creation or for its error.
	 */
	@Override
	public void onCreateConnection() {		
	}
	
	@Override
	public void onCreateConnectionError() {		
	}
	
	@Override
	public void onCreateConnectionDone() {
		// Posts the next status text once the connection exists and the activation step begins.
		Message msg = messageHandler.obtainMessage ();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione in corso...";
		messageHandler.sendMessage (msg);			
	}

	@Override
	public void onActivationCodeError() {
		// The dialog stays open and the buttons stay disabled until onEnd posts MSG_WHAT_SYNC_END.
		Message msg = messageHandler.obtainMessage ();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione errato.";
		messageHandler.sendMessage (msg);	
	}

	@Override
	public void onActivationAlreadyActivatedError() {
		Message msg = messageHandler.obtainMessage ();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Codice di attivazione già utilizzato.";
		messageHandler.sendMessage (msg);
	}

	@Override
	public void onActivationDone(String serverUrl, String user, String pwd) {
		Message msg = messageHandler.obtainMessage ();
		msg.what = MSG_WHAT_SHOW_MESSAGE;
		msg.obj = "Attivazione avvenuta con successo.";
		messageHandler.sendMessage (msg);				
		AppParams params = AppParams.getInstance();
		params.setServerUrl(serverUrl);
	 	params.setServerUser(user);
	 	params.setServerPassword(pwd);
	}
	
	/**
	 * Disables the four language buttons so that no second code can be submitted while one is
	 * running. It also clears the old status and builds a fresh handler, replacing any earlier
	 * one.
	 */
	private void activate(String code) {
		btn_italian.setEnabled(false);
		btn_english.setEnabled(false);
		btn_french.setEnabled(false);
		btn_german.setEnabled(false);
		txtSyncMessage.setText("");
		// The no-argument constructor binds to the looper of the calling thread. Since activate
		// runs from a click listener, that is the main thread, so handleMessage always touches the
		// views on the UI thread.
		messageHandler = new Handler () {
			@Override
			public void handleMessage (Message message) {
				switch (message.what) {
					case MSG_WHAT_SHOW_MESSAGE:
						txtSyncMessage.setText((String)message.obj);
						break;
					case MSG_WHAT_SYNC_END:
						// A failed end re-enables the buttons so another language can be tried;
						// only success (arg1 == 1) closes the dialog.
						boolean doneok = (message.arg1 == 1);
						btn_italian.setEnabled(true);
						btn_english.setEnabled(true);
						btn_french.setEnabled(true);
						btn_german.setEnabled(true);
						if (doneok) {
							dialog.cancel();
							dialog.dismiss();
						}
						break;
				}
			}
		};		
		// An empty code starts no activation process.
		if (code.length() > 0) {
			AppActivationProcess ap = AppActivationProcess.getInstance();
			// The listener is registered before activate is called, so the process reports its
			// first callback to this instance.
			ap.setActivationProcessListener(this);
			ap.activate(code);
		}
	}
}
