/*
 * Collects a traffic rating of one to five cars for one of two destinations, posts it to a rating
 * server and limits how often a device may vote. Tapping a car button stores the star count in
 * ratingCity1 or ratingCity2 and clears the other city, so only one rating is pending at a time.
 * rateNow re-reads each city's vote history from the default SharedPreferences into static fields
 * on Constants and checks it before starting AddRateCity1 or AddRateCity2. Each task sends a
 * signed POST off the UI thread. When the server replies with ErrorCode 0, the task adds the vote
 * time to that history, saves it and enables the share buttons. onResume loads the same history to
 * grey out the submit button, and it disables sharing until a vote is accepted.
 */
package com.application.eljisir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.application.eljisir.server.ServerUtil;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Marks the activity for the monitoring agent imported above, whose state monitor is also told
 * about starts and stops in onStart and onStop.
 */
@Instrumented
public class InputActivity extends Activity {

	
	/**
	 * Cached references to the first city's five car buttons and five labels. Every method that
	 * uses them looks them up again with findViewById first, so no method relies on a value left
	 * from an earlier call.
	 */
	ImageButton City1Car1;
	ImageButton City1Car2;
	ImageButton City1Car3;
	ImageButton City1Car4;
	ImageButton City1Car5;
	TextView City1Text1;
	TextView City1Text2;
	TextView City1Text3;
	TextView City1Text4;
	TextView City1Text5;
	
	/**
	 * The second city's car buttons and labels, in the same order and looked up the same way.
	 */
	ImageButton City2Car1;
	ImageButton City2Car2;
	ImageButton City2Car3;
	ImageButton City2Car4;
	ImageButton City2Car5;
	TextView City2Text1;
	TextView City2Text2;
	TextView City2Text3;
	TextView City2Text4;
	TextView City2Text5;
	
	/**
	 * Submit and share buttons. enterRating is looked up only when it has to be disabled, and the
	 * share buttons when they are switched off or on.
	 */
	ImageButton enterRating;
	ImageButton shareTwitter;
	ImageButton shareFacebook;
	
