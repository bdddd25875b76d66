/*
 * Shows seven per-day chart images for one of two lists, picked with two image buttons. Each
 * resume reloads the layout, hides one of two sets of seven day labels by SDK level, and starts
 * GetTrends. GetTrends fetches a signed "charts/getCharts" response off the main thread and fills
 * the two static lists from the arrays under keys "1" and "2". When both lists are non-empty it
 * starts populateTrends, which downloads one bitmap per day 1 to 7 for the list chosen by
 * currentTo into seven fields, then sets them on seven ImageViews on the UI thread.
 */
package com.application.eljisir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.eljisir.server.ServerUtil;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class TrendsActivity extends Activity {
	/**
	 * Each entry is a map with the string keys "day", "title" and "url". Being static, the lists
	 * are shared by every instance of this activity. GetTrends writes them on a background thread
	 * and populateTrends reads them.
	 */
	static ArrayList<HashMap<String, String>> mylistBahrain = new ArrayList<HashMap<String, String>>();
	static ArrayList<HashMap<String, String>> mylistSaudi = new ArrayList<HashMap<String, String>>();

	/**
	 * imageDay1 to imageDay7 hold the bitmaps for day values 1 to 7. A day missing from the chosen
	 * list keeps whatever the field held before, which is null on a new instance. A failed
	 * download also leaves null, and a null bitmap clears its ImageView.
	 */
	Bitmap imageDay1;
	Bitmap imageDay2;
	Bitmap imageDay3;
	Bitmap imageDay4;
	Bitmap imageDay5;
	Bitmap imageDay6;
	Bitmap imageDay7;
	/**
	 * populateTrends reads mylistBahrain when this is 1 and mylistSaudi for any other value; the
	 * two buttons set it to 1 or 2.
	 */
	int currentTo = 1;
	/**
	 * Scratch map reused while parsing; each array element gets a fresh instance before it is
	 * added to a list.
	 */
	HashMap<String, String> map1;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trends);
	}

	@Override
	public void onResume() {
		// Resets the selection on every resume, so the list under key "1" loads first whichever
		// button was pressed last.
		currentTo = 1;
		super.onResume();
		// The view tree is inflated again here, so every findViewById below returns the fresh
		// views. Images shown earlier are gone until populateTrends finishes.
		setContentView(R.layout.trends);
		Log.d("DEBUG", "android.os.Build.VERSION.SDK_INT:"+android.os.Build.VERSION.SDK_INT);
		Log.d("DEBUG", "android.os.Build.VERSION_CODES.HONEYCOMB:"+android.os.Build.VERSION_CODES.HONEYCOMB);
		// Below API 11 the labels txtday11 to txtday77 are hidden; from API 11 on, txtday1 to
		// txtday7 are hidden instead.
		if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
			TextView txtday11 = (TextView) findViewById(R.id.txtday11);
			TextView txtday22 = (TextView) findViewById(R.id.txtday22);
			TextView txtday33 = (TextView) findViewById(R.id.txtday33);
			TextView txtday44 = (TextView) findViewById(R.id.txtday44);
			TextView txtday55 = (TextView) findViewById(R.id.txtday55);
			TextView txtday66 = (TextView) findViewById(R.id.txtday66);
			TextView txtday77 = (TextView) findViewById(R.id.txtday77);
		    txtday11.setVisibility(View.INVISIBLE);
		    txtday22.setVisibility(View.INVISIBLE);
		    txtday33.setVisibility(View.INVISIBLE);
		    txtday44.setVisibility(View.INVISIBLE);
		    txtday55.setVisibility(View.INVISIBLE);
		    txtday66.setVisibility(View.INVISIBLE);
		    txtday77.setVisibility(View.INVISIBLE);
		}
		else {
			TextView txtday1 = (TextView) findViewById(R.id.txtday1);
			TextView txtday2 = (TextView) findViewById(R.id.txtday2);
			TextView txtday3 = (TextView) findViewById(R.id.txtday3);
			TextView txtday4 = (TextView) findViewById(R.id.txtday4);
			TextView txtday5 = (TextView) findViewById(R.id.txtday5);
			TextView txtday6 = (TextView) findViewById(R.id.txtday6);
			TextView txtday7 = (TextView) findViewById(R.id.txtday7);
		    txtday1.setVisibility(View.INVISIBLE);
		    txtday2.setVisibility(View.INVISIBLE);
		    txtday3.setVisibility(View.INVISIBLE);
		    txtday4.setVisibility(View.INVISIBLE);
		    txtday5.setVisibility(View.INVISIBLE);
		    txtday6.setVisibility(View.INVISIBLE);
		    txtday7.setVisibility(View.INVISIBLE);

		}
		Log.d("DEBUG", "bahrain size::"+mylistBahrain.size());
		// An AsyncTask instance can execute only once, so each resume creates a new one.
		new GetTrends().execute();


	}
	public class GetTrends extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		String response1;

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog, shown on the UI thread before doInBackground starts and
			// dismissed in onPostExecute.
			dialog = ProgressDialog.show(
					TrendsActivity.this,
					"",
					getResources().getString(R.string.loading_data),
					true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both lists are static, so they outlive this activity instance. They are cleared here,
			// before the fill, so that a resume does not append to stale entries. Tasks run one at a
			// time, so an earlier populateTrends has finished reading them by now.
			mylistBahrain.clear();
			mylistSaudi.clear();
			try {
				// Device time in whole seconds, shifted by a configured offset to line up with
				// server time.
				int serverT = (int) (System.currentTimeMillis() / 1000)+ Constants.TIMESTAMP_DIFFERENCE;
				// Rounds down to the start of the minute. For example, serverT 125 gives 125 / 60
				// = 2 in integer division, then 2 * 60 = 120. The division is already integral
				// before Math.floor sees it.
				int timestamp = ((int) Math.floor(serverT / 60)) * 60;
				// The signature is the MD5 of the key, "_charts/getCharts_" and the minute
				// timestamp. Every request made within one minute therefore carries the same
				// signature.
				String callSignature = SimpleMD5.MD5(Constants.PRE_SHARED_KEY + "_"+ "charts/getCharts" + "_" + timestamp);
				ServerUtil conn = new ServerUtil("http://app-server.example/api/charts/getCharts?call_signature=" + callSignature);
				response1 = conn.ServerRequest();
				Log.d("DEBUG", "response :" + response1);
				JSONObject jsonObject = new JSONObject(response1);
				Log.d("DEBUG", "response json object :" + jsonObject);
				Log.d("DEBUG", "response json object error code:" +  jsonObject.getString("ErrorCode"));
				// ErrorCode must parse as an integer. A missing or non-numeric value throws, and
				// the catch below then shows the connection-error toast rather than the
				// invalid-response one.
				if (Integer.parseInt(jsonObject.getString("ErrorCode"))==0
				&& jsonObject.getString("Charts") != null) {
					// "Charts" is read as a string and parsed again as an object. getJSONArray
					// throws if key "1" or "2" is absent.
					JSONObject jsonObjectCharts = new JSONObject(jsonObject.getString("Charts"));
					Log.d("DEBUG", "response json object charts:" + jsonObjectCharts);
					JSONArray jsonArrayBahrain = jsonObjectCharts.getJSONArray("1");
					Log.d("DEBUG", "response json object bahrain:" + jsonArrayBahrain);
					JSONArray jsonArraySaudi = jsonObjectCharts.getJSONArray("2");
					Log.d("DEBUG", "response json object saudi:" + jsonArraySaudi);
					JSONObject json_data;
					// getString throws if an element lacks "day", "title" or "url". That ends
					// parsing at that point and leaves the lists partly filled with whatever was
					// added before it.
					for (int i = 0; i < jsonArrayBahrain.length(); i++) {
						json_data = jsonArrayBahrain.getJSONObject(i);
						map1 = new HashMap<String, String>();
						map1.put("day", json_data.getString("day"));
						map1.put("title", json_data.getString("title"));
						map1.put("url", json_data.getString("url"));
						mylistBahrain.add(map1);
					}
					for (int i = 0; i < jsonArraySaudi.length(); i++) {
						json_data = jsonArraySaudi.getJSONObject(i);
						map1 = new HashMap<String, String>();
						map1.put("day", json_data.getString("day"));
						map1.put("title", json_data.getString("title"));
						map1.put("url", json_data.getString("url"));
						mylistSaudi.add(map1);
					}
				} else
					// toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									"Invalid response from server...",
									Toast.LENGTH_SHORT).show();
						}
					});

			} catch (Exception ex) {
				ex.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			// Images are fetched only when both lists have at least one entry. Otherwise the
			// dialog just closes and the image views keep what the freshly inflated layout gives
			// them.
			if (mylistBahrain.size() > 0 && mylistSaudi.size() > 0)
				new populateTrends().execute();

		}
	}

	public void changeToBahrain(View theButton){
		// Tapping the button that is already selected does nothing, so the same images are not
		// downloaded again.
		if (currentTo!=1){
			currentTo = 1;
			((ImageView)findViewById(R.id.toBahrain)).setImageResource(R.drawable.bahrain_on);
			((ImageView)findViewById(R.id.toSaudi)).setImageResource(R.drawable.saudi_off);
			// The button images switch at once, while the bitmaps update only after the downloads
			// finish.
			new populateTrends().execute();

		}

	}

	public void changeToSaudi(View theButton){
		if (currentTo!=2){
			currentTo = 2;
			((ImageView)findViewById(R.id.toBahrain)).setImageResource(R.drawable.bahrain_off);
			((ImageView)findViewById(R.id.toSaudi)).setImageResource(R.drawable.saudi_on);
			new populateTrends().execute();
		}
	}

	/**
	 * Called only from populateTrends.onPostExecute, which runs on the UI thread, after all seven
	 * fields have been set or left as they were.
	 */
	public void populateTrendsImages(){
        ImageView day1 = (ImageView) findViewById(R.id.imgday1);
        ImageView day2 = (ImageView) findViewById(R.id.imgday2);
        ImageView day3 = (ImageView) findViewById(R.id.imgday3);
        ImageView day4 = (ImageView) findViewById(R.id.imgday4);
        ImageView day5 = (ImageView) findViewById(R.id.imgday5);
        ImageView day6 = (ImageView) findViewById(R.id.imgday6);
        ImageView day7 = (ImageView) findViewById(R.id.imgday7);
		day1.setImageBitmap(imageDay1);
		day2.setImageBitmap(imageDay2);
		day3.setImageBitmap(imageDay3);
		day4.setImageBitmap(imageDay4);
		day5.setImageBitmap(imageDay5);
		day6.setImageBitmap(imageDay6);
		day7.setImageBitmap(imageDay7);
	}

	public class populateTrends extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(
					TrendsActivity.this,
					"",
					getResources().getString(R.string.loading_data),
					true);
		}

		/**
		 * Opens the connection through HttpInstrumentation so the request passes through the
		 * monitoring wrapper. It returns null on an IOException or when the stream cannot be
		 * decoded, and always disconnects in finally.
		 */
		public Bitmap getBitmapFromURL(String src) {
			Bitmap bitmap=null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(src);
				connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
				return bitmap;
			} finally {
				if (connection != null)
					connection.disconnect();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("DEBUG", "POPULATE GRAPHS.....");
			// Reads the currentTo value at the time this background work starts.
			if (currentTo == 1) {
				Log.d("DEBUG", "POPULATE Bahrain.....");
				// Each entry's "day" picks the field to fill. Values outside 1 to 7 are skipped,
				// and a later entry with the same day overwrites an earlier one after both are
				// downloaded. The try sits inside the loop, so a non-numeric day fails only that
				// entry and the loop goes on.
				for (int i = 0; i <= mylistBahrain.size() - 1; i++) {
					Log.d("DEBUG", "Object[" + i + "]=" + mylistBahrain.get(i));
					try {
						if (Integer.parseInt(mylistBahrain.get(i).get("day")) == 1) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistBahrain.get(i).get("url"));
							imageDay1 = getBitmapFromURL(mylistBahrain.get(i).get("url"));
						} else if (Integer.parseInt(mylistBahrain.get(i).get("day")) == 2) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistBahrain.get(i).get("url"));
							imageDay2 = getBitmapFromURL(mylistBahrain.get(i).get("url"));
						} else if (Integer.parseInt(mylistBahrain.get(i).get("day")) == 3) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistBahrain.get(i).get("url"));
							imageDay3 = getBitmapFromURL(mylistBahrain.get(i).get("url"));
						} else if (Integer.parseInt(mylistBahrain.get(i).get("day")) == 4) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistBahrain.get(i).get("url"));
							imageDay4 = getBitmapFromURL(mylistBahrain.get(i).get("url"));
						} else if (Integer.parseInt(mylistBahrain.get(i).get("day")) == 5) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistBahrain.get(i).get("url"));
							imageDay5 = getBitmapFromURL(mylistBahrain.get(i).get("url"));
						} else if (Integer.parseInt(mylistBahrain.get(i).get("day")) == 6) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistBahrain.get(i).get("url"));
							imageDay6 = getBitmapFromURL(mylistBahrain.get(i).get("url"));
						} else if (Integer.parseInt(mylistBahrain.get(i).get("day")) == 7) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistBahrain.get(i).get("url"));
							imageDay7 = getBitmapFromURL(mylistBahrain.get(i).get("url"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				Log.d("DEBUG", "POPULATE Saudi.....");
				for (int i = 0; i <= mylistSaudi.size()-1; i++) {
					Log.d("DEBUG", "Object["+i+"]="+mylistSaudi.get(i));
					try {
						if (Integer.parseInt(mylistSaudi.get(i).get("day")) == 1) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistSaudi.get(i).get("url"));
							imageDay1 = getBitmapFromURL(mylistSaudi.get(i).get("url"));
						} else if (Integer.parseInt(mylistSaudi.get(i).get("day")) == 2) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistSaudi.get(i).get("url"));
							imageDay2 = getBitmapFromURL(mylistSaudi.get(i).get("url"));
						} else if (Integer.parseInt(mylistSaudi.get(i).get("day")) == 3) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistSaudi.get(i).get("url"));
							imageDay3 = getBitmapFromURL(mylistSaudi.get(i).get("url"));
						} else if (Integer.parseInt(mylistSaudi.get(i).get("day")) == 4) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistSaudi.get(i).get("url"));
							imageDay4 = getBitmapFromURL(mylistSaudi.get(i).get("url"));
						} else if (Integer.parseInt(mylistSaudi.get(i).get("day")) == 5) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistSaudi.get(i).get("url"));
							imageDay5 = getBitmapFromURL(mylistSaudi.get(i).get("url"));
						} else if (Integer.parseInt(mylistSaudi.get(i).get("day")) == 6) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistSaudi.get(i).get("url"));
							imageDay6 = getBitmapFromURL(mylistSaudi.get(i).get("url"));
						} else if (Integer.parseInt(mylistSaudi.get(i).get("day")) == 7) {
							Log.d("DEBUG", "Object["+i+"] url ="+mylistSaudi.get(i).get("url"));
							imageDay7 = getBitmapFromURL(mylistSaudi.get(i).get("url"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The dialog is dismissed before the bitmaps are applied, and both steps run on the UI
			// thread.
			dialog.dismiss();
			populateTrendsImages();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop report this activity's start and stop to the monitoring agent's
        // ApplicationStateMonitor after the superclass call.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
