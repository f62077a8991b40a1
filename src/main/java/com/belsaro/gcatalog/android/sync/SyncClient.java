/*
 * Talks to the sync server for three operations that share one shape: a start callback, a form
 * POST through post(), a check of the answer's result field, and an end callback sent from a
 * finally block. syncData also passes the answer's tables object to loadTables, which rewrites
 * local SQLite tables and reports each one to the SyncClientListener. Each operation uses its own
 * listener field, and that listener must be set before the call, because the first callback is
 * made on it directly. All work, including the network call, runs on the thread that calls the
 * public method.
 */
package com.belsaro.gcatalog.android.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

/**
 * Client side of the sync server protocol: one form POST per action (sync, register) answered by
 * one JSON object; a login is a sync whose tables are not loaded. Callbacks are made on the
 * calling thread.
 */
class SyncClient {

	/**
	 * Endpoint that every post() call opens a new connection to.
	 */
	private String url 									= null;
	/**
	 * Used by syncData and also by loadTables to report progress for each table.
	 */
	private SyncClientListener scl 						= null;
	private SyncClientLoginListener scll 				= null;
	private SyncClientCmRegisterListener sclr 			= null;

	SyncClient(Context context, String url) {
		this.url = url;
	}

	public void setSyncClientListener (SyncClientListener scl) {
		this.scl = scl;
	}

	public void setSyncClientLoginListener (SyncClientLoginListener scll) {
		this.scll = scll;
	}

	public void setSyncClientCmRegisterListener (SyncClientCmRegisterListener sclr) {
		this.sclr = sclr;
	}


	/**
	 * Downloads the user's tables and replaces the local rows of each one received. onSCLStartSync
	 * comes first and onSCLEndSync last, whatever happens in between.
	 */
	public void syncData (String user, String pwd) {
		// These locals start at failure values, so the finally block reports a failed sync
		// whenever the success branch was not fully reached.
		boolean doneOk = false;
		boolean playAlarm = false;
		boolean updateApp = false;
		String appUrl = "";
		// Collects the names of tables loaded so far. After a failure partway through, it still
		// lists the tables already rewritten and is passed to onSCLEndSync.
		Vector<String> vOfTableReceived = new Vector<String>();

		scl.onSCLStartSync();
		try {
			scl.onSCLStartConnect();
			// Sync and login send the same action, so wrong credentials show up as a result other
			// than ok.
			JSONObject answer = post("action", "sync", "user", user, "pwd", pwd);
			// A null answer means post() failed to connect, read or parse, and it is reported as a
			// connect error.
			if (answer == null) {
				scl.onSCLConnectError();
			} else if (!"ok".equals(answer.optString("result"))) {
				scl.onSCLLoginError();
			} else {
				scl.onSCLStartDownload();
				// optJSONObject gives null when tables is missing or is not an object, and that
				// case is treated as a download error.
				JSONObject tables = answer.optJSONObject("tables");
				if (tables == null) {
					scl.onSCLDownloadError();
				} else {
					scl.onSCLStartLoadData();
					try {
						// Tables are rewritten one by one, so an exception partway through leaves
						// earlier tables replaced and later ones untouched.
						loadTables(tables, vOfTableReceived);
						// The uuid is saved only after every table has loaded.
						AppParams.getInstance().setSyncUuid(answer.optString("uuid"));
						doneOk = true;
						// These values are read only on success, and a missing alarm or update_app
						// key reads as false.
						playAlarm = answer.optBoolean("alarm");
						updateApp = answer.optBoolean("update_app");
						appUrl = answer.optString("app_url");
					} catch (Exception E) {
						scl.onSCLLoadDataError();
						scl.onSCLExceptionMessage(E, E.getMessage());
					}
				}
			}
		} catch (Exception E) {
			scl.onSCLExceptionMessage(E, E.getMessage());
		} finally {
			// The same doneOk value fills both the doneOk and isSendedAllData parameters, so the
			// two always agree.
			scl.onSCLEndSync(doneOk, playAlarm, updateApp, appUrl, doneOk, vOfTableReceived);
		}
	}


	/**
	 * Checks the user's credentials with a sync request, leaving the local tables as they are.
	 * onSCLLStartSync comes first and onSCLLEndSync last.
	 */
	public void login (String user, String pwd) {
		// Stays false unless the server answers with result ok.
		boolean logged = false;

		scll.onSCLLStartSync();
		try {
			scll.onSCLLStartConnect();
			// Uses the sync action but never reads the tables, so the local database is left
			// untouched.
			JSONObject answer = post("action", "sync", "user", user, "pwd", pwd);
			if (answer == null) {
				scll.onSCLLConnectError();
			} else if (!"ok".equals(answer.optString("result"))) {
				scll.onSCLLLoginError();
			} else {
				logged = true;
			}
		} catch (Exception E) {
			scll.onSCLLExceptionMessage(E, E.getMessage());
		} finally {
			scll.onSCLLEndSync(logged);
		}
	}