	/**
	 * Number of cars selected per city, 1 to 5, with 0 meaning none. The click handlers zero one
	 * whenever they set the other, and rateNow and the share methods read these to choose which
	 * city to send or mention.
	 */
	int ratingCity1 = 0;
	int ratingCity2 = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	// Start with no selection; the ratings are cleared again in onResume, which normally
    	// follows onCreate.
    	ratingCity1 = 0;
    	ratingCity2 = 0;
        super.onCreate(savedInstanceState);
        // The same layout is inflated again in onResume, replacing these views.
        setContentView(R.layout.input);
    }
    
    /**
     * Runs on every return to the foreground. Inflating the layout again discards any car
     * selection shown before, which is why both ratings are reset to 0 to match. It then reloads
     * the vote history and greys out controls that cannot be used yet.
     */
    @Override
  	public void onResume() {
          super.onResume();
          ratingCity1 = 0;
          ratingCity2 = 0;
          setContentView(R.layout.input);
          
          //check if in last 24 hours a vote has been registered
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
          // A missing key reads as 0, which puts the last vote far in the past so the interval
          // check below does not block.
          Constants.CITY1_RATING_TIMESTAMP = prefs.getInt("city1_rating_timestamp", 0);
          Constants.CITY2_RATING_TIMESTAMP = prefs.getInt("city2_rating_timestamp", 0);
          
          String[] elements;
          // The history is stored as epoch seconds joined by '|', oldest first, with at most four
          // entries, as written by the tasks' onPostExecute. When the key is absent the static
          // list on Constants is left unchanged.
          String city1_last_ratings = prefs.getString("city1_last_ratings", null);
          if (city1_last_ratings != null) {
	          Constants.CITY1_LAST_RATINGS = new ArrayList<>();
	          // The pipe is escaped because split takes a regular expression, where a bare | would
	          // split between every character; "100|200" yields ["100","200"].
	          elements = city1_last_ratings.split("\\|");  
	          for (int i = 0; i < elements.length; i++) {
	        	  Constants.CITY1_LAST_RATINGS.add(elements[i]);
	        	  Log.d("DEBUG", "CITY1_LAST_RATINGS adauga: " + elements[i]);
	          }
	          // Debug echo of the parsed list; it has no effect on the checks.
	          for (int i = 0; i < Constants.CITY1_LAST_RATINGS.size(); i++) {
	        	  Log.d("DEBUG", "CITY1_LAST_RATINGS element: " + Constants.CITY1_LAST_RATINGS.get(i));
	          }
          }
          Log.d("DEBUG", " ");
          // Same parsing for the second city's history key and list.
          String city2_last_ratings = prefs.getString("city2_last_ratings", null);
          if (city2_last_ratings != null) {
	          Constants.CITY2_LAST_RATINGS = new ArrayList<>();
	          elements = city2_last_ratings.split("\\|");  
	          for (int i = 0; i < elements.length; i++) {
	        	  Constants.CITY2_LAST_RATINGS.add(elements[i]);
	        	  Log.d("DEBUG", "CITY2_LAST_RATINGS adauga: " + elements[i]);
	          }
	          for (int i = 0; i < Constants.CITY2_LAST_RATINGS.size(); i++) {
	        	  Log.d("DEBUG", "CITY2_LAST_RATINGS element: " + Constants.CITY2_LAST_RATINGS.get(i));
	          }
          }
          // Counts how many of the two cities are blocked right now; 2 means neither can take a
          // vote.
          int cantVote = 0;
          
          // First rule: a city is blocked while the seconds since its last accepted vote are at
          // most its interval. For example, a last vote at 1000, now 1500 and an interval of 600
          // give 500 <= 600, so it is blocked.
          if (((System.currentTimeMillis()/1000L) - Constants.CITY1_RATING_TIMESTAMP) <= Constants.CITY1_VOTE_INTERVAL) {
        	  	cantVote++;
          } else if (Constants.CITY1_LAST_RATINGS.size() > 3 && ((int)(System.currentTimeMillis()/1000L) - Integer.parseInt(Constants.CITY1_LAST_RATINGS.get(0).toString())) < 60 * 60 * 24) {
        	  // Second rule, checked only when the first passes: with four entries in the history,
        	  // the city is blocked if the oldest is under 86400 seconds old, that is four
        	  // accepted votes within one day. Oldest 10000 and now 90000 give 80000 < 86400, so
        	  // it is blocked. toString() lets parseInt read both String entries loaded from
        	  // preferences and Integer entries added after a vote.
        	  cantVote++;
          }
          // The same two rules for the second city, with its own timestamp, interval and history.
          if (((System.currentTimeMillis()/1000L) - Constants.CITY2_RATING_TIMESTAMP) <= Constants.CITY2_VOTE_INTERVAL) {
        	  	cantVote++;
          } else if (Constants.CITY2_LAST_RATINGS.size() > 3 && ((int)(System.currentTimeMillis()/1000L) - Integer.parseInt(Constants.CITY2_LAST_RATINGS.get(0).toString())) < 60 * 60 * 24) {
        	  cantVote++;
          }
          
          
          // Submit is greyed out here only when both cities are blocked. With one blocked it stays
          // active, and rateNow reports the block for that city.
          if (cantVote > 1) {
          	enterRating  = (ImageButton) findViewById(R.id.enter_rating);
      		enterRating.setImageResource(R.drawable.enter_rating_off);
      		enterRating.setEnabled(false);
          }
          
          // Sharing is switched off on every resume and switched on only in a task's onPostExecute
          // after the server accepts a vote. So sharing is offered only for a vote accepted since
          // the last resume.
          shareTwitter=(ImageButton)findViewById(R.id.share_twitter);
  		shareTwitter.setImageResource(R.drawable.twitter_off);
  		shareTwitter.setEnabled(false);
  		
  		shareFacebook=(ImageButton)findViewById(R.id.share_facebook);
  		shareFacebook.setImageResource(R.drawable.facebook_off);
  		shareFacebook.setEnabled(false);
        
  	}
    
    /**
     * Click handler for the first car of the first city; it takes the clicked View, as layout
     * onClick handlers do. It first clears the other city: its rating becomes 0, its cars return
     * to the plain drawable and its labels are reset to their resource strings. Then it marks one
     * car in this city.
     */
    public void city1Car1(View button) {
    	System.out.println("city1Cat1 pressed");
    	// Zeroing the other city keeps at most one rating pending, which rateNow and the share
    	// messages depend on.
    	ratingCity2 = 0;
    	City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    	City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    	City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    	City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    	City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    	City2Car1.setImageResource(R.drawable.car);
    	City2Car2.setImageResource(R.drawable.car);
    	City2Car3.setImageResource(R.drawable.car);
    	City2Car4.setImageResource(R.drawable.car);
    	City2Car5.setImageResource(R.drawable.car);
    	City2Text1=(TextView)findViewById(R.id.city2_text1);
    	City2Text2=(TextView)findViewById(R.id.city2_text2);
    	City2Text3=(TextView)findViewById(R.id.city2_text3);
    	City2Text4=(TextView)findViewById(R.id.city2_text4);
    	City2Text5=(TextView)findViewById(R.id.city2_text5);
    	// Setting the plain resource string replaces any underlined Html text left by an earlier
    	// selection in this city.
    	City2Text1.setText(getResources().getString(R.string.city2_text1));
    	City2Text2.setText(getResources().getString(R.string.city2_text2));
    	City2Text3.setText(getResources().getString(R.string.city2_text3));
    	City2Text4.setText(getResources().getString(R.string.city2_text4));
    	City2Text5.setText(getResources().getString(R.string.city2_text5));
       
    	City1Car1=(ImageButton)findViewById(R.id.city1_car1);
        City1Car2=(ImageButton)findViewById(R.id.city1_car2);
        City1Car3=(ImageButton)findViewById(R.id.city1_car3);
        City1Car4=(ImageButton)findViewById(R.id.city1_car4);
        City1Car5=(ImageButton)findViewById(R.id.city1_car5);
        // Cars above the chosen count go back to plain, so a lower choice undoes a higher one.
        // Picking 1 after 4 clears cars 2 to 4.
        City1Car2.setImageResource(R.drawable.car);
        City1Car3.setImageResource(R.drawable.car);
        City1Car4.setImageResource(R.drawable.car);
        City1Car5.setImageResource(R.drawable.car);
        // The selected image is set last for car 1, and ratingCity1 becomes 1.
        City1Car1.setImageResource(R.drawable.car_selected1);
        ratingCity1=1;
        City1Text1=(TextView)findViewById(R.id.city1_text1);
        City1Text2=(TextView)findViewById(R.id.city1_text2);
        City1Text3=(TextView)findViewById(R.id.city1_text3);
        City1Text4=(TextView)findViewById(R.id.city1_text4);
        City1Text5=(TextView)findViewById(R.id.city1_text5);
        City1Text2.setText(getResources().getString(R.string.city1_text2));
        City1Text3.setText(getResources().getString(R.string.city1_text3));
        City1Text4.setText(getResources().getString(R.string.city1_text4));
        City1Text5.setText(getResources().getString(R.string.city1_text5));
        // The label of the chosen count is wrapped in <u> and parsed by Html.fromHtml to underline
        // it; the other four were set plain just above.
        City1Text1.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city1_text1) + "</u>"));
    }
	
	
	/**
	 * Same pattern with two cars: the second city is cleared, cars 1 and 2 of this city get
	 * car_selected1 and car_selected2, cars 3 to 5 go plain, the rating becomes 2 and label 2 is
	 * underlined.
	 */
	public void city1Car2(View button) {
		System.out.println("city1Cat2 pressed");
		// Clears the second city's pending rating so only this one can be sent.
		ratingCity2 = 0;
		City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    	City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    	City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    	City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    	City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    	City2Car1.setImageResource(R.drawable.car);
    	City2Car2.setImageResource(R.drawable.car);
    	City2Car3.setImageResource(R.drawable.car);
    	City2Car4.setImageResource(R.drawable.car);
    	City2Car5.setImageResource(R.drawable.car);
    	City2Text1=(TextView)findViewById(R.id.city2_text1);
    	City2Text2=(TextView)findViewById(R.id.city2_text2);
    	City2Text3=(TextView)findViewById(R.id.city2_text3);
    	City2Text4=(TextView)findViewById(R.id.city2_text4);
    	City2Text5=(TextView)findViewById(R.id.city2_text5);
    	City2Text1.setText(getResources().getString(R.string.city2_text1));
    	City2Text2.setText(getResources().getString(R.string.city2_text2));
    	City2Text3.setText(getResources().getString(R.string.city2_text3));
    	City2Text4.setText(getResources().getString(R.string.city2_text4));
    	City2Text5.setText(getResources().getString(R.string.city2_text5));
       
        City1Car1=(ImageButton)findViewById(R.id.city1_car1);
        City1Car2=(ImageButton)findViewById(R.id.city1_car2);
        City1Car3=(ImageButton)findViewById(R.id.city1_car3);
        City1Car4=(ImageButton)findViewById(R.id.city1_car4);
        City1Car5=(ImageButton)findViewById(R.id.city1_car5);
        // Car 1 is set plain and then replaced by its selected image. The selected calls must come
        // after the plain ones, or the plain image would be what remains.
        City1Car1.setImageResource(R.drawable.car);
        City1Car3.setImageResource(R.drawable.car);
        City1Car4.setImageResource(R.drawable.car);
        City1Car5.setImageResource(R.drawable.car);
        City1Car1.setImageResource(R.drawable.car_selected1);
        City1Car2.setImageResource(R.drawable.car_selected2);
        ratingCity1=2;
        City1Text1=(TextView)findViewById(R.id.city1_text1);
        City1Text2=(TextView)findViewById(R.id.city1_text2);
        City1Text3=(TextView)findViewById(R.id.city1_text3);
        City1Text4=(TextView)findViewById(R.id.city1_text4);
        City1Text5=(TextView)findViewById(R.id.city1_text5);
        // Label 1 is reset, dropping an underline left from selecting one car before.
        City1Text1.setText(getResources().getString(R.string.city1_text1));
        City1Text3.setText(getResources().getString(R.string.city1_text3));
        City1Text4.setText(getResources().getString(R.string.city1_text4));
        City1Text5.setText(getResources().getString(R.string.city1_text5));
        City1Text2.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city1_text2) + "</u>"));
    }
	
	/**
	 * Three-car selection for the first city: cars 1 to 3 take their numbered selected drawables,
	 * 4 and 5 go plain, the rating becomes 3 and label 3 is underlined, after the second city is
	 * cleared.
	 */
	public void city1Car3(View button) {
		System.out.println("city1Cat3 pressed");
		ratingCity2 = 0;
		City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    	City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    	City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    	City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    	City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    	City2Car1.setImageResource(R.drawable.car);
    	City2Car2.setImageResource(R.drawable.car);
    	City2Car3.setImageResource(R.drawable.car);
    	City2Car4.setImageResource(R.drawable.car);
    	City2Car5.setImageResource(R.drawable.car);
    	City2Text1=(TextView)findViewById(R.id.city2_text1);
    	City2Text2=(TextView)findViewById(R.id.city2_text2);
    	City2Text3=(TextView)findViewById(R.id.city2_text3);
    	City2Text4=(TextView)findViewById(R.id.city2_text4);
    	City2Text5=(TextView)findViewById(R.id.city2_text5);
    	City2Text1.setText(getResources().getString(R.string.city2_text1));
    	City2Text2.setText(getResources().getString(R.string.city2_text2));
    	City2Text3.setText(getResources().getString(R.string.city2_text3));
    	City2Text4.setText(getResources().getString(R.string.city2_text4));
    	City2Text5.setText(getResources().getString(R.string.city2_text5));
       
        City1Car1=(ImageButton)findViewById(R.id.city1_car1);
        City1Car2=(ImageButton)findViewById(R.id.city1_car2);
        City1Car3=(ImageButton)findViewById(R.id.city1_car3);
        City1Car4=(ImageButton)findViewById(R.id.city1_car4);
        City1Car5=(ImageButton)findViewById(R.id.city1_car5);
        City1Car1.setImageResource(R.drawable.car);
        City1Car2.setImageResource(R.drawable.car);
        City1Car4.setImageResource(R.drawable.car);
        City1Car5.setImageResource(R.drawable.car);
        City1Car1.setImageResource(R.drawable.car_selected1);
        City1Car2.setImageResource(R.drawable.car_selected2);
        // Each position has its own selected drawable, so in these handlers car k shows
        // car_selected k whatever count is chosen.
        City1Car3.setImageResource(R.drawable.car_selected3);
        ratingCity1=3;
        City1Text1=(TextView)findViewById(R.id.city1_text1);
        City1Text2=(TextView)findViewById(R.id.city1_text2);
       	City1Text3=(TextView)findViewById(R.id.city1_text3);
        City1Text4=(TextView)findViewById(R.id.city1_text4);
        City1Text5=(TextView)findViewById(R.id.city1_text5);
        City1Text1.setText(getResources().getString(R.string.city1_text1));
        City1Text2.setText(getResources().getString(R.string.city1_text2));
        City1Text4.setText(getResources().getString(R.string.city1_text4));
        City1Text5.setText(getResources().getString(R.string.city1_text5));
        // Only the label for the chosen count carries the underline.
        City1Text3.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city1_text3) + "</u>"));

	}
	
	/**
	 * Four-car selection for the first city: cars 1 to 4 take selected images, car 5 goes plain,
	 * the rating becomes 4 and label 4 is underlined, after the second city is cleared.
	 */
	public void city1Car4(View button) {
		System.out.println("city1Cat4 pressed");
		ratingCity2 = 0;
		City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    	City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    	City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    	City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    	City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    	City2Car1.setImageResource(R.drawable.car);
    	City2Car2.setImageResource(R.drawable.car);
    	City2Car3.setImageResource(R.drawable.car);
    	City2Car4.setImageResource(R.drawable.car);
    	City2Car5.setImageResource(R.drawable.car);
    	City2Text1=(TextView)findViewById(R.id.city2_text1);
    	City2Text2=(TextView)findViewById(R.id.city2_text2);
    	City2Text3=(TextView)findViewById(R.id.city2_text3);
    	City2Text4=(TextView)findViewById(R.id.city2_text4);
    	City2Text5=(TextView)findViewById(R.id.city2_text5);
    	City2Text1.setText(getResources().getString(R.string.city2_text1));
    	City2Text2.setText(getResources().getString(R.string.city2_text2));
    	City2Text3.setText(getResources().getString(R.string.city2_text3));
    	City2Text4.setText(getResources().getString(R.string.city2_text4));
    	City2Text5.setText(getResources().getString(R.string.city2_text5));
       
        City1Car1=(ImageButton)findViewById(R.id.city1_car1);
        City1Car2=(ImageButton)findViewById(R.id.city1_car2);
        City1Car3=(ImageButton)findViewById(R.id.city1_car3);
        City1Car4=(ImageButton)findViewById(R.id.city1_car4);
        City1Car5=(ImageButton)findViewById(R.id.city1_car5);
        City1Car1.setImageResource(R.drawable.car);
        City1Car2.setImageResource(R.drawable.car);
        City1Car3.setImageResource(R.drawable.car);
        City1Car5.setImageResource(R.drawable.car);
        City1Car1.setImageResource(R.drawable.car_selected1);
        City1Car2.setImageResource(R.drawable.car_selected2);
        City1Car3.setImageResource(R.drawable.car_selected3);
        City1Car4.setImageResource(R.drawable.car_selected4);
        // rateNow sends this value as the rating field.
        ratingCity1=4;
        City1Text1=(TextView)findViewById(R.id.city1_text1);
        City1Text2=(TextView)findViewById(R.id.city1_text2);
        City1Text3=(TextView)findViewById(R.id.city1_text3);
        City1Text4=(TextView)findViewById(R.id.city1_text4);
        City1Text5=(TextView)findViewById(R.id.city1_text5);
        City1Text1.setText(getResources().getString(R.string.city1_text1));
        City1Text2.setText(getResources().getString(R.string.city1_text2));
        City1Text3.setText(getResources().getString(R.string.city1_text3));
        City1Text5.setText(getResources().getString(R.string.city1_text5));
        City1Text4.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city1_text4) + "</u>"));
	}
	
	/**
	 * Five-car selection for the first city: all five cars take selected images, so none is left
	 * plain, the rating becomes 5 and label 5 is underlined, after the second city is cleared.
	 */
	public void city1Car5(View button) {
		System.out.println("city1Cat5 pressed");
		ratingCity2 = 0;
		City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    	City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    	City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    	City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    	City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    	City2Car1.setImageResource(R.drawable.car);
    	City2Car2.setImageResource(R.drawable.car);
    	City2Car3.setImageResource(R.drawable.car);
    	City2Car4.setImageResource(R.drawable.car);
    	City2Car5.setImageResource(R.drawable.car);
    	City2Text1=(TextView)findViewById(R.id.city2_text1);
    	City2Text2=(TextView)findViewById(R.id.city2_text2);
    	City2Text3=(TextView)findViewById(R.id.city2_text3);
    	City2Text4=(TextView)findViewById(R.id.city2_text4);
    	City2Text5=(TextView)findViewById(R.id.city2_text5);
    	City2Text1.setText(getResources().getString(R.string.city2_text1));
    	City2Text2.setText(getResources().getString(R.string.city2_text2));
    	City2Text3.setText(getResources().getString(R.string.city2_text3));
    	City2Text4.setText(getResources().getString(R.string.city2_text4));
    	City2Text5.setText(getResources().getString(R.string.city2_text5));
       
        City1Car1=(ImageButton)findViewById(R.id.city1_car1);
        City1Car2=(ImageButton)findViewById(R.id.city1_car2);
        City1Car3=(ImageButton)findViewById(R.id.city1_car3);
        City1Car4=(ImageButton)findViewById(R.id.city1_car4);
        City1Car5=(ImageButton)findViewById(R.id.city1_car5);
        City1Car1.setImageResource(R.drawable.car);
        City1Car2.setImageResource(R.drawable.car);
        City1Car3.setImageResource(R.drawable.car);
        City1Car4.setImageResource(R.drawable.car);
        City1Car1.setImageResource(R.drawable.car_selected1);
        City1Car2.setImageResource(R.drawable.car_selected2);
        City1Car3.setImageResource(R.drawable.car_selected3);
        City1Car4.setImageResource(R.drawable.car_selected4);
        City1Car5.setImageResource(R.drawable.car_selected5);
        // 5 is the highest value any handler assigns.
        ratingCity1=5;
        City1Text1=(TextView)findViewById(R.id.city1_text1);
        City1Text2=(TextView)findViewById(R.id.city1_text2);
        City1Text3=(TextView)findViewById(R.id.city1_text3);
        City1Text4=(TextView)findViewById(R.id.city1_text4);
        City1Text5=(TextView)findViewById(R.id.city1_text5);
        City1Text1.setText(getResources().getString(R.string.city1_text1));
        City1Text2.setText(getResources().getString(R.string.city1_text2));
        City1Text3.setText(getResources().getString(R.string.city1_text3));
        City1Text4.setText(getResources().getString(R.string.city1_text4));
        City1Text5.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city1_text5) + "</u>"));

	}
	
