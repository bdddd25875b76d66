/*
 * Loads the chat messages each time the screen resumes and shows them in its list. The GetMessages
 * background task signs the request with an MD5 of the pre-shared key, the call name and the
 * server-adjusted time rounded down to the minute, and keeps a progress dialog up meanwhile. Back
 * on the UI thread it turns the "Messages" JSON array into username/datetime/message maps and
 * hands them to a ChatAdapter. Any failure shows the connection error toast instead. onStart and
 * onStop report the activity to ApplicationStateMonitor.
 */
package com.application.eljisir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.application.eljisir.adapter.ChatAdapter;
import com.application.eljisir.server.ServerUtil;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class ChatActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
	}

	@Override
	public void onResume() {
		super.onResume();
		// An AsyncTask instance can execute only once, so a fresh task is needed here, and every
		// return to the tab reloads the list.
		new GetMessages().execute();
	}

	public class GetMessages extends AsyncTask<Void, Void, Void> {

		String response;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and is opened on the UI thread before doInBackground
			// starts; onPostExecute dismisses it.
			dialog = ProgressDialog.show(ChatActivity.this, "", getResources().getString(R.string.loading_data), true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Epoch seconds plus the server offset, cast to int.
			int timestamp = (int) (System.currentTimeMillis() / 1000) + Constants.TIMESTAMP_DIFFERENCE;
			// timestamp / 60 is already integer division, so this rounds down to the start of the
			// minute: 1000000059 gives 16666667 * 60 = 1000000020. Every call within one minute
			// therefore carries the same signature.
			timestamp = (int) (Math.floor(timestamp / 60) * 60);
			String call_signature = SimpleMD5.MD5(Constants.PRE_SHARED_KEY + "_" + "chat/getMessages" + "_" + timestamp);
			ServerUtil conn = new ServerUtil("http://api.example/api/chat/getMessages?call_signature=" + call_signature);
			// Kept in a field so that onPostExecute can parse it on the UI thread.
			response = conn.ServerRequest();
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			// Dismissed before parsing, so the dialog also goes away when parsing fails.
			dialog.dismiss();
			Log.d("DEBUG", "onpostexecute chatResponse:" + response);
			try {
				JSONArray messages = new JSONObject(response).getJSONArray("Messages");
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				// Rows keep the server's order; an empty array gives an empty list and an empty
				// adapter.
				for (int i = 0; i < messages.length(); i++) {
					JSONObject json_data = messages.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// getString throws when a key is missing, which drops the whole list and shows
					// the error toast rather than a partial list.
					map.put("username", json_data.getString("username"));
					map.put("datetime", json_data.getString("datetime"));
					map.put("message", json_data.getString("message"));
					list.add(map);
				}
				((ListView) findViewById(R.id.chat_list)).setAdapter(new ChatAdapter(ChatActivity.this, R.layout.chat_row, list));
			} catch (Exception ex) {
				// Catches everything, including a response that is not a JSON object with a
				// "Messages" array.
				ex.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