	/**
	 * Records the cloud-messaging id for the user on the server. onSCLRStartSync comes first and
	 * onSCLREndSync last.
	 */
	public void registerCmId (String user, String pwd, String uuid, String regId) {
		boolean registered = false;

		sclr.onSCLRStartSync();
		try {
			sclr.onSCLRStartConnect();
			// The uuid and regid travel along with the credentials, and post() URL-encodes every
			// value.
			JSONObject answer = post("action", "register", "user", user, "pwd", pwd, "uuid", uuid, "regid", regId);
			if (answer == null) {
				sclr.onSCLRConnectError();
			} else if (!"ok".equals(answer.optString("result"))) {
				sclr.onSCLRRegisterError();
			} else {
				registered = true;
			}
		} catch (Exception E) {
			sclr.onSCLRExceptionMessage(E, E.getMessage());
		} finally {
			sclr.onSCLREndSync(registered);
		}
	}


	/**
	 * Each received table loses its rows and gets the ones in the answer, inserted by column name.
	 */
	private void loadTables (JSONObject tables, Vector<String> vOfTableReceived) throws Exception {
		SQLiteDatabase db = AppDb.getInstance().getSqliteDb();

		// Every key of the tables object is a table name, and its value must be an array of row
		// objects, otherwise getJSONArray throws and ends the load.
		Iterator<String> it = tables.keys();
		while (it.hasNext()) {
			String tableName = it.next();
			JSONArray rows = tables.getJSONArray(tableName);
			// Rows are deleted before inserting, so a table received with an empty array ends up
			// empty, while tables absent from the answer keep their rows.
			db.execSQL("DELETE FROM " + tableName);

			for (int r=0; r<rows.length(); r++) {
				JSONObject row = rows.getJSONObject(r);
				// Columns come from each row's own keys, so rows of one table may list different
				// columns, and any column a row leaves out gets its SQLite default.
				JSONArray columns = row.names();
				StringBuffer sbColumns = new StringBuffer();
				StringBuffer sbValues = new StringBuffer();
				for (int c=0; c<columns.length(); c++) {
					// Builds two matching lists: a row {id:1,name:x} gives the columns id,name and
					// the placeholders ?,?.
					sbColumns.append(c > 0 ? "," : "").append(columns.getString(c));
					sbValues.append(c > 0 ? ",?" : "?");
				}

				DAOStatement stmt = DAOStatement.prepareStatement("INSERT INTO " + tableName + " (" + sbColumns + ") VALUES (" + sbValues + ")");
				for (int c=0; c<columns.length(); c++) {
					// Both loops walk the same names array, so value c binds to placeholder c + 1
					// in the same order as the column list.
					Object value = row.get(columns.getString(c));
					// JSON null becomes SQL NULL, and other values are bound as their text: 3.5
					// becomes "3.5" and true becomes "true".
					stmt.setString(c + 1, value == JSONObject.NULL ? null : String.valueOf(value));
				}
				db.execSQL(stmt.getQuery(), stmt.getParams());
			}

			// A table is recorded only after all of its rows are inserted.
			vOfTableReceived.add(tableName);
			scl.onSCLLoadData(tableName, rows.length());
		}
	}


	/**
	 * Posts the name/value pairs as a form and returns the JSON answer, or null when the server
	 * cannot be reached or gives no JSON object.
	 */
	private JSONObject post (String... fields) {
		HttpURLConnection conn = null;
		try {
			StringBuffer sbForm = new StringBuffer();
			for (int i=0; i<fields.length; i+=2) {
				// Fields alternate name and value, and only values are encoded: ("user", "a b")
				// becomes user=a+b. With an odd count, fields[i + 1] throws and the catch returns
				// null.
				sbForm.append(i > 0 ? "&" : "").append(fields[i]).append("=").append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}

			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts come from AppGlobalConstant; when one expires, the exception is caught
			// below and the call returns null.
			conn.setConnectTimeout(AppGlobalConstant.DEF_SERVER_CONNECTION_TIMEOUT_MS);
			conn.setReadTimeout(AppGlobalConstant.DEF_SERVER_READ_TIMEOUT_MS);
			// Enabling output makes HttpURLConnection send the form as a POST body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(sbForm.toString().getBytes("UTF-8"));
			out.close();

			// HttpURLConnection throws here for statuses of 400 and above, so an error reply also
			// yields null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte data[] = new byte[4096];
			int count;
			while ((count = in.read(data)) != -1) {
				bout.write(data, 0, count);
			}
			in.close();
			// The whole body must be one JSON object; an array or plain text makes the constructor
			// throw, and the method returns null.
			return new JSONObject(bout.toString("UTF-8"));

		} catch (Exception E) {
			Log.printException(this, E);
			return null;
		} finally {
			// Runs on success and failure alike, so the connection is always released.
			if (conn != null)
				conn.disconnect();
		}
	}

}