/**
 * Mirror of city1Car1 for the second city: the first city's rating, cars and labels are cleared,
 * then car 1 of this city is selected, ratingCity2 becomes 1 and label 1 is underlined.
 */
public void city2Car1(View button) {
    	System.out.println("city2Cat1 pressed");
    	// Zeroing the first city keeps at most one rating pending; the share methods then fall
    	// back to this city's text.
    	ratingCity1 = 0;
    	City1Car1=(ImageButton)findViewById(R.id.city1_car1);
    	City1Car2=(ImageButton)findViewById(R.id.city1_car2);
    	City1Car3=(ImageButton)findViewById(R.id.city1_car3);
    	City1Car4=(ImageButton)findViewById(R.id.city1_car4);
    	City1Car5=(ImageButton)findViewById(R.id.city1_car5);
    	City1Car1.setImageResource(R.drawable.car);
    	City1Car2.setImageResource(R.drawable.car);
    	City1Car3.setImageResource(R.drawable.car);
    	City1Car4.setImageResource(R.drawable.car);
    	City1Car5.setImageResource(R.drawable.car);
    	City1Text1=(TextView)findViewById(R.id.city1_text1);
    	City1Text2=(TextView)findViewById(R.id.city1_text2);
    	City1Text3=(TextView)findViewById(R.id.city1_text3);
    	City1Text4=(TextView)findViewById(R.id.city1_text4);
    	City1Text5=(TextView)findViewById(R.id.city1_text5);
    	City1Text1.setText(getResources().getString(R.string.city1_text1));
    	City1Text2.setText(getResources().getString(R.string.city1_text2));
    	City1Text3.setText(getResources().getString(R.string.city1_text3));
    	City1Text4.setText(getResources().getString(R.string.city1_text4));
    	City1Text5.setText(getResources().getString(R.string.city1_text5));
    	
        
        City2Car1=(ImageButton)findViewById(R.id.city2_car1);
        City2Car2=(ImageButton)findViewById(R.id.city2_car2);
        City2Car3=(ImageButton)findViewById(R.id.city2_car3);
        City2Car4=(ImageButton)findViewById(R.id.city2_car4);
        City2Car5=(ImageButton)findViewById(R.id.city2_car5);
        // Cars 2 to 5 go plain so a lower choice undoes a higher one.
        City2Car2.setImageResource(R.drawable.car);
        City2Car3.setImageResource(R.drawable.car);
        City2Car4.setImageResource(R.drawable.car);
        City2Car5.setImageResource(R.drawable.car);
        City2Car1.setImageResource(R.drawable.car_selected1);
        ratingCity2=1;
        City2Text1=(TextView)findViewById(R.id.city2_text1);
        City2Text2=(TextView)findViewById(R.id.city2_text2);
        City2Text3=(TextView)findViewById(R.id.city2_text3);
        City2Text4=(TextView)findViewById(R.id.city2_text4);
        City2Text5=(TextView)findViewById(R.id.city2_text5);
        City2Text2.setText(getResources().getString(R.string.city2_text2));
        City2Text3.setText(getResources().getString(R.string.city2_text3));
        City2Text4.setText(getResources().getString(R.string.city2_text4));
        City2Text5.setText(getResources().getString(R.string.city2_text5));
        City2Text1.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city2_text1) + "</u>"));

    }
	
