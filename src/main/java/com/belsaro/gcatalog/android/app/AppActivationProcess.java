/*
 * Sends an activation code to the data server on a new thread and reports each step to the
 * listener in order. The run goes onStart, onCreateConnection, then either a connection error or
 * connection done followed by the outcome from the JSON result field, and always onEnd. It is a
 * singleton, and the listener set when activate is called receives that run's events.
 */
package com.belsaro.gcatalog.android.app;

import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.activation.ActivationProcessListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Processo di attivazione (singleton): invia il codice al server dati (action=activate) su un thread
 * proprio e riporta l'esito al listener.
 */
public class AppActivationProcess {

	private static final int TIMEOUT_MS = 15000;
	private static AppActivationProcess me = null;

	private ActivationProcessListener listener = null;

	public static synchronized AppActivationProcess getInstance() {
		if (me == null) me = new AppActivationProcess();
		return me;
	}

	public void setActivationProcessListener(ActivationProcessListener listener) {
		this.listener = listener;
	}

	public void activate(final String code) {
		// Copied so that a later setActivationProcessListener doesn't change the listener of a run
		// already started.
		final ActivationProcessListener l = listener;
		new Thread() {
			public void run() {
				boolean done = false;
				try {
					l.onStart();
					l.onCreateConnection();
					String answer = null;
					try {
						// URLEncoder makes the code fit into the form body; for example, a space
						// becomes +.
						answer = post("action=activate&code=" + URLEncoder.encode(code, "UTF-8"));
					} catch (Exception e) {
						Log.printException(this, e);
					}
					// answer is null both when posting throws and when the status isn't 200;
					// either case counts as a connection error.
					if (answer == null) {
						l.onCreateConnectionError();
					} else {
						l.onCreateConnectionDone();
						JSONObject js = new JSONObject(answer);
						// optString gives "" when result is absent. An unrecognised result reports
						// no outcome and ends with onEnd(false).
						String result = js.optString("result");
						if (result.equals("code_error")) l.onActivationCodeError();
						else if (result.equals("already_activated")) l.onActivationAlreadyActivatedError();
						else if (result.equals("ok")) {
							// getString throws if any of the three fields is missing; the outer
							// catch logs it and onEnd(false) follows.
							l.onActivationDone(js.getString("server_url"), js.getString("user"), js.getString("pwd"));
							done = true;
						}
					}
				} catch (Exception e) {
					Log.printException(this, e);
				}
				// Placed outside the try, so it runs after any caught error.
				l.onEnd(done);
			}
		}.start();
	}

	/** POST form al server dati; null se la risposta non e' 200 */
	private String post(String form) throws Exception {
		// The URL is AppParams' server URL plus the data path, read fresh on every call.
		HttpURLConnection conn = (HttpURLConnection) new URL(AppParams.getInstance().getServerDataUrl()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.getBytes("UTF-8"));
			os.close();
			// For a non-200 status the body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			return IOUtils.toString(conn.getInputStream(), "UTF-8");
		} finally {
			// disconnect runs both on return and on an exception.
			conn.disconnect();
		}
	}
}
