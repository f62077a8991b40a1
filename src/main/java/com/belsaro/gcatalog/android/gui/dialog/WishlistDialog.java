/*
 * Shows a modal dialog in which the user picks how many units of one product to keep in the
 * wishlist, using a seek bar whose value is copied into an editable text field. The constructor
 * inflates the layout and builds the dialog at once, so the views already exist when show(),
 * setMaxValue() or dismiss() is called. show() loads the product's stored quantity from the
 * AppWishlist singleton into both controls. OK parses the text field, writes the number back with
 * addProduct and then notifies the optional OnWishlistListener; both buttons hide the soft
 * keyboard first.
 */
package com.belsaro.gcatalog.android.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppWishlist;
import com.belsaro.gcatalog.android.gui.listener.OnWishlistListener;
import com.belsaro.gcatalog.android.model.Products;

public class WishlistDialog {

	private Context ctx = null;
	private Dialog	dialog = null;
	private SeekBar seekBarWl = null;
	private LinearLayout llQtaWl = null; 
	private EditText txtQtaWl  = null;
	private LayoutInflater inflater = null;
	private Products prod = null;
	private OnWishlistListener dialogListener = null;
	
	
	/**
	 * prod is dereferenced here for logging, so a null product throws NullPointerException; the
	 * same reference is used later by show() and the OK handler.
	 */
	public WishlistDialog(Context ctx, Products prod){
		
		this.ctx = ctx;
		this.prod = prod;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.println("WishlistDialog prod: "+prod.getCode());
		
		makeDialog();
	}
	
	
	/**
	 * The listener is read only when OK is pressed, so it can be set at any time before that;
	 * leaving it null just skips the notification.
	 */
	public void setDialogWishlistListener(OnWishlistListener dialogListener){
		this.dialogListener = dialogListener;
	}

	
	/**
	 * Creates the views and the dialog once and stores them in fields; show() reuses them each
	 * time the dialog is opened.
	 */
	private Dialog makeDialog(){
	
		
		View mainView = inflater.inflate (R.layout.dialog_wishlist, null );
		
		// MAPPING VIEWS
	    seekBarWl = (SeekBar) mainView.findViewById(R.id.seekBarWl);
	    llQtaWl = (LinearLayout) mainView.findViewById(R.id.llQtaWl);
	    txtQtaWl = (EditText) mainView.findViewById(R.id.txtQtaWl);
	    
	    // PREPARE VIEWS
	    setSeekBarWl();

		try {
			// Creating the dialog box	  
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);  
								
			builder.setTitle(ctx.getString(R.string.app_name));
								
			builder.setView(mainView);
								
			builder.setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int idOnClick) {
					hideKeyboard();
					// The saved quantity is read from the text field, not the seek bar, so a
					// number typed by hand wins over the bar position.
					AppWishlist.getInstance().addProduct(prod, NumberUtil.convertStringToInteger(txtQtaWl.getText().toString()));
					if(dialogListener != null) dialogListener.onQuantityChanged();
					
				}
			});
								
			builder.setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								
				@Override
				public void onClick(DialogInterface dialog, int idOnClick) {
					hideKeyboard();
				}
			});

		
			dialog = builder.create();
			// Turning off both outside touches and back-button cancelling leaves OK and Cancel as
			// the only ways to close, so the keyboard-hiding step in their handlers runs on every
			// exit.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		
		} catch(Exception E){E.printStackTrace();}
			
		return dialog;
	}
	
	
	private void hideKeyboard(){
		try{
    		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    		// The text field's window token is used; any failure is swallowed so it cannot stop
    		// the OK handler from saving.
    		imm.hideSoftInputFromWindow(txtQtaWl.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}catch(Exception e){}
	}
	
	
	public void show(){

	    // The text is set explicitly as well, because setProgress fires onProgressChanged only
	    // when the value actually changes, e.g. reopening with the bar already at 3.
	    int qta = AppWishlist.getInstance().getQtaOfProduct(prod);
	    seekBarWl.setProgress(qta);
	    txtQtaWl.setText(String.valueOf(qta));

		dialog.show();
	}
	
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	
	/**
	 * SeekBar keeps its progress within 0..max, so calling this after show() can pull the bar
	 * down; the text field is then updated through onProgressChanged.
	 */
	public void setMaxValue(int maxValue){
		seekBarWl.setMax(maxValue);
	}
		
	
	private void setSeekBarWl(){
		
		seekBarWl.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
		        // Highlights the quantity row while the finger is down; returning false lets the
		        // SeekBar still handle the touch and drag normally.
		        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
		        	llQtaWl.setBackgroundResource(R.color.margin_bar);
		        }else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
		        	llQtaWl.setBackgroundResource(R.color.black);
		        }	
		        return false;
			}
		});

		seekBarWl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
		   @Override          
		   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			   // Every progress change, whether from the user or from setProgress, overwrites the
			   // field, so typed text is replaced as soon as the bar moves.
			   txtQtaWl.setText(String.valueOf(progress));
		}
		   
		   @Override          
		   public void onStartTrackingTouch(SeekBar seekBar) {}

		   @Override          
		   public void onStopTrackingTouch(SeekBar seekBar) {}
		   
		});
	}
}
