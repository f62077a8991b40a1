/*
 * Builds and shows an app-info alert dialog from the dialog_about layout, with the installed
 * package's version name and a link that opens an ActivationDialog. The constructor keeps the
 * context and its layout inflater for later inflation. A dismiss listener must be set before show,
 * because show attaches it only once, right after the dialog is built. The built dialog is kept in
 * a field so the link's handler can close it when the activation dialog is dismissed.
 */
package com.belsaro.gcatalog.android.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;

public class AboutDialog {

	
	// ------------------------------------------------------------------
	// Attributi di classe
	// ------------------------------------------------------------------
	
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Set by show. It stays null if building the dialog threw, and in that case the reactivate
	 * link does nothing.
	 */
	private Dialog dialog = null;
	private DialogInterface.OnDismissListener dismissListener = null;

	
	// ------------------------------------------------------------------
	// Costruttori and Initializers
	// ------------------------------------------------------------------
	
	public AboutDialog(Context context){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	// ------------------------------------------------------------------
	// Gets and Sets
	// ------------------------------------------------------------------

	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		// Only stored here; it takes effect on the next call to show.
		this.dismissListener = dismissListener;
	}

	
	// ------------------------------------------------------------------
	// Operations and Business Logic
	// ------------------------------------------------------------------
	
	public void show(){
		// ------------------------------
		// Inizializzo la view
		// ------------------------------
		View mainView = inflater.inflate(R.layout.dialog_about, null);
		final ImageView view = (ImageView)mainView.findViewById(R.id.imagelogo);
		
		
		TextView txtVer = (TextView)mainView.findViewById(R.id.txtVersion);
		// getVersionStr returns an empty string when the lookup fails, so the label then reads
		// just "Ver. ".
		txtVer.setText("Ver. " + getVersionStr(context));
		
		TextView txtLinkReactivate = (TextView)mainView.findViewById(R.id.txtLinkReactivate);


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
			// builder.show creates and displays the dialog in one step, so the dismiss listener
			// can only be attached afterward.
			dialog = builder.show();
			if(dismissListener!=null){
				dialog.setOnDismissListener(dismissListener); 
			}
			
		} catch (Exception e) {
			Log.println("AboutDialog.showWidthPercent() error : " + e.getMessage());
		}

		
		// ------------------------------
		// imposto il listener sul link
		// ------------------------------
		txtLinkReactivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards the case where building failed and no dialog exists to close.
				if(dialog != null){
					ActivationDialog ad = new ActivationDialog(context);
					ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
				        	// Chains the two dialogs: closing the activation dialog also closes
				        	// this about dialog.
				        	dialog.dismiss();
						}
					});
					ad.show();
				}
			}
		});
	}
	
	
	/**
	 * Reads versionName for the package named by the literal, with flags 0. Any exception is
	 * printed and leaves the empty default.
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
	
	
}
