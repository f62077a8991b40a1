/*
 * Checks FrmSettings, a PreferenceFragment screen tied to AppParams. The username preference shows
 * the stored user as its summary, an edit made through its dialog is written back to AppParams and
 * to the summary, and the value survives a recreate. Each test stores the user before building the
 * activity, so the screen shows it from the start.
 */
package com.belsaro.gcatalog.android.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FrmSettingsTest
{
	@Test
	public void anEditedValueIsStoredThroughAppParams()
	{
		AppParams.getInstance().setServerUser("mario");
		FrmSettings settings = Robolectric.buildActivity(FrmSettings.class).setup().get();
		// The preference fragment is placed in android.R.id.content.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		EditTextPreference user = (EditTextPreference) fragment.findPreference(settings.getString(R.string.pref_key_username));
		assertEquals("mario", user.getSummary());

		// Row 1 of the fragment's list is the username preference; clicking it opens its edit
		// dialog, which is the latest dialog.
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		list.performItemClick(null, 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		user.getEditText().setText("luigi");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's close and the preference change finish before AppParams and the
		// summary are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("luigi", AppParams.getInstance().getServerUser());
		assertEquals("luigi", user.getSummary());

		// reopened, the dialog shows the stored value, and confirming keeps it
		list.performItemClick(null, 1, 0);
		// Reopening fills the field from the stored value, so a confirm with no change must keep
		// it.
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("luigi", user.getEditText().getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("luigi", AppParams.getInstance().getServerUser());
	}

	@Test
	public void aRotatedScreenGetsItsSettingsBack()
	{
		AppParams.getInstance().setServerUser("mario");
		// recreate() destroys and rebuilds the activity as a rotation does, and the new fragment
		// must still show the stored user.
		FrmSettings settings = Robolectric.buildActivity(FrmSettings.class).setup().recreate().get();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("mario", fragment.findPreference(settings.getString(R.string.pref_key_username)).getSummary());
	}
}
