/*
 * Callback that receives the view that was double-tapped.
 */
package com.belsaro.android.lib.gui.widget.imageview;

import android.view.View;

/**
 * Hears a double tap on a GImageView.
 */
public interface OnDoubleClickListener
{
	void onDoubleClick(View view);
}
