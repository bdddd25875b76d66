/*
 * Shows a rating summary for two cities as two rows of five car icons, each icon with a label
 * under it, and fills the rows from a ratings request made every time the screen resumes. onCreate
 * binds the views once. onResume puts every row back to plain cars and plain labels, then starts
 * the ListRates task, whose background step signs the request, picks the rating period from a
 * stored view allowance and fetches the response. Back on the UI thread the task extracts the
 * "Ratings" array and hands it to populateInformation, which for each city selects the whole cars,
 * draws one partial car for the decimal part of the average and underlines one label. onStart and
 * onStop report the activity's lifecycle to New Relic's ApplicationStateMonitor.
 */
package com.application.eljisir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.application.eljisir.server.ServerUtil;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ListRatesActivity extends Activity {
	/**
	 * City1 and City2 hold each city's "N ratings during the past M minutes" line, and NrViews
	 * holds the count of remaining views. All three are cleared in onResume and written only after
	 * a response parses.
	 */
	TextView City1,City2,NrViews;
	/**
	 * Car icons for the first city's row, left to right. populateInformation switches a leading
	 * run of them to selected images according to the city's average rating.
	 */
	ImageButton City1Car1,City1Car2,City1Car3,City1Car4,City1Car5;
	/**
	 * Labels under the first city's cars. After a fill, at most one of them is underlined, marking
	 * the car where the average rating ends.
	 */
	TextView  City1Text1,City1Text2,City1Text3,City1Text4,City1Text5;
	/**
	 * Second city's car row, filled by the to_city == 2 branch in the same way the first row is
	 * filled by to_city == 1.
	 */
	ImageButton City2Car1,City2Car2,City2Car3,City2Car4,City2Car5;
	/**
	 * Labels under the second row's cars, underlined by the same rule as City1Text1 to City1Text5.
	 */
	TextView  City2Text1,City2Text2,City2Text3,City2Text4,City2Text5;
	/**
	 * Only inflates the layout and looks up the views. No data is loaded here, because onResume
	 * resets and refills the views each time the screen comes to the front.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setContentView must run before every findViewById below, otherwise the lookups return
		// null and the first setText in onResume fails.
		setContentView(R.layout.list_rates);
        Log.d("DEBUG", " list rates oncreate: Server Timestamp: " + String.valueOf(Constants.SERVER_TIMESTAMP));
		City1 = (TextView) findViewById(R.id.city1_nr_ratings);
		City2 = (TextView) findViewById(R.id.city2_nr_ratings);
		NrViews = (TextView) findViewById(R.id.nr_views);
		City1Car1 = (ImageButton)findViewById(R.id.city1_car1); 
		City1Car2 = (ImageButton)findViewById(R.id.city1_car2); 
		City1Car3 = (ImageButton)findViewById(R.id.city1_car3); 
		City1Car4 = (ImageButton)findViewById(R.id.city1_car4); 
		City1Car5 = (ImageButton)findViewById(R.id.city1_car5); 
		City1Text1 = (TextView)findViewById(R.id.city1_text1); 
		City1Text2 = (TextView)findViewById(R.id.city1_text2); 
		City1Text3 = (TextView)findViewById(R.id.city1_text3); 
		City1Text4 = (TextView)findViewById(R.id.city1_text4); 
		City1Text5 = (TextView)findViewById(R.id.city1_text5); 
		City2Car1 = (ImageButton)findViewById(R.id.city2_car1); 
		City2Car2 = (ImageButton)findViewById(R.id.city2_car2); 
		City2Car3 = (ImageButton)findViewById(R.id.city2_car3); 
		City2Car4 = (ImageButton)findViewById(R.id.city2_car4); 
		City2Car5 = (ImageButton)findViewById(R.id.city2_car5); 
		City2Text1 = (TextView)findViewById(R.id.city2_text1); 
		City2Text2 = (TextView)findViewById(R.id.city2_text2); 
		City2Text3 = (TextView)findViewById(R.id.city2_text3); 
		City2Text4 = (TextView)findViewById(R.id.city2_text4); 
		City2Text5 = (TextView)findViewById(R.id.city2_text5); 
	}
	
	/**
	 * Runs on first display and on every return to this screen, so the ratings are fetched again
	 * each time. The rows are reset before the fetch because populateInformation only ever
	 * switches cars and underlines on; without the reset, a previously higher rating would leave
	 * extra selected cars behind.
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		// These lines stay empty if the fetch fails or a city is absent from the response.
		City1.setText("");
		City2.setText("");
		NrViews.setText("");
	
		// Plain label text, dropping any underline left by the previous fill.
		City1Text1.setText(getResources().getString(R.string.city1_text1));
		City1Text2.setText(getResources().getString(R.string.city1_text2));
		City1Text3.setText(getResources().getString(R.string.city1_text3));
		City1Text4.setText(getResources().getString(R.string.city1_text4));
		City1Text5.setText(getResources().getString(R.string.city1_text5));
	
		// Plain car image for every slot, which is the state a car keeps when the rating does not
		// reach it.
		City1Car1.setImageResource(R.drawable.car);
		City1Car2.setImageResource(R.drawable.car);
		City1Car3.setImageResource(R.drawable.car);
		City1Car4.setImageResource(R.drawable.car);
		City1Car5.setImageResource(R.drawable.car);
	
	
		City2Text1.setText(getResources().getString(R.string.city2_text1));
		City2Text2.setText(getResources().getString(R.string.city2_text2));
		City2Text3.setText(getResources().getString(R.string.city2_text3));
		City2Text4.setText(getResources().getString(R.string.city2_text4));
		City2Text5.setText(getResources().getString(R.string.city2_text5));
	
		City2Car1.setImageResource(R.drawable.car);
		City2Car2.setImageResource(R.drawable.car);
		City2Car3.setImageResource(R.drawable.car);
		City2Car4.setImageResource(R.drawable.car);
		City2Car5.setImageResource(R.drawable.car);
	
		// A new task is started on each resume. Its network work runs off the UI thread, and
		// populateInformation is called later from onPostExecute, so the log lines below run
		// before any data has arrived.
		new ListRates().execute();	
		
		Log.d("DEBUG", " list rates onresume: Server Timestamp: " + String.valueOf(Constants.SERVER_TIMESTAMP));
		Log.d("DEBUG", " list rates onresume: Timestamp Difference: " + String.valueOf(Constants.TIMESTAMP_DIFFERENCE));
        
	}
	
	/**
	 * Expects the text of a JSON array whose elements carry to_city, time_offset and city_values,
	 * and skips any element whose to_city is neither 1 nor 2. A JSONException from bad text or a
	 * missing key is printed and ends the loop, leaving whatever rows were already drawn. Later
	 * elements for the same city draw on top of earlier ones without a reset.
	 */
	private void populateInformation(String response){

		try {

			JSONArray jsonArray = new JSONArray(response);
			// An empty array changes nothing, so both rows stay as onResume left them.
			for(int i = 0; i<jsonArray.length();i++){

				JSONObject json_data = jsonArray.getJSONObject(i); //get information for rate i
				Log.d("DEBUG","response_data array object :"+json_data);

				// getInt throws if to_city is missing or not numeric, which aborts the remaining
				// elements.
				if( json_data.getInt("to_city") == 1) {		//city 1

					// city_values is read as a string and parsed again, so it may arrive as a
					// JSON-encoded string inside the element. getString on a nested object also
					// returns that object's text, so both shapes parse.
					JSONObject city_values = new JSONObject(json_data.getString("city_values")); 
					// time_offset is in seconds, and integer division floors it to whole minutes:
					// 7200 gives "120 minutes" and 90 gives "1 minutes".
					City1.setText(city_values.getInt("ratings_no")+" ratings during the past "+(json_data.getInt("time_offset")/60)+" minutes");
					Log.d("DEBUG", "city1 rating: "+city_values.getDouble("ratings_avg"));
					
					// getInt truncates the decimal average, so 3.47 gives 3 whole cars, and the
					// line below keeps the rest, 3.47 - 3 ≈ 0.47. An average below 1, or of 6 and
					// above, matches none of the five branches, so the row stays plain.
					int car_number = city_values.getInt("ratings_avg");
					Log.d("DEBUG", "city1 rating int: "+car_number);

					// For a non-negative average this fraction lies in [0, 1), which is why the
					// last band stops at < 1. A whole average such as 3.0 gives exactly 0, matches
					// no band, and so shows only whole cars.
					double car_number_short = city_values.getDouble("ratings_avg") - car_number;

					Log.d("DEBUG", "city1 rating short float: "+car_number_short);

					//first car
					if (car_number == 1){
						// One whole car: the first car is selected and its label underlined. A
						// matching band below then moves the underline to the second label.
						City1Car1.setImageResource(R.drawable.car_selected1);
						City1Text1.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text1)+"</u>"));

						// Each band covers one tenth of the fraction, open below and closed above,
						// so the bands never overlap and at most one runs. The matching band
						// restores the first label to plain, gives the second car the image for
						// that tenth and underlines the second label. For example, 1.25 leaves
						// 0.25, which falls in (0.2, 0.3] and picks car_selected23.
						if ((car_number_short > 0 ) && (car_number_short <= 0.1)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected21);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}

						if ((car_number_short > 0.1 ) && (car_number_short <= 0.2)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected22);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
						if ((car_number_short > 0.2 ) && (car_number_short <= 0.3)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected23);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
						if ((car_number_short > 0.3 ) && (car_number_short <= 0.4)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected24);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
						if ((car_number_short > 0.4 ) && (car_number_short <= 0.5)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected25);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
						if ((car_number_short > 0.5 ) && (car_number_short <= 0.6)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected26);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
						if ((car_number_short > 0.6 ) && (car_number_short <= 0.7)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected27);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
						if ((car_number_short > 0.7 ) && (car_number_short <= 0.8)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected28);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
						if ((car_number_short > 0.8 ) && (car_number_short <= 0.9)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected29);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
						// The top band is open above because the fraction, taken from the same
						// value that was truncated, is always below 1.
						if ((car_number_short > 0.9 ) && (car_number_short < 1)){
							City1Text1.setText(getResources().getString(R.string.city1_text1));
							City1Car2.setImageResource(R.drawable.car_selected210);
							City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));
						}
					}	

					//second car
					if(car_number == 2){
						// Two whole cars: the first two are selected and the underline sits on the
						// second label until a band moves it to the third.
						City1Car1.setImageResource(R.drawable.car_selected1);
						City1Car2.setImageResource(R.drawable.car_selected2);
						City1Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text2)+"</u>"));

						// The same tenth bands as the one-car case, shifted one slot. The partial
						// image goes to the third car, from car_selected31 for (0, 0.1] up to
						// car_selected310 for (0.9, 1).
						if ((car_number_short > 0 ) && (car_number_short <= 0.1)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected31);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));
						}

						if ((car_number_short > 0.1 ) && (car_number_short <= 0.2)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected32);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}
						if ((car_number_short > 0.2 ) && (car_number_short <= 0.3)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected33);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}
						if ((car_number_short > 0.3 ) && (car_number_short <= 0.4)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected34);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}
						if ((car_number_short > 0.4 ) && (car_number_short <= 0.5)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected35);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}
						if ((car_number_short > 0.5 ) && (car_number_short <= 0.6)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected36);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}
						if ((car_number_short > 0.6 ) && (car_number_short <= 0.7)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected37);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}
						if ((car_number_short > 0.7 ) && (car_number_short <= 0.8)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected38);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}
						if ((car_number_short > 0.8 ) && (car_number_short <= 0.9)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected39);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}
						if ((car_number_short > 0.9 ) && (car_number_short < 1)){
							City1Text2.setText(getResources().getString(R.string.city1_text2));
							City1Car3.setImageResource(R.drawable.car_selected310);
							City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						}

					}

					//third car
					if(car_number == 3){
						// Three whole cars. An average of 3.47 lands here with a fraction of about
						// 0.47.
						City1Car1.setImageResource(R.drawable.car_selected1);
						City1Car2.setImageResource(R.drawable.car_selected2);
						City1Car3.setImageResource(R.drawable.car_selected3);
						City1Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text3)+"</u>"));

						if ((car_number_short > 0 ) && (car_number_short <= 0.1)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected41);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));
						}

						if ((car_number_short > 0.1 ) && (car_number_short <= 0.2)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected42);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}
						if ((car_number_short > 0.2 ) && (car_number_short <= 0.3)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected43);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}
						if ((car_number_short > 0.3 ) && (car_number_short <= 0.4)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected44);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}
						// Worked case for 3.47: the fraction of about 0.47 falls in (0.4, 0.5], so
						// the fourth car shows car_selected45, the third label goes back to plain
						// and the fourth is underlined, while the fifth car stays plain.
						if ((car_number_short > 0.4 ) && (car_number_short <= 0.5)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected45);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}
						if ((car_number_short > 0.5 ) && (car_number_short <= 0.6)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected46);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}
						if ((car_number_short > 0.6 ) && (car_number_short <= 0.7)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected47);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}
						if ((car_number_short > 0.7 ) && (car_number_short <= 0.8)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected48);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}
						if ((car_number_short > 0.8 ) && (car_number_short <= 0.9)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected49);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}
						if ((car_number_short > 0.9 ) && (car_number_short < 1)){
							City1Text3.setText(getResources().getString(R.string.city1_text3));
							City1Car4.setImageResource(R.drawable.car_selected410);
							City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						}

					}

					//fourth car
					if(car_number == 4){
						// Four whole cars. A fractional part draws the fifth car partly, which is
						// the last slot the bands can reach.
						City1Car1.setImageResource(R.drawable.car_selected1);
						City1Car2.setImageResource(R.drawable.car_selected2);
						City1Car3.setImageResource(R.drawable.car_selected3);
						City1Car4.setImageResource(R.drawable.car_selected4);
						City1Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text4)+"</u>"));

						if ((car_number_short > 0 ) && (car_number_short <= 0.1)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected51);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}

						if ((car_number_short > 0.1 ) && (car_number_short <= 0.2)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected52);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
						if ((car_number_short > 0.2 ) && (car_number_short <= 0.3)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected53);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
						if ((car_number_short > 0.3 ) && (car_number_short <= 0.4)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected54);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
						if ((car_number_short > 0.4 ) && (car_number_short <= 0.5)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected55);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
						if ((car_number_short > 0.5 ) && (car_number_short <= 0.6)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected56);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
						if ((car_number_short > 0.6 ) && (car_number_short <= 0.7)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected57);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
						if ((car_number_short > 0.7 ) && (car_number_short <= 0.8)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected58);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
						if ((car_number_short > 0.8 ) && (car_number_short <= 0.9)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected59);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
						if ((car_number_short > 0.9 ) && (car_number_short < 1)){
							City1Text4.setText(getResources().getString(R.string.city1_text4));
							City1Car5.setImageResource(R.drawable.car_selected510);
							City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
						}
					}

					//fifth car
					if(car_number == 5){
						// Five whole cars fill the row. There are no bands here, so any fraction
						// above 5 is not drawn and the underline stays on the fifth label.
						City1Car1.setImageResource(R.drawable.car_selected1);
						City1Car2.setImageResource(R.drawable.car_selected2);
						City1Car3.setImageResource(R.drawable.car_selected3);
						City1Car4.setImageResource(R.drawable.car_selected4);
						City1Car5.setImageResource(R.drawable.car_selected5);
						City1Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city1_text5)+"</u>"));
					}


				} // end city1

				// Repeats the first city's rules on the City2 views and city2 strings. A change to
				// the bands or images has to be made in both branches to keep the two rows drawing
				// alike.
				if( json_data.getInt("to_city") == 2) {		//city 2

					JSONObject city_values = new JSONObject(json_data.getString("city_values")); 
					// Each to_city 2 element overwrites this line, so the last such element in the
					// array decides the text.
					City2.setText(city_values.getInt("ratings_no")+" ratings during the past "+(json_data.getInt("time_offset")/60)+" minutes");
					Log.d("DEBUG", "city2 rating: "+city_values.getDouble("ratings_avg"));

					// Same truncation as for the first city: 2.9 gives 2 whole cars, and the
					// fraction below works out to about 0.9.
					int car_number = city_values.getInt("ratings_avg");
					Log.d("DEBUG", "city2 rating int: "+car_number);

					double car_number_short = city_values.getDouble("ratings_avg") - car_number;

					Log.d("DEBUG", "city2 rating short float: "+car_number_short);

					//first car
					if (car_number == 1){
						// One whole car for the second city, with the underline moved on to the
						// second label if a band matches.
						City2Car1.setImageResource(R.drawable.car_selected1);
						City2Text1.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text1)+"</u>"));

						// First tenth band; the bands here pick the same images as the first
						// city's one-car bands.
						if ((car_number_short > 0 ) && (car_number_short <= 0.1)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected21);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}

						if ((car_number_short > 0.1 ) && (car_number_short <= 0.2)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected22);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
						if ((car_number_short > 0.2 ) && (car_number_short <= 0.3)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected23);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
						if ((car_number_short > 0.3 ) && (car_number_short <= 0.4)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected24);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
						if ((car_number_short > 0.4 ) && (car_number_short <= 0.5)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected25);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
						if ((car_number_short > 0.5 ) && (car_number_short <= 0.6)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected26);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
						if ((car_number_short > 0.6 ) && (car_number_short <= 0.7)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected27);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
						if ((car_number_short > 0.7 ) && (car_number_short <= 0.8)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected28);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
						if ((car_number_short > 0.8 ) && (car_number_short <= 0.9)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected29);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
						if ((car_number_short > 0.9 ) && (car_number_short < 1)){
							City2Text1.setText(getResources().getString(R.string.city2_text1));
							City2Car2.setImageResource(R.drawable.car_selected210);
							City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));
						}
					}	

					//second car
					if(car_number == 2){
						// Two whole cars for the second city: both are selected and the second
						// label is underlined.
						City2Car1.setImageResource(R.drawable.car_selected1);
						City2Car2.setImageResource(R.drawable.car_selected2);
						City2Text2.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text2)+"</u>"));

						if ((car_number_short > 0 ) && (car_number_short <= 0.1)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected31);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));
						}

						if ((car_number_short > 0.1 ) && (car_number_short <= 0.2)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected32);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						}
						if ((car_number_short > 0.2 ) && (car_number_short <= 0.3)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected33);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						}
						if ((car_number_short > 0.3 ) && (car_number_short <= 0.4)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected34);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						}
						if ((car_number_short > 0.4 ) && (car_number_short <= 0.5)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected35);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						}
						if ((car_number_short > 0.5 ) && (car_number_short <= 0.6)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected36);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						}
						if ((car_number_short > 0.6 ) && (car_number_short <= 0.7)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected37);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						}
						if ((car_number_short > 0.7 ) && (car_number_short <= 0.8)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected38);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						}
						// Worked case for 2.9: the fraction 2.9 - 2 comes out at or just under
						// 0.9, so this band matches and the third car shows car_selected39 rather
						// than car_selected310.
						if ((car_number_short > 0.8 ) && (car_number_short <= 0.9)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected39);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						}
						if ((car_number_short > 0.9 ) && (car_number_short < 1)){
							City2Text2.setText(getResources().getString(R.string.city2_text2));
							City2Car3.setImageResource(R.drawable.car_selected310);
							City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));
						}

					}

					//third car
					if(car_number == 3){
						// Three whole cars for the second city, with the partial image going to
						// the fourth car.
						City2Car1.setImageResource(R.drawable.car_selected1);
						City2Car2.setImageResource(R.drawable.car_selected2);
						City2Car3.setImageResource(R.drawable.car_selected3);
						City2Text3.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text3)+"</u>"));

						if ((car_number_short > 0 ) && (car_number_short <= 0.1)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected41);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}

						if ((car_number_short > 0.1 ) && (car_number_short <= 0.2)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected42);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}
						if ((car_number_short > 0.2 ) && (car_number_short <= 0.3)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected43);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}
						if ((car_number_short > 0.3 ) && (car_number_short <= 0.4)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected44);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}
						if ((car_number_short > 0.4 ) && (car_number_short <= 0.5)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected45);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}
						if ((car_number_short > 0.5 ) && (car_number_short <= 0.6)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected46);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}
						if ((car_number_short > 0.6 ) && (car_number_short <= 0.7)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected47);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}
						if ((car_number_short > 0.7 ) && (car_number_short <= 0.8)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected48);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}
						if ((car_number_short > 0.8 ) && (car_number_short <= 0.9)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected49);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}
						if ((car_number_short > 0.9 ) && (car_number_short < 1)){
							City2Text3.setText(getResources().getString(R.string.city2_text3));
							City2Car4.setImageResource(R.drawable.car_selected410);
							City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						}

					}

					//fourth car
					if(car_number == 4){

						// Four whole cars for the second city, with the partial image going to the
						// fifth car.
						City2Car1.setImageResource(R.drawable.car_selected1);
						City2Car2.setImageResource(R.drawable.car_selected2);
						City2Car3.setImageResource(R.drawable.car_selected3);
						City2Car4.setImageResource(R.drawable.car_selected4);
						City2Text4.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text4)+"</u>"));

						if ((car_number_short > 0 ) && (car_number_short <= 0.1)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected51);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));
						}

						if ((car_number_short > 0.1 ) && (car_number_short <= 0.2)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected52);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
						if ((car_number_short > 0.2 ) && (car_number_short <= 0.3)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected53);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
						if ((car_number_short > 0.3 ) && (car_number_short <= 0.4)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected54);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
						if ((car_number_short > 0.4 ) && (car_number_short <= 0.5)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected55);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
						if ((car_number_short > 0.5 ) && (car_number_short <= 0.6)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected56);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
						if ((car_number_short > 0.6 ) && (car_number_short <= 0.7)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected57);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
						if ((car_number_short > 0.7 ) && (car_number_short <= 0.8)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected58);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
						if ((car_number_short > 0.8 ) && (car_number_short <= 0.9)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected59);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
						if ((car_number_short > 0.9 ) && (car_number_short < 1)){
							City2Text4.setText(getResources().getString(R.string.city2_text4));
							City2Car5.setImageResource(R.drawable.car_selected510);
							City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));

						}
					}

					//fifth car
					if(car_number == 5){
						// Five whole cars for the second city. As in the first row, any fraction
						// is not drawn.
						City2Car1.setImageResource(R.drawable.car_selected1);
						City2Car2.setImageResource(R.drawable.car_selected2);
						City2Car3.setImageResource(R.drawable.car_selected3);
						City2Car4.setImageResource(R.drawable.car_selected4);
						City2Car5.setImageResource(R.drawable.car_selected5);
						City2Text5.setText(Html.fromHtml("<u>"+getResources().getString(R.string.city2_text5)+"</u>"));
					}


				} // end city2

			}

		} catch (JSONException e) {
			// The exception is only printed and no toast is shown, so a malformed Ratings array
			// leaves the rows partly drawn with no message.
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the ratings in the background. The raw text is passed from doInBackground to
	 * onPostExecute through the response field, and the dialog covers the screen between
	 * onPreExecute and onPostExecute. As a non-static inner class it can call the activity's
	 * runOnUiThread, getResources and populateInformation.
	 */
	public class ListRates extends AsyncTask<Void, Void, Void>
	{
		
		/**
		 * Written on the worker thread and read in onPostExecute. It stays null if anything in
		 * doInBackground throws.
		 */
		String response;
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background work starts. The final true makes the
			// progress indeterminate.
			dialog = ProgressDialog.show(ListRatesActivity.this,"",getResources().getString(R.string.loading_data),true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				// A period of 7200 seconds is used when no view is active. A consumed view lasts
				// SECONDS_PER_VIEW, 21600 seconds, and while it lasts the period drops to
				// SECONDS_MORE_VIEWS, 1800 seconds.
				int preferredPeriod = 7200;
				final int SECONDS_PER_VIEW = 21600;
				final int SECONDS_MORE_VIEWS = 1800;
				
				// Device time in seconds, shifted by Constants.TIMESTAMP_DIFFERENCE, so the
				// signature uses the adjusted clock rather than the raw device clock.
				int timestamp = (int)(System.currentTimeMillis() / 1000) + Constants.TIMESTAMP_DIFFERENCE;
				   
				// timestamp / 60 is already integer division, so Math.floor changes nothing and
				// the value is cut down to a whole minute: 1234567 becomes 20576 * 60 = 1234560.
				// Every call within the same minute therefore builds the same signature.
				timestamp = (int) (Math.floor(timestamp / 60)*60);
				
				// The signed text is the key, the endpoint path and the minute timestamp joined by
				// underscores. The request carries only the resulting digest and the period, not
				// the timestamp itself.
				String call_signature = SimpleMD5.MD5(Constants.PRE_SHARED_KEY+"_"+"ratings/getRatings"+"_"+ timestamp);
				
				//get preferences
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ListRatesActivity.this);
				
				// A total_views of -1 means the value was never stored, and onPostExecute hides
				// the count in that case. The view_timestamp default of 0 makes the elapsed time
				// very large on first use, so the first branch below is skipped.
				int total_views = mPrefs.getInt("total_views",-1);
				int view_timestamp = mPrefs.getInt("view_timestamp", 0);
				
				// check if time between current ads is less then 6 hours (21600 secs..)
				if((System.currentTimeMillis() / 1000) - view_timestamp < SECONDS_PER_VIEW)
				{
					// Less than 21600 seconds since the last consumed view, so the short period is
					// used without spending another view. For example, a view taken two hours ago
					// is 7200 seconds old.
					Log.d("DEBUG", "use current view: , " + Long.toString((System.currentTimeMillis() / 1000) - view_timestamp) + " seconds between...");
					preferredPeriod = SECONDS_MORE_VIEWS;
				}
				// we have more ads left
				else if(total_views > 0)
				{
					// Consumes one view by storing the decremented count and the current time. The
					// time is raw device time without TIMESTAMP_DIFFERENCE, the same clock the
					// check above uses. For example, total_views 3 with the last view 25200
					// seconds ago stores 2 and now, and sets the period to 1800.
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putInt("total_views", total_views-1);
					editor.putInt("view_timestamp", (int)(System.currentTimeMillis() / 1000));
					Log.d("DEBUG", "use another view.., " + Integer.toString(total_views-1) + " remains...");
					// commit writes synchronously on this worker thread, so the new count is in
					// place before onPostExecute reads total_views back. When neither branch runs
					// (no views left or never set, and no active view), the period stays 7200.
					editor.commit();
					preferredPeriod = SECONDS_MORE_VIEWS;
				}
				
				// The request URL carries the signature and the chosen period, in seconds, as
				// query parameters.
				ServerUtil conn = new ServerUtil("http://api.example/api/ratings/getRatings?call_signature="+call_signature+"&period="+preferredPeriod);
				
				// Runs on the worker thread. The result is only stored here and is parsed later on
				// the UI thread.
				response = conn.ServerRequest();
				
			} catch (Exception ex) {
				// Any failure here, whether in signing, preferences or the request, leaves
				// response null.
				ex.printStackTrace();
				// toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						// getApplicationContext is used so the toast does not depend on this
						// activity still being shown when the posted Runnable runs.
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
					}
				});
			}
			// The task's result type is Void, so the data travels only through the response field.
			return null;
		}
		@Override
		protected void onPostExecute(Void res){						
			
			// Dismissed before parsing, so the dialog closes whatever happens in the try block
			// below.
			dialog.dismiss();
			Log.d("DEBUG", "onpostexecute listRatesResponse:"+response);
			try
			{

				Log.d("DEBUG","response:"+response);
				// Expects an object with a "Ratings" key. getString returns that array as text,
				// which populateInformation parses again. A null response, a non-object response
				// or a missing key throws into the catch below; after a failed request response is
				// null, so this catch also runs and a second connection toast can follow the one
				// from doInBackground.
				JSONObject original_json = new JSONObject(response);
				String json_data = original_json.getString("Ratings");
				Log.d("DEBUG","json_data:"+json_data);
				
				Log.d("DEBUG","response_data:"+original_json.getString("Ratings"));
				populateInformation(json_data);
				
				//show the number of remaining free ad views, if it was ever set
				final int total_views = PreferenceManager.getDefaultSharedPreferences(ListRatesActivity.this).getInt("total_views",-1);
				// The -1 default means the allowance was never stored, so the count line stays
				// empty. A stored 0 is shown as "0".
				if(total_views >= 0)
				{
					NrViews.setText(Integer.toString(total_views));
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onStart()
	{
	   super.onStart();
	   // Tells New Relic's ApplicationStateMonitor that an activity started, after the framework's
	   // own onStart. It is paired with activityStopped in onStop, so each start is matched by a
	   // stop.
	   ApplicationStateMonitor.getInstance().activityStarted();
	}
	@Override
	protected void onStop()
	{
	   super.onStop();
	   // Mirror of onStart: reports the stop after the framework's onStop, keeping the monitor's
	   // started and stopped calls in pairs.
	   ApplicationStateMonitor.getInstance().activityStopped();
	}
}