/**
 * Two-car selection for the second city, after the first city is cleared: cars 1 and 2 selected, 3
 * to 5 plain, rating 2, label 2 underlined.
 */
public void city2Car2(View button) {
	System.out.println("city2Cat2 pressed");
	ratingCity1 = 0;
	City1Car1=(ImageButton)findViewById(R.id.city1_car1);
	City1Car2=(ImageButton)findViewById(R.id.city1_car2);
	City1Car3=(ImageButton)findViewById(R.id.city1_car3);
	City1Car4=(ImageButton)findViewById(R.id.city1_car4);
	City1Car5=(ImageButton)findViewById(R.id.city1_car5);
	City1Car1.setImageResource(R.drawable.car);
	City1Car2.setImageResource(R.drawable.car);
	City1Car3.setImageResource(R.drawable.car);
	City1Car4.setImageResource(R.drawable.car);
	City1Car5.setImageResource(R.drawable.car);
	City1Text1=(TextView)findViewById(R.id.city1_text1);
	City1Text2=(TextView)findViewById(R.id.city1_text2);
	City1Text3=(TextView)findViewById(R.id.city1_text3);
	City1Text4=(TextView)findViewById(R.id.city1_text4);
	City1Text5=(TextView)findViewById(R.id.city1_text5);
	City1Text1.setText(getResources().getString(R.string.city1_text1));
	City1Text2.setText(getResources().getString(R.string.city1_text2));
	City1Text3.setText(getResources().getString(R.string.city1_text3));
	City1Text4.setText(getResources().getString(R.string.city1_text4));
	City1Text5.setText(getResources().getString(R.string.city1_text5));
	
    
    City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    City2Car1.setImageResource(R.drawable.car);
    City2Car3.setImageResource(R.drawable.car);
    City2Car4.setImageResource(R.drawable.car);
    City2Car5.setImageResource(R.drawable.car);
    // Selected images are applied after the plain ones so they are what remains.
    City2Car1.setImageResource(R.drawable.car_selected1);
    City2Car2.setImageResource(R.drawable.car_selected2);
    ratingCity2=2;
    City2Text1=(TextView)findViewById(R.id.city2_text1);
    City2Text2=(TextView)findViewById(R.id.city2_text2);
    City2Text3=(TextView)findViewById(R.id.city2_text3);
    City2Text4=(TextView)findViewById(R.id.city2_text4);
    City2Text5=(TextView)findViewById(R.id.city2_text5);
    City2Text1.setText(getResources().getString(R.string.city2_text1));
    City2Text3.setText(getResources().getString(R.string.city2_text3));
    City2Text4.setText(getResources().getString(R.string.city2_text4));
    City2Text5.setText(getResources().getString(R.string.city2_text5));
    City2Text2.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city2_text2) + "</u>"));

}

/**
 * Three-car selection for the second city, after the first city is cleared: cars 1 to 3 selected,
 * 4 and 5 plain, rating 3, label 3 underlined.
 */
