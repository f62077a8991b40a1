/*
 * Callback that receives the attachment tapped in the attachment list.
 */
package com.belsaro.gcatalog.android.gui.listener;

import com.belsaro.gcatalog.android.model.Attachments;

/**
 * Click su un allegato della lista (TreeAttachmentsAdapter).
 */
public interface OnClickTreeAttachmentsListener {
	public void onItemClick(Attachments att);
}
