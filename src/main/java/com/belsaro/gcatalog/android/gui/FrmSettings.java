/*
 * An activity that fills its content area with a single FragmentSettings built around itself.
 */
package com.belsaro.gcatalog.android.gui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Schermata delle impostazioni: mostra FragmentSettings.
 */
public class FrmSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs before the check because it restores the saved fragments that make a
		// second replace unnecessary.
		super.onCreate(savedInstanceState);
		// a recreated activity gets its FragmentSettings back from the framework
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentSettings(this)).commit();
	}
}
