/*
 * Wraps a modal dialog with two progress bars. The total bar shows a fixed loading-resources
 * caption, and the partial bar shows a caption that the caller sets. The constructor builds the
 * dialog at once, so show, dismiss and the setters can be called straight away. The setters write
 * directly to the views and take effect whether the dialog is visible or not.
 */
package com.belsaro.gcatalog.android.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.gcatalog.android.R;

public class DownloadCatalogDialog {
	
	private Context ctx = null;
	private Dialog dialog = null;
	private TextView txtTotalMessage = null;
	private ProgressBar pbTotal = null;
	private TextView txtPartialMessage = null;
	private ProgressBar pbPartial = null;
	
	private android.view.LayoutInflater inflater  = null;  
	
	public DownloadCatalogDialog (Context ctx) {
		this.ctx = ctx;
		inflater = (android.view.LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		dialog = makeDownlaodCatalogDialog();
	}
	
	/**
	 * Back presses and taps outside cannot close the dialog, so only dismiss removes it; the
	 * cancel listener does nothing. If building fails, the exception is printed and null is
	 * returned.
	 */
	private Dialog makeDownlaodCatalogDialog() {
		View mainview = inflater.inflate(R.layout.dialog_download_catalog, null);
		txtTotalMessage = (TextView) mainview.findViewById (R.id.txtSync);
		pbTotal = (ProgressBar) mainview.findViewById(R.id.progressBar);
		
		txtPartialMessage = (TextView) mainview.findViewById (R.id.txtSync1);
		pbPartial = (ProgressBar) mainview.findViewById(R.id.progressBar1);
		
		txtTotalMessage.setText(this.ctx.getString(R.string.msg_loading_resources));
		txtPartialMessage.setText("");
		Dialog dialog = null;      
		try {      
			AlertDialog.Builder builder = null;      
			builder = new AlertDialog.Builder(this.ctx);      
			builder.setTitle(this.ctx.getString(R.string.app_name));    
		    builder.setView(mainview);   
		    dialog = builder.create();
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.setCancelable(false);
		    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		} catch (Exception E) {
			E.printStackTrace();
		}
		return dialog;
	}
		
	public void show () {
		dialog.show ();
	}
	
	public void dismiss () {
		dialog.dismiss ();
	}
	
	/**
	 * Set the max before the progress, since ProgressBar clamps progress to the range 0 to max;
	 * for example, progress 150 against max 100 shows as full.
	 */
	public void setTotalMaxProgress(int max) {
		pbTotal.setMax(max);
	}
	
	public void setTotalProgress(int progress) {
		pbTotal.setProgress(progress);
	}
		
	public void setPartialMaxProgress(int max) {
		pbPartial.setMax(max);
	}
	
	public void setPartialProgress(int progress) {
		pbPartial.setProgress(progress);
	}
	
	public void setPartialMessage(String s) {
		txtPartialMessage.setText(s);
	}

}
