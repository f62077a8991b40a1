/*
 * Wraps a modal dialog with a single status line, which starts as the loading-data string and is
 * replaced by setMessage. The constructor builds the dialog immediately, so callers only need
 * show, setMessage and dismiss.
 */
package com.belsaro.gcatalog.android.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belsaro.gcatalog.android.R;

public class SyncDialog {

	private Context ctx = null;
	private Dialog dialog = null;
	private TextView txtMessage = null;
	
	private android.view.LayoutInflater inflater  = null;  
	
	public SyncDialog (Context ctx) {
		this.ctx = ctx;
		inflater = (android.view.LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		dialog = makeSyncDialog();
	}
	
	/**
	 * Back presses and taps outside cannot close the dialog, so it stays until dismiss is called.
	 * If building fails, the exception is printed and null is returned.
	 */
	private Dialog makeSyncDialog() {
		View mainview = inflater.inflate(R.layout.dialog_sync, null);
		txtMessage = (TextView) mainview.findViewById (R.id.txtSync);
		
		txtMessage.setText(this.ctx.getString(R.string.msg_loading_data));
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
	
	public void setMessage(String msg) {
		txtMessage.setText(msg);
	}
}
