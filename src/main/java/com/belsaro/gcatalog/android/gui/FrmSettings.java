package com.belsaro.gcatalog.android.gui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Schermata delle impostazioni: mostra FragmentSettings.
 */
public class FrmSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FragmentSettings has no empty constructor: it is never restored, always created anew
		super.onCreate(null);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentSettings(this)).commit();
	}
}