public void city2Car3(View button) {
	System.out.println("city2Cat3 pressed");
	ratingCity1 = 0;
	City1Car1=(ImageButton)findViewById(R.id.city1_car1);
	City1Car2=(ImageButton)findViewById(R.id.city1_car2);
	City1Car3=(ImageButton)findViewById(R.id.city1_car3);
	City1Car4=(ImageButton)findViewById(R.id.city1_car4);
	City1Car5=(ImageButton)findViewById(R.id.city1_car5);
	City1Car1.setImageResource(R.drawable.car);
	City1Car2.setImageResource(R.drawable.car);
	City1Car3.setImageResource(R.drawable.car);
	City1Car4.setImageResource(R.drawable.car);
	City1Car5.setImageResource(R.drawable.car);
	City1Text1=(TextView)findViewById(R.id.city1_text1);
	City1Text2=(TextView)findViewById(R.id.city1_text2);
	City1Text3=(TextView)findViewById(R.id.city1_text3);
	City1Text4=(TextView)findViewById(R.id.city1_text4);
	City1Text5=(TextView)findViewById(R.id.city1_text5);
	City1Text1.setText(getResources().getString(R.string.city1_text1));
	City1Text2.setText(getResources().getString(R.string.city1_text2));
	City1Text3.setText(getResources().getString(R.string.city1_text3));
	City1Text4.setText(getResources().getString(R.string.city1_text4));
	City1Text5.setText(getResources().getString(R.string.city1_text5));
	
    
    City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    City2Car1.setImageResource(R.drawable.car);
    City2Car2.setImageResource(R.drawable.car);
    City2Car4.setImageResource(R.drawable.car);
    City2Car5.setImageResource(R.drawable.car);
    City2Car1.setImageResource(R.drawable.car_selected1);
    City2Car2.setImageResource(R.drawable.car_selected2);
    City2Car3.setImageResource(R.drawable.car_selected3);
    ratingCity2=3;
    City2Text1=(TextView)findViewById(R.id.city2_text1);
    City2Text2=(TextView)findViewById(R.id.city2_text2);
    City2Text3=(TextView)findViewById(R.id.city2_text3);
    City2Text4=(TextView)findViewById(R.id.city2_text4);
    City2Text5=(TextView)findViewById(R.id.city2_text5);
    City2Text1.setText(getResources().getString(R.string.city2_text1));
    City2Text2.setText(getResources().getString(R.string.city2_text2));
    City2Text4.setText(getResources().getString(R.string.city2_text4));
    City2Text5.setText(getResources().getString(R.string.city2_text5));
    City2Text3.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city2_text3) + "</u>"));

}

/**
 * Four-car selection for the second city, after the first city is cleared: cars 1 to 4 selected,
 * car 5 plain, rating 4, label 4 underlined.
 */
public void city2Car4(View button) {
	System.out.println("city2Cat4 pressed");
	ratingCity1 = 0;
	City1Car1=(ImageButton)findViewById(R.id.city1_car1);
	City1Car2=(ImageButton)findViewById(R.id.city1_car2);
	City1Car3=(ImageButton)findViewById(R.id.city1_car3);
	City1Car4=(ImageButton)findViewById(R.id.city1_car4);
	City1Car5=(ImageButton)findViewById(R.id.city1_car5);
	City1Car1.setImageResource(R.drawable.car);
	City1Car2.setImageResource(R.drawable.car);
	City1Car3.setImageResource(R.drawable.car);
	City1Car4.setImageResource(R.drawable.car);
	City1Car5.setImageResource(R.drawable.car);
	City1Text1=(TextView)findViewById(R.id.city1_text1);
	City1Text2=(TextView)findViewById(R.id.city1_text2);
	City1Text3=(TextView)findViewById(R.id.city1_text3);
	City1Text4=(TextView)findViewById(R.id.city1_text4);
	City1Text5=(TextView)findViewById(R.id.city1_text5);
	City1Text1.setText(getResources().getString(R.string.city1_text1));
	City1Text2.setText(getResources().getString(R.string.city1_text2));
	City1Text3.setText(getResources().getString(R.string.city1_text3));
	City1Text4.setText(getResources().getString(R.string.city1_text4));
	City1Text5.setText(getResources().getString(R.string.city1_text5));
	
    
    City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    City2Car1.setImageResource(R.drawable.car);
    City2Car2.setImageResource(R.drawable.car);
    City2Car3.setImageResource(R.drawable.car);
    City2Car5.setImageResource(R.drawable.car);
    City2Car1.setImageResource(R.drawable.car_selected1);
    City2Car2.setImageResource(R.drawable.car_selected2);
    City2Car3.setImageResource(R.drawable.car_selected3);
    City2Car4.setImageResource(R.drawable.car_selected4);
    ratingCity2=4;
    City2Text1=(TextView)findViewById(R.id.city2_text1);
    City2Text2=(TextView)findViewById(R.id.city2_text2);
    City2Text3=(TextView)findViewById(R.id.city2_text3);
    City2Text4=(TextView)findViewById(R.id.city2_text4);
    City2Text5=(TextView)findViewById(R.id.city2_text5);
    City2Text1.setText(getResources().getString(R.string.city2_text1));
    City2Text2.setText(getResources().getString(R.string.city2_text2));
    City2Text3.setText(getResources().getString(R.string.city2_text3));
    City2Text5.setText(getResources().getString(R.string.city2_text5));
    City2Text4.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city2_text4) + "</u>"));

}

/**
 * Five-car selection for the second city, after the first city is cleared: all cars selected,
 * rating 5, label 5 underlined.
 */
