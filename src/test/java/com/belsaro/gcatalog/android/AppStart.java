/*
 * Runs a full start of the app. It launches a catalogue server as a separate JVM, points AppParams
 * at it, starts the splash activity with a launcher intent, follows the activity the splash
 * starts, then fills in and submits the activation dialog. show() captures each stage: it renders
 * the activity and any dialog into a bitmap saved as a PNG and prints the visible texts. waitFor()
 * runs the main looper while polling, so results posted by background work get handled. The server
 * process is destroyed in the finally block whatever happens.
 */
package com.belsaro.gcatalog.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.gui.FrmStartSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * The start (README "Start"): runs stubs/CatalogServer.java on stubs/sample, launches the app as
 * the launcher does and walks the screens a new user meets, saving each as target/screens/N-name.png
 * and printing its texts. Named so that `mvn test` leaves it out:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	/**
	 * Relative to the working directory, so the images land under target when the test runs from
	 * the project root.
	 */
	private static final File SCREENS = new File("target/screens");
	/**
	 * Numbers the saved screens; show() increments it before use, so the first file is
	 * 1-splash.png.
	 */
	private int screen = 0;

	@Test
	public void start() throws Exception
	{
		// The JDK's java launcher runs a single source file directly, and merging stderr into
		// stdout lets one reader see both streams.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CatalogServer.java", "stubs/sample")
				.redirectErrorStream(true).start();
		try {
			// Blocks until the server prints its first line, which serves as the sign that it has
			// started; the line is echoed.
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			System.out.println(line);
			// If the process has already ended after that first line, the test fails here with the
			// message given.
			assertTrue("the catalog server did not start (ports 80 and 8080 busy?)", server.isAlive());
			SCREENS.mkdirs();
			// the server setting of this machine (FrmSettings stores it)
			AppParams.getInstance().setServerUrl(TestServer.URL);

			Activity splash = Robolectric.buildActivity(FrmStartSplash.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			show(splash, "splash");
			// The splash starts its next activity later, so the test polls until Robolectric has
			// recorded it.
			waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Intent next = shadowOf(splash).getNextStartedActivity();
			// The next activity is built from the class named in the recorded intent and gets that
			// same intent, so it sees any extras the splash added.
			Activity covers = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			show(covers, "shelves");

			// a new user meets the activation dialog: a code typed there goes to the licence-server stand-in
			Dialog activation = ShadowDialog.getLatestDialog();
			((TextView) activation.findViewById(R.id.txtActivationCode)).setText("PROVA-1234");
			// performClick runs the button's listener as a tap would, and the reply appears later
			// in txtSyncMessage.
			activation.findViewById(R.id.btnActivationCode).performClick();
			TextView message = (TextView) activation.findViewById(R.id.txtSyncMessage);
			// Polls until the sync message contains the text checked for.
			waitFor(() -> message.getText().toString().contains("errato"));
			show(covers, "activation-refused");
			System.out.println("The licence-server stand-in refuses every code: the start stops at the activation check.");
		} finally {
			// Calling waitFor after destroy ensures the server has ended, and freed its ports,
			// before the test returns.
			server.destroy();
			server.waitFor();
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls for up to 20 seconds, checking every 50 ms.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
			// Idling the main looper runs messages posted by background work; without it,
			// conditions that depend on main-thread callbacks would not change.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Saves the screen (the activity, dimmed under the dialog showing over it) and prints its texts.
	 */
	private void show(Activity activity, String name) throws Exception
	{
		// Runs pending main-thread work first, so the image shows the screen's latest state.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The activity fills the whole display, with both its width and its height exact.
		draw(decor, canvas, View.MeasureSpec.EXACTLY, w, h);
		System.out.println("== " + ++screen + " " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// An alpha of 150 out of 255 darkens the activity underneath by about 59%, like a
			// dialog's dim.
			canvas.drawARGB(150, 0, 0, 0);
			View dialogDecor = dialog.getWindow().getDecorView();
			// Shifts the dialog by a twentieth of the width and a sixth of the height, which is 16
			// and 80 pixels on a 320x480 display.
			canvas.translate(w / 20, h / 6);
			// The dialog is drawn at exactly 90% of the width but at most two thirds of the
			// height. On 320 pixels that width is 288, so with the 16-pixel shift it sits centred.
			draw(dialogDecor, canvas, View.MeasureSpec.AT_MOST, w * 9 / 10, h * 2 / 3);
			System.out.println("-- dialog");
			print(dialogDecor);
		}
		// try-with-resources closes the file even if compress fails.
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, screen + "-" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void draw(View view, Canvas canvas, int heightMode, int w, int h)
	{
		// a second pass lays out what the first one posted
		for (int pass = 0; pass < 2; pass++) {
			// The width is always exact, while the height uses heightMode: EXACTLY for the
			// activity and AT_MOST for a dialog.
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, heightMode));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Drawn only once, after both layout passes.
		view.draw(canvas);
	}

	private static void print(View view)
	{
		// A view that is not visible is skipped together with all its children, because the
		// recursion stops here.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Text takes priority over the hint: the hint is printed in brackets only for an empty
			// field, and an empty field with no hint prints nothing.
			if (text.getText().length() > 0)
				System.out.println("   " + text.getText());
			else if (text.getHint() != null)
				System.out.println("   [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
