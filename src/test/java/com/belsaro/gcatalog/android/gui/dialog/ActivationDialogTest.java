/*
 * Drives the app's activation and about dialogs under Robolectric against a local TestServer. It
 * checks the codes that reach the server, through getActivationCodes, and what each dialog shows
 * and re-enables afterwards. The server and its URL in AppParams are set up before any activity is
 * built. Every click is followed by idling the main looper, and await keeps polling because the
 * refusal is not there yet when a click returns.
 */
package com.belsaro.gcatalog.android.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.TestServer;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.gui.FrmCatalogsCovers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Activation and about dialogs against the licence-server stand-in, which refuses every code.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationDialogTest
{
	/**
	 * The refusal each dialog must show in its message view; it is compared with equals, so it
	 * must match character for character.
	 */
	private static final String REFUSED = "Codice di attivazione errato.";

	private TestServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new TestServer("[]", "{}").start();
		// Set before any activity is built, since the shelves screen already opens the activation
		// dialog during setup.
		AppParams.getInstance().setServerUrl(TestServer.URL);
	}

	@After
	public void stopServer() throws Exception
	{
		server.stop();
	}

	@Test
	public void activationOverShelvesRefusesTypedCodeAndSendsNoEmptyOne() throws Exception
	{
		FrmCatalogsCovers covers = Robolectric.buildActivity(FrmCatalogsCovers.class).setup().get();
		// no server user stored: the activation dialog opens over the shelves
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView code = text(dialog, R.id.txtActivationCode);
		code.setText("ABC123");
		click(dialog, R.id.btnActivationCode);
		// click has already idled the main looper once, so a field still disabled here shows the
		// request is outstanding and input stays locked until it ends.
		assertFalse(code.isEnabled());
		awaitText(dialog, R.id.txtSyncMessage, REFUSED);
		// onEnd comes after the refusal
		await(() -> code.isEnabled());
		assertEnabled(dialog);
		assertEquals(Arrays.asList("ABC123"), server.getActivationCodes());
		// A refused activation leaves the stored server user empty, which is the state that opened
		// the dialog at startup.
		assertEquals("", AppParams.getInstance().getServerUser());

		// the Activation menu item opens it again; an empty code sends nothing
		dialog.dismiss();
		select(covers, covers.getString(R.string.activation));
		dialog = ShadowDialog.getLatestDialog();
		click(dialog, R.id.btnActivationCode);
		// Nothing should be sent, so there is nothing to await; the fixed second plus idle lets
		// any stray request reach the server before the checks.
		Thread.sleep(1000);
		idle();
		assertEquals("", text(dialog, R.id.txtSyncMessage).getText().toString());
		assertEquals(1, server.getActivationCodes().size());
		assertEnabled(dialog);
	}

	/** The code field and the Attiva button take input */
	private static void assertEnabled(Dialog dialog)
	{
		assertTrue(text(dialog, R.id.txtActivationCode).isEnabled());
		assertTrue(dialog.findViewById(R.id.btnActivationCode).isEnabled());
	}

	@Test
	public void aboutShowsVersionAndReactivateLinkOpensActivation()
	{
		FrmCatalogsCovers covers = Robolectric.buildActivity(FrmCatalogsCovers.class).setup().get();
		// Dismisses the activation dialog that setup opened, so the next getLatestDialog returns
		// the about dialog.
		ShadowDialog.getLatestDialog().dismiss();
		select(covers, covers.getString(R.string.about));
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Ver. 1.0", text(about, R.id.txtVersion).getText().toString());
		click(about, R.id.txtLinkReactivate);
		Dialog activation = ShadowDialog.getLatestDialog();
		// Comparing with about shows that a new dialog opened, and the code field shows that it is
		// the activation one.
		assertTrue(activation != about && activation.findViewById(R.id.txtActivationCode) != null);
	}

	@Test
	public void brandDialogsSendTheirCodesAndShowTheRefusal() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> expected = new ArrayList<String>();

		// region then language
		new ActivationDialogEmil(activity).showWidthPercent();
		// pressAndAwait returns only after the refusal is shown, so each request ends before the
		// next dialog is created and the server's list keeps the expected order.
		pressAndAwait(R.id.btn_italy, R.id.btn_italian);
		expected.add("H4A031H0");
		new ActivationDialogErgon(activity).showWidthPercent();
		pressAndAwait(R.id.btn_far_east, R.id.btn_german);
		expected.add("ACTIVATION_CODE_DE_6");
		new ActivationDialogProvenza(activity).showWidthPercent();
		pressAndAwait(R.id.btn_africa, R.id.btn_french);
		expected.add("ACTIVATION_CODE_FR_9");
		new ActivationDialogViva(activity).showWidthPercent();
		pressAndAwait(R.id.btn_north_america, R.id.btn_english);
		expected.add("<ACTIVATION_CODE_NORTH_AMERICA_EN>");

		// public choice, then reseller choice with a typed code
		new ActivationDialogStudioT(activity).show();
		pressAndAwait(R.id.btn_public);
		assertEquals(REFUSED, text(ShadowDialog.getLatestDialog(), R.id.txtSyncMessagePublic).getText().toString());
		expected.add("79N9RV2R");
		new ActivationDialogStudioT(activity).show();
		click(ShadowDialog.getLatestDialog(), R.id.btn_rivenditore);
		text(ShadowDialog.getLatestDialog(), R.id.txtActivationCode).setText("RIV42");
		pressAndAwait(R.id.btnActivationCode);
		expected.add("RIV42");

		// typed code; an empty one sends nothing
		new ActivationDialogMaletti(activity).show();
		click(ShadowDialog.getLatestDialog(), R.id.btnActivationCode);
		assertEnabled(ShadowDialog.getLatestDialog());
		text(ShadowDialog.getLatestDialog(), R.id.txtActivationCode).setText("MAL7");
		pressAndAwait(R.id.btnActivationCode);
		expected.add("MAL7");

		assertEquals(expected, server.getActivationCodes());
	}

	/** Presses the buttons of the latest dialog in turn and waits for the refusal in its message view. */
	private void pressAndAwait(int... buttons) throws Exception
	{
		// The dialog is captured once, so every button must belong to it, and the wait watches its
		// message view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : buttons)
			click(dialog, id);
		awaitText(dialog, R.id.txtSyncMessage, REFUSED);
	}

	private static void awaitText(Dialog dialog, int id, String expected) throws Exception
	{
		TextView view = text(dialog, id);
		await(() -> expected.equals(view.getText().toString()));
		// await gives up silently at its deadline, so this assertion is what turns a timeout into
		// a failure that shows the last text.
		assertEquals(expected, view.getText().toString());
	}

	/** Idles the main looper until the condition holds, for up to 20 s. */
	private static void await(BooleanSupplier condition) throws Exception
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			idle();
		}
	}

	private static void select(FrmCatalogsCovers covers, String title)
	{
		RoboMenu menu = new RoboMenu(covers);
		// Every item whose title matches is selected; if none matches, nothing happens and the
		// latest dialog stays the old one.
		covers.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString()))
				covers.onOptionsItemSelected(item);
		}
		idle();
	}

	private static void click(Dialog dialog, int id)
	{
		// performClick gives false when the view has no click listener, so a button that does
		// nothing fails here; an id missing from the dialog throws NullPointerException instead.
		assertTrue(dialog.findViewById(id).performClick());
		idle();
	}

	private static TextView text(Dialog dialog, int id)
	{
		return (TextView) dialog.findViewById(id);
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
