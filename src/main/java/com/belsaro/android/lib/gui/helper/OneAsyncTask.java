/*
 * Runs a job in three steps across threads. onPreExecute() runs synchronously inside execute(),
 * doInBackground() runs on a new thread, and onPostExecute() is posted to the main looper once the
 * background step returns.
 */
package com.belsaro.android.lib.gui.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot background job: onPreExecute() runs on the calling thread, doInBackground() on a
 * thread of its own, then onPostExecute() on the UI thread.
 */
public abstract class OneAsyncTask
{
	protected abstract void onPreExecute();

	protected abstract void doInBackground();

	protected abstract void onPostExecute();

	public void execute()
	{
		onPreExecute();
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// If this throws, the thread ends and onPostExecute() is never posted.
				doInBackground();
				ui.post(new Runnable() {
					@Override
					public void run() { onPostExecute(); }
				});
			}
		}).start();
	}
}