public void city2Car5(View button) {
	System.out.println("city2Cat5 pressed");
	ratingCity1 = 0;
	City1Car1=(ImageButton)findViewById(R.id.city1_car1);
	City1Car2=(ImageButton)findViewById(R.id.city1_car2);
	City1Car3=(ImageButton)findViewById(R.id.city1_car3);
	City1Car4=(ImageButton)findViewById(R.id.city1_car4);
	City1Car5=(ImageButton)findViewById(R.id.city1_car5);
	City1Car1.setImageResource(R.drawable.car);
	City1Car2.setImageResource(R.drawable.car);
	City1Car3.setImageResource(R.drawable.car);
	City1Car4.setImageResource(R.drawable.car);
	City1Car5.setImageResource(R.drawable.car);
	City1Text1=(TextView)findViewById(R.id.city1_text1);
	City1Text2=(TextView)findViewById(R.id.city1_text2);
	City1Text3=(TextView)findViewById(R.id.city1_text3);
	City1Text4=(TextView)findViewById(R.id.city1_text4);
	City1Text5=(TextView)findViewById(R.id.city1_text5);
	City1Text1.setText(getResources().getString(R.string.city1_text1));
	City1Text2.setText(getResources().getString(R.string.city1_text2));
	City1Text3.setText(getResources().getString(R.string.city1_text3));
	City1Text4.setText(getResources().getString(R.string.city1_text4));
	City1Text5.setText(getResources().getString(R.string.city1_text5));
	
    
    City2Car1=(ImageButton)findViewById(R.id.city2_car1);
    City2Car2=(ImageButton)findViewById(R.id.city2_car2);
    City2Car3=(ImageButton)findViewById(R.id.city2_car3);
    City2Car4=(ImageButton)findViewById(R.id.city2_car4);
    City2Car5=(ImageButton)findViewById(R.id.city2_car5);
    City2Car1.setImageResource(R.drawable.car);
    City2Car2.setImageResource(R.drawable.car);
    City2Car3.setImageResource(R.drawable.car);
    City2Car4.setImageResource(R.drawable.car);
    City2Car1.setImageResource(R.drawable.car_selected1);
    City2Car2.setImageResource(R.drawable.car_selected2);
    City2Car3.setImageResource(R.drawable.car_selected3);
    City2Car4.setImageResource(R.drawable.car_selected4);
    City2Car5.setImageResource(R.drawable.car_selected5);
    ratingCity2=5;
    City2Text1=(TextView)findViewById(R.id.city2_text1);
    City2Text2=(TextView)findViewById(R.id.city2_text2);
    City2Text3=(TextView)findViewById(R.id.city2_text3);
    City2Text4=(TextView)findViewById(R.id.city2_text4);
    City2Text5=(TextView)findViewById(R.id.city2_text5);
    City2Text1.setText(getResources().getString(R.string.city2_text1));
    City2Text2.setText(getResources().getString(R.string.city2_text2));
    City2Text3.setText(getResources().getString(R.string.city2_text3));
    City2Text4.setText(getResources().getString(R.string.city2_text4));
    City2Text5.setText(Html.fromHtml("<u>" + getResources().getString(R.string.city2_text5) + "</u>"));

}

    /**
     * Submit handler. It re-reads the saved timestamps and histories so the checks use the latest
     * stored values, then applies the two blocking rules from onResume to each city with a rating
     * above zero. A blocked city gets the already_vote toast; otherwise its upload task starts.
     * With no car selected nothing is sent and no message is shown.
     */
    public void rateNow(View but) {
    	int cantVote = 0;
    	
    	//check if in last 24 hours a vote has been registered
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing timestamp reads as 0, as in onResume, so it does not block.
        Constants.CITY1_RATING_TIMESTAMP = prefs.getInt("city1_rating_timestamp", 0);
        Constants.CITY2_RATING_TIMESTAMP = prefs.getInt("city2_rating_timestamp", 0);
                
        String[] elements;
        String city1_last_ratings = prefs.getString("city1_last_ratings", null);
        if (city1_last_ratings != null) {
            Constants.CITY1_LAST_RATINGS = new ArrayList<>();
            // Same '|' regex split as onResume; the list is replaced only when the key exists.
            elements = city1_last_ratings.split("\\|");  
            for (int i = 0; i < elements.length; i++) {
          	  Constants.CITY1_LAST_RATINGS.add(elements[i]);
          	  Log.d("DEBUG", "CITY1_LAST_RATINGS adauga: " + elements[i]);
            }
            for (int i = 0; i < Constants.CITY1_LAST_RATINGS.size(); i++) {
          	  Log.d("DEBUG", "CITY1_LAST_RATINGS element: " + Constants.CITY1_LAST_RATINGS.get(i));
            }
            // Debug count of loaded entries; four entries is when the daily rule can apply.
            Log.d("DEBUG", "CITY1_LAST_RATINGS nr elemente: " + Constants.CITY1_LAST_RATINGS.size());
        }
        
        // Second city's history, parsed the same way into its own list.
        String city2_last_ratings = prefs.getString("city2_last_ratings", null);
        if (city2_last_ratings != null) {
            Constants.CITY2_LAST_RATINGS = new ArrayList<>();
            elements = city2_last_ratings.split("\\|");  
            for (int i = 0; i < elements.length; i++) {
          	  Constants.CITY2_LAST_RATINGS.add(elements[i]);
          	  Log.d("DEBUG", "CITY2_LAST_RATINGS adauga: " + elements[i]);
            }
            for (int i = 0; i < Constants.CITY2_LAST_RATINGS.size(); i++) {
          	  Log.d("DEBUG", "CITY2_LAST_RATINGS element: " + Constants.CITY2_LAST_RATINGS.get(i));
            }
            Log.d("DEBUG", "CITY2_LAST_RATINGS nr elemente: " + Constants.CITY2_LAST_RATINGS.size());
        }
        
        // Only a city with a pending selection is checked or sent; a zero rating skips that city
        // entirely, including its toast.
        if (ratingCity1 > 0) {
	        // Blocked while the seconds since the last accepted vote are within the interval, as
	        // in onResume.
	        if (((System.currentTimeMillis()/1000L) - Constants.CITY1_RATING_TIMESTAMP) <= Constants.CITY1_VOTE_INTERVAL) {
	        	cantVote++;
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_vote), Toast.LENGTH_SHORT).show();
	        } else if (Constants.CITY1_LAST_RATINGS.size() > 3 && ((int)(System.currentTimeMillis()/1000L) - Integer.parseInt(Constants.CITY1_LAST_RATINGS.get(0).toString())) < 60 * 60 * 24) {
	        	cantVote++;
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_vote), Toast.LENGTH_SHORT).show();
	        } else {
	        	// Starts the upload on a worker thread. The history gains this vote only when the
	        	// task finishes, so these checks do not see it yet.
	        	new AddRateCity1().execute();
	        }
        }
        // The same checks and upload for the second city.
        if (ratingCity2 > 0) {
	        if (((System.currentTimeMillis()/1000L) - Constants.CITY2_RATING_TIMESTAMP) <= Constants.CITY2_VOTE_INTERVAL) {
	        	cantVote++;
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_vote), Toast.LENGTH_SHORT).show();
	        } else if (Constants.CITY2_LAST_RATINGS.size() > 3 && ((int)(System.currentTimeMillis()/1000L) - Integer.parseInt(Constants.CITY2_LAST_RATINGS.get(0).toString())) < 60 * 60 * 24) {
	        	cantVote++;
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_vote), Toast.LENGTH_SHORT).show();
	        } else {
	        	new AddRateCity2().execute();
	        }
        }
        
        // Greys out submit when both ratings are set or both cities were found blocked; otherwise
        // the button stays usable after a send.
        if ((ratingCity1 > 0 && ratingCity2 > 0) || cantVote > 1) {
        	enterRating  = (ImageButton) findViewById(R.id.enter_rating);
    		enterRating.setImageResource(R.drawable.enter_rating_off);
    		enterRating.setEnabled(false);
        }
    	
    }
    
    /**
     * Share handler. It composes a message naming the destination and rating, using the first
     * city's rating when above zero and otherwise the second's, and sends it to the service's app
     * by explicit class name. If that activity is not installed, startActivity throws
     * ActivityNotFoundException and the catch opens the service's web intent page with the same
     * text.
     */
    public void shareTwitter(View but) {
   	 
  	  try
  	  {
  	  // Create the new Intent using the 'Send' action.
  	  Intent share = new Intent(Intent.ACTION_SEND);

  	  // Set the MIME type
  	  share.setType("text/html");

  	  // Add the caption to the Intent.
  	  if (ratingCity1 > 0){
  		  // With ratingCity1 at 4 the text reads "...to Bahrain 4 on Eljisir"; with it at 0 the
  		  // Saudi text and ratingCity2 are used.
  		  share.putExtra(Intent.EXTRA_TEXT, "I rated causeway traffic to Bahrain " + ratingCity1 + " on Eljisir");
  	  } else {
  		  share.putExtra(Intent.EXTRA_TEXT, "I rated causeway traffic to Saudi " + ratingCity2 + " on Eljisir");
  	  }

  	  // Start the share activity of the app.
  	  share.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
  	  // setClassName targets one activity directly, so no chooser appears; when no activity with
  	  // that package and class exists, this call throws into the catch below.
  	  startActivity(share);
    	   }
    	   catch (android.content.ActivityNotFoundException ex)
    	   {
    		   // The fallback puts the same message into the page URL as its text parameter and
    		   // lets ACTION_VIEW pick an app that can open it.
    		   String fullUrl;
    		   if (ratingCity1 > 0){
    	     		fullUrl = "https://twitter.com/intent/tweet?text=I rated causeway traffic to Bahrain " + ratingCity1 + " on Eljisir";
    	  	  } else {
    	  		  fullUrl = "https://twitter.com/intent/tweet?text=I rated causeway traffic to Saudi " + ratingCity2 + " on Eljisir";
    	  	  }
    		   Intent i = new Intent(Intent.ACTION_VIEW);
    		   i.setData(Uri.parse(fullUrl));
    		   // This call is outside the try, so an exception from it is not caught here and
    		   // leaves the method.
    		   startActivity(i);
    	   }   
    }
    
    
    /**
     * Same flow for the other service, sending text/plain to its share activity by class name and
     * falling back to its mobile sharer page when that activity is missing.
     */
    public void shareFacebook(View but) {
   	 
  	  try
  	  {
  	  // Create the new Intent using the 'Send' action.
  	  Intent share = new Intent(Intent.ACTION_SEND);

  	  // Set the MIME type
  	  share.setType("text/plain");

  	  // Add the caption to the Intent.
  	  if (ratingCity1 > 0){
  		  // Message choice mirrors shareTwitter: the first city's text when ratingCity1 is above
  		  // zero, otherwise the second city's.
  		  share.putExtra(Intent.EXTRA_TEXT, "I rated causeway traffic to Bahrain " + ratingCity1 + " on Eljisir");
  	  } else {
  		  share.putExtra(Intent.EXTRA_TEXT, "I rated causeway traffic to Saudi " + ratingCity2 + " on Eljisir");
  	  }

  	  // Start the share activity of the app.
  	  share.setClassName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
  	  // Throws ActivityNotFoundException when the named activity is absent, which switches to the
  	  // web fallback.
  	  startActivity(share);
    	   }
    	   catch (android.content.ActivityNotFoundException ex)
    	   {
    		 // The fallback URL passes a fixed page address plus the message as the title
    		 // parameter.
    		 String fullUrl;
    		   if (ratingCity1 > 0){
    	     		fullUrl = "https://m.facebook.com/sharer.php?u=http://www.causeway-ratings.example&t=I rated causeway traffic to Bahrain " + ratingCity1 + " on Eljisir";
    	  	  } else {
    	  		  fullUrl = "https://m.facebook.com/sharer.php?u=http://www.causeway-ratings.example&t=I rated causeway traffic to Saudi " + ratingCity2 + " on Eljisir";
    	  	  }
    		   Intent i = new Intent(Intent.ACTION_VIEW);
    		   i.setData(Uri.parse(fullUrl));
    		   // As in shareTwitter, an exception from this call is not caught here.
    		   startActivity(i);
    	   }   
    }
    
    /**
     * Reports to the monitoring agent's state monitor that an activity started; onStop reports the
     * matching stop, so the two calls must stay paired.
     */
    @Override
    protected void onStart()
    {
       super.onStart();
       ApplicationStateMonitor.getInstance().activityStarted();
    }

   /**
    * Counterpart of onStart, reporting that this activity stopped.
    */
   @Override
    protected void onStop()
    {
      super.onStop();
      ApplicationStateMonitor.getInstance().activityStopped();
    }  
    
    /**
     * Background upload of the first city's rating. The ProgressDialog is shown on the UI thread
     * before the request and dismissed in onPostExecute. voteResponse carries the raw reply from
     * the worker thread to onPostExecute and stays null if the request threw. ratingCity1 is read
     * from the enclosing activity when the request is built.
     */
    public class AddRateCity1 extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Created in onPreExecute, which AsyncTask runs before doInBackground and onPostExecute
		 * for a task started with execute.
		 */
		ProgressDialog dialog;

		/**
		 * Raw server reply; null until ServerRequest returns.
		 */
		String voteResponse;
		@Override
		protected void onPreExecute() {
			// Indeterminate dialog with an empty title and the sending_vote message.
			dialog = ProgressDialog.show(InputActivity.this, "", getResources().getString(R.string.sending_vote),
					true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// ServerUtil is set up through fields after construction; withPost and postData
				// are assigned below before ServerRequest is called.
				ServerUtil conn = new ServerUtil("http://causeway-ratings.example/api/ratings/addRating");
				
				// signature timestamps are rounded down to the minute
				int serverT=(int) (System.currentTimeMillis() / 1000L) + Constants.TIMESTAMP_DIFFERENCE;
		    	// serverT / 60 is integer division, so serverT 1000 gives 16 and the timestamp
		    	// becomes 960. Every moment in the same minute gives the same value.
		    	int timestamp = (int) Math.floor(serverT / 60) * 60;
		    	// The signature is the MD5 of the shared key, the endpoint path and that minute
		    	// value joined by underscores, so every call in the same minute carries the same
		    	// signature.
		    	String callSignature = SimpleMD5.MD5(Constants.PRE_SHARED_KEY + "_" + "ratings/addRating" + "_"+ timestamp);
		    	
				// POST fields: signature, device time, rating, platform string, a fixed device_id
				// and the destination code.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2); 
				nameValuePairs.add(new BasicNameValuePair("call_signature", callSignature));
		        // date_added uses the device clock in seconds, without the TIMESTAMP_DIFFERENCE
		        // offset used for the signature.
		        nameValuePairs.add(new BasicNameValuePair("date_added", "" + (int) (System.currentTimeMillis() / 1000L)));
		        nameValuePairs.add(new BasicNameValuePair("rating", "" + ratingCity1));
		        Log.d("DEBUG", "Platform:Android " + android.os.Build.VERSION.RELEASE);
		        nameValuePairs.add(new BasicNameValuePair("platform", "Android " + android.os.Build.VERSION.RELEASE));
		        nameValuePairs.add(new BasicNameValuePair("device_id", "1"));
		        // Destination code 1 marks the first city; AddRateCity2 sends 2.
		        nameValuePairs.add(new BasicNameValuePair("to_city", "1"));
				conn.withPost = true;
				conn.postData = nameValuePairs;
				// Blocking network call, which is why it runs in doInBackground rather than on the
				// UI thread.
				voteResponse = conn.ServerRequest();
				
			} catch (Exception ex) {
				// the error is reported in onPostExecute, on the UI thread
				ex.printStackTrace();
			}
			// The result type is Void; the outcome travels through voteResponse instead.
			return null;
		}

		/**
		 * Runs on the UI thread. It parses the reply, and if ErrorCode is 0 it records the vote in
		 * preferences and Constants, enables sharing and shows vote_registered; otherwise it shows
		 * vote_error, or error_connection when parsing fails.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			
			// Dismissed first so the dialog closes on every path, including a parse failure.
			dialog.dismiss();
			Log.d("DEBUG", "onpostexecute voteResponse:" + voteResponse);
			
			try {
				// A null or malformed reply throws here and goes to the catch with its
				// error_connection toast.
				JSONObject json_data = new JSONObject(voteResponse);

				// get throws if ErrorCode is absent, and parseInt throws if its text is not an
				// integer; both end in the catch.
				int errorCode = Integer.parseInt(json_data.get("ErrorCode").toString());
				if (errorCode == 0) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(InputActivity.this);
			        SharedPreferences.Editor editor = settings.edit();
					// Stored in device seconds, the same clock that rateNow and onResume compare
					// against.
					int timeAdded = (int)(System.currentTimeMillis()/1000L);
					editor.putInt("city1_rating_timestamp", timeAdded);
					// Appends to the in-memory history, then trims from the front to keep the
					// newest four: [a,b,c,d] plus e becomes [b,c,d,e]. Four entries is exactly
					// what the size > 3 check needs to apply the daily rule.
					Constants.CITY1_LAST_RATINGS.add(timeAdded);
					if (Constants.CITY1_LAST_RATINGS.size() > 4) {
						Constants.CITY1_LAST_RATINGS.remove(0);
					}
					// Rebuilds the '|'-joined string that onResume splits, with separators only
					// between entries, so [b,c,d,e] becomes "b|c|d|e".
					String city1_last_ratings = "";
					for (int i = 0; i < Constants.CITY1_LAST_RATINGS.size(); i++) {
						city1_last_ratings = city1_last_ratings + Constants.CITY1_LAST_RATINGS.get(i);
						if (i+1 < Constants.CITY1_LAST_RATINGS.size()) {
							city1_last_ratings = city1_last_ratings + "|";
						}
					}
					
					// -1 marks an absent counter; the counter is incremented only if it already
					// exists in preferences.
					int total_views = settings.getInt("total_views", -1);
					if (total_views != -1) {
						editor.putInt("total_views", total_views + 1);
						Log.d("DEBUG", "got one view - total: " + (total_views + 1));
					}
							
					editor.putString("city1_last_ratings", city1_last_ratings);
					// commit writes the timestamp, history and counter to storage and returns only
					// when done, before the success toast.
					editor.commit();
					
					// Reads the activity's current selections, which may have changed while the
					// request was running.
					if (ratingCity1 > 0 || ratingCity2 > 0) {

						// Share buttons get their active images and are enabled here after an
						// accepted vote.
						shareTwitter=(ImageButton)findViewById(R.id.share_twitter);
						shareTwitter.setImageResource(R.drawable.twitter);
						shareTwitter.setEnabled(true);

						shareFacebook=(ImageButton)findViewById(R.id.share_facebook);
						shareFacebook.setImageResource(R.drawable.facebook);
						shareFacebook.setEnabled(true);
					}
					// Success toast, shown after the history is saved.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.vote_registered),
					Toast.LENGTH_SHORT).show();
				} else {
					// A non-zero ErrorCode means the vote was refused. Nothing is stored, so it
					// does not count toward either limit.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.vote_error), Toast.LENGTH_SHORT)
					.show();	
				}
				// Logged after the toast; skipped when parsing threw.
				Log.d("DEBUG", "json_data:" + json_data);
				Log.d("DEBUG", "response error:" + errorCode);
			} catch (Exception ex) {
				// Covers both a failed request and an unreadable reply with one connection-error
				// toast.
				ex.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_connection),
						Toast.LENGTH_SHORT).show();
			}
			
		}
	
	}
    
    
    /**
     * Upload of the second city's rating, identical in flow to AddRateCity1. It sends ratingCity2
     * with destination code 2 and, on success, updates the second city's timestamp key, history
     * key and CITY2_LAST_RATINGS.
     */
    public class AddRateCity2 extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog dialog;
		
		/**
		 * Raw reply passed from the worker thread; null if the request threw.
		 */
		String voteResponse;
		@Override
		protected void onPreExecute() {
			// Indeterminate progress dialog with the sending_vote message.
			dialog = ProgressDialog.show(InputActivity.this, "", getResources().getString(R.string.sending_vote),
					true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Same endpoint as the first city; the destination is told apart only by the
				// to_city field.
				ServerUtil conn = new ServerUtil("http://causeway-ratings.example/api/ratings/addRating");
				
				// signature timestamps are rounded down to the minute
				int serverT=(int) (System.currentTimeMillis() / 1000L) + Constants.TIMESTAMP_DIFFERENCE;
		    	// Rounds the offset time down to the minute, so serverT 1000 gives 960.
		    	int timestamp = (int) Math.floor(serverT / 60) * 60;
		    	// MD5 over the shared key, path and minute value, the same as in AddRateCity1.
		    	String callSignature = SimpleMD5.MD5(Constants.PRE_SHARED_KEY + "_" + "ratings/addRating" + "_"+ timestamp);
		    	
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2); 
				nameValuePairs.add(new BasicNameValuePair("call_signature", callSignature));
		        nameValuePairs.add(new BasicNameValuePair("date_added", "" + (int) (System.currentTimeMillis() / 1000L)));
		        // Reads ratingCity2 from the enclosing activity when the request is built.
		        nameValuePairs.add(new BasicNameValuePair("rating", "" + ratingCity2));
		        Log.d("DEBUG", "Platform:Android " + android.os.Build.VERSION.RELEASE);
		        nameValuePairs.add(new BasicNameValuePair("platform", "Android " + android.os.Build.VERSION.RELEASE));
		        nameValuePairs.add(new BasicNameValuePair("device_id", "1"));
		        // Destination code 2 for the second city.
		        nameValuePairs.add(new BasicNameValuePair("to_city", "2"));
				conn.withPost = true;
				conn.postData = nameValuePairs;
				// Blocking call on the worker thread; its reply is handled in onPostExecute.
				voteResponse = conn.ServerRequest();
				
			} catch (Exception ex) {
				// the error is reported in onPostExecute, on the UI thread
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Dismissed before parsing so the dialog closes on every path.
			dialog.dismiss();
			Log.d("DEBUG", "onpostexecute voteResponse:" + voteResponse);
			
			try {
				// A null or non-JSON reply throws and goes to the catch below.
				JSONObject json_data = new JSONObject(voteResponse);
				
				// A missing or non-numeric ErrorCode also ends in the catch.
				int errorCode = Integer.parseInt(json_data.get("ErrorCode").toString());
				if (errorCode == 0) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(InputActivity.this);
			        SharedPreferences.Editor editor = settings.edit();
					int timeAdded = (int)(System.currentTimeMillis()/1000L);
					// Device-clock seconds, the value the interval rule reads back.
					editor.putInt("city2_rating_timestamp", timeAdded);
					// Keeps the newest four times: adding to four entries removes the oldest.
					Constants.CITY2_LAST_RATINGS.add(timeAdded);
					if (Constants.CITY2_LAST_RATINGS.size() > 4) {
						Constants.CITY2_LAST_RATINGS.remove(0);
					}
					// Joins the entries with '|' only between them, matching the split in onResume
					// and rateNow.
					String city2_last_ratings = "";
					for (int i = 0; i < Constants.CITY2_LAST_RATINGS.size(); i++) {
						city2_last_ratings = city2_last_ratings + Constants.CITY2_LAST_RATINGS.get(i);
						if (i+1 < Constants.CITY2_LAST_RATINGS.size()) {
							city2_last_ratings = city2_last_ratings + "|";
						}
					}
					
					// Increments the counter only when it already exists in preferences.
					int total_views = settings.getInt("total_views", -1);
					if (total_views != -1) {
						editor.putInt("total_views", total_views + 1);
						Log.d("DEBUG", "got one view - total: " + (total_views + 1));
					}
							
					editor.putString("city2_last_ratings", city2_last_ratings);
					// Saves the second city's history and the other edits in one synchronous
					// commit.
					editor.commit();
					
					
					// Uses the current selections; a vote already sent enables sharing while
					// either rating is set.
					if (ratingCity1 > 0 || ratingCity2 > 0) {

						shareTwitter=(ImageButton)findViewById(R.id.share_twitter);
						shareTwitter.setImageResource(R.drawable.twitter);
						shareTwitter.setEnabled(true);

						shareFacebook=(ImageButton)findViewById(R.id.share_facebook);
						shareFacebook.setImageResource(R.drawable.facebook);
						shareFacebook.setEnabled(true);
					}
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.vote_registered),
					Toast.LENGTH_SHORT).show();
				} else {
					// Server refused the vote; no timestamp or history entry is recorded.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.vote_error), Toast.LENGTH_SHORT)
					.show();	
				}
				Log.d("DEBUG", "json_data:" + json_data);
				Log.d("DEBUG", "response error:" + errorCode);
			} catch (Exception ex) {
				// Failed request or unreadable reply; the user sees the connection-error toast.
				ex.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_connection),
						Toast.LENGTH_SHORT).show();
			}
			
		}
	
	}
}
