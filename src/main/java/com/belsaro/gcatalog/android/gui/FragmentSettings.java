/*
 * Edits the server URL, username and password on a preference screen, keeping the values in
 * AppParams. onCreate first copies the AppParams values into the default SharedPreferences, then
 * inflates the preference XML, registers itself as change listener on top-level and
 * one-level-nested preferences, and fills every summary. Each change is written to AppParams, and
 * password fields show asterisks instead of the text.
 */
package com.belsaro.gcatalog.android.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppParams;

import java.util.Arrays;

public class FragmentSettings extends PreferenceFragment implements Preference.OnPreferenceChangeListener  {

	/**
	 * Context used to open the default SharedPreferences. It falls back to the activity when it is
	 * null.
	 */
	private Context ctx = null;
	
	/**
	 * The framework recreates the fragment through this one (rotation, process restore); it then
	 * reads its activity.
	 */
	public FragmentSettings() {
	}
	
	public FragmentSettings(Context ctx) {
		this.ctx = ctx;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ctx == null) ctx = getActivity();
		
		// Writing the AppParams values first lets the preferences inflated next pick them up.
		loadPreferences();
		
		
		addPreferencesFromResource(R.xml.preferences);
		PreferenceScreen ps = getPreferenceScreen();
		
		// Only one level of PreferenceGroup nesting is walked. Deeper preferences get no listener.
		for (int i=0; i<ps.getPreferenceCount(); i++) {
			Preference pref = ps.getPreference(i);
			if (pref instanceof PreferenceGroup) {
				PreferenceGroup pg = (PreferenceGroup)pref;
				for (int j=0; j<pg.getPreferenceCount(); j++) {
					pg.getPreference(j).setOnPreferenceChangeListener(this);
				}
			}
			else {
				pref.setOnPreferenceChangeListener(this);
			}
		}
		setSummaryAll();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false skips the framework's own update. The value goes to AppParams, and the
		// text and summary are set here by hand, so a reopened dialog shows the new value.
		String value = (String) newValue;
		String summary = value;
		// password fields show a masked summary
		if (preference instanceof EditTextPreference && value != null
				&& (((EditTextPreference) preference).getEditText().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) > 0) {
			// For example, "abc" becomes "***".
			char[] mask = new char[value.length()];
			Arrays.fill(mask, '*');
			summary = new String(mask);
		}
		preference.setSummary(summary);
		if (preference instanceof EditTextPreference) ((EditTextPreference) preference).setText(value);

		AppParams p = AppParams.getInstance();
		// Keys are compared case-insensitively. Any other key only updates the display.
		if 		(preference.getKey().equalsIgnoreCase(getString(R.string.pref_key_server_data_url))) p.setServerUrl(value);
		else if (preference.getKey().equalsIgnoreCase(getString(R.string.pref_key_username))) p.setServerUser(value);
		else if (preference.getKey().equalsIgnoreCase(getString(R.string.pref_key_password))) p.setServerPassword(value);
		
		
		return false;
	}
	
	private void loadPreferences() {
		AppParams p = AppParams.getInstance();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString(getString(R.string.pref_key_server_data_url), p.getServerUrl());
		editor.putString(getString(R.string.pref_key_username), p.getServerUser());
		editor.putString(getString(R.string.pref_key_password), p.getServerPassword());
		// commit writes the values synchronously, before the XML is inflated.
		editor.commit();
	}
	
	private void setSummary(Preference pref, String value) {
		if (pref instanceof EditTextPreference) {
			EditTextPreference etPref = (EditTextPreference) pref;
			// A null value keeps the preference's current text.
			if (value!=null) {
				etPref.setText(value);
			}
			
		    // The password check tests the password variation bit of the field's input type.
		    if ((etPref.getEditText().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) > 0) {
		    	String maskedPw = "";
		    	// A null text leaves the summary unchanged.
		    	if (etPref.getText()!=null) {
		    		for (int j=0; j<etPref.getText().length(); j++) maskedPw += "*";
		    		pref.setSummary(maskedPw);
		    	}
		    }
		    else {
		    	pref.setSummary(etPref.getText());
		    }
		}
	}
	
	private void setSummaryAll() {
		PreferenceScreen ps = getPreferenceScreen();
		for (int i=0; i<ps.getPreferenceCount(); i++) {
			Preference pref = ps.getPreference(i);
			if (pref instanceof PreferenceGroup) {
				PreferenceGroup pg = (PreferenceGroup)pref;
				for (int j=0; j<pg.getPreferenceCount(); j++) {
					setSummary(pg.getPreference(j), null);
				}
			}
			else {
				setSummary(pref, null);
			}
		}
	}
	

}
