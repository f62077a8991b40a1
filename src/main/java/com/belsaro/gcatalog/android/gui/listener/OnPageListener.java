/*
 * Callbacks from a catalogue page for single and double taps, hotspot taps, and the page being
 * shown or hidden.
 */
package com.belsaro.gcatalog.android.gui.listener;

import com.belsaro.gcatalog.android.model.Hotspots;
import com.belsaro.gcatalog.android.model.Pages;

/**
 * Eventi di una pagina del catalogo (FragmentCatalogPage).
 */
public interface OnPageListener {
	public void onClickPage(Pages page);
	public void onDoubleClickPage(Pages page);
	public void onClickHotSpot(Hotspots hot);
	public void onVisiblePage(Pages page);
	public void onHidePage(Pages page);
}
