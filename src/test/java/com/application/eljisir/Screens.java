package com.application.eljisir;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.application.eljisir.server.ServerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import stubs.server.ServerStandIn;

/** Test helpers: screens opened as MainActivity's tabs open them, and calls to the server stand-in. */
final class Screens {

    private Screens() {
    }

    /** The stand-in on port 80, where stubs/hosts sends the hosts the code names. */
    static ServerStandIn startServer(String key) throws Exception {
        // Port 80 is needed because the app's URLs name no port.
        ServerStandIn server = new ServerStandIn(80, key);
        server.start();
        return server;
    }

    /** Runs the intent of MainActivity's tab with this tag, as the tab would. */
    static <T extends Activity> T openTab(String tag, Class<T> screen) {
        // A fresh MainActivity each call, so the intent is the one its tab really holds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.getTabHost();
        Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the main looper run until the condition holds; background tasks run on their own threads. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Fails after 15 seconds, so a load that never finishes does not hang the run.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs posted main-thread work, such as onPostExecute, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static String signature(String call) {
        // Same minute rounding as the app, but without TIMESTAMP_DIFFERENCE, so the tests rely on
        // it being 0. Integer division makes 1700000059 into 1700000040.
        int timestamp = (int) (System.currentTimeMillis() / 1000L) / 60 * 60;
        return SimpleMD5.MD5(Constants.PRE_SHARED_KEY + "_" + call + "_" + timestamp);
    }

    /** A signed form POST to the stand-in, through the app's ServerUtil. */
    static String post(String call, String... fields) {
        ServerUtil conn = new ServerUtil("http://causeway-ratings.example/api/" + call);
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("call_signature", signature(call)));
        // fields alternate name and value. An odd count throws on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // A POST needs both of these set before ServerRequest.
        conn.withPost = true;
        conn.postData = form;
        return conn.ServerRequest();
    }

    static void addRating(int toCity, int rating) {
        post("ratings/addRating", "rating", "" + rating, "to_city", "" + toCity);
    }

    /** {number of ratings, average} the stand-in holds for a direction over the last two hours. */
    static double[] ratingsOf(int toCity) throws Exception {
        // The period is 7200 seconds, two hours.
        String response = new ServerUtil("http://api.example/api/ratings/getRatings?call_signature="
                + signature("ratings/getRatings") + "&period=7200").ServerRequest();
        JSONArray ratings = new JSONObject(response).getJSONArray("Ratings");
        for (int i = 0; i < ratings.length(); i++) {
            if (ratings.getJSONObject(i).getInt("to_city") == toCity) {
                JSONObject values = ratings.getJSONObject(i).getJSONObject("city_values");
                return new double[] {values.getInt("ratings_no"), values.getDouble("ratings_avg")};
            }
        }
        // Reached when the response holds no entry for this direction.
        throw new AssertionError("no ratings for direction " + toCity);
    }
}
