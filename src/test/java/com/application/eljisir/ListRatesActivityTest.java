/*
 * Robolectric tests for the ratings screen. They check each direction's rating-count text and its
 * five car images, the views counter kept in shared preferences, and the error toast when no
 * server runs.
 */
package com.application.eljisir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ListRatesActivityTest {

    /**
     * Car image ids from first to fifth, matched by position to the expected drawables.
     */
    private static final int[] CITY1_CARS = {R.id.city1_car1, R.id.city1_car2, R.id.city1_car3, R.id.city1_car4, R.id.city1_car5};
    private static final int[] CITY2_CARS = {R.id.city2_car1, R.id.city2_car2, R.id.city2_car3, R.id.city2_car4, R.id.city2_car5};

    private ServerStandIn server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Compares each car's drawable with the expected resource id in order; drawables needs at
     * least cars.length entries.
     */
    private static void assertCars(Activity screen, int[] cars, int... drawables) {
        for (int i = 0; i < cars.length; i++) {
            ImageView car = screen.findViewById(cars[i]);
            assertEquals("car " + (i + 1), drawables[i], shadowOf(car.getDrawable()).getCreatedFromResId());
        }
    }

    private static ListRatesActivity loaded() throws InterruptedException {
        ListRatesActivity screen = Screens.openTab("list_rates", ListRatesActivity.class);
        // The count text stays empty until the load finishes, so it serves as the sign that
        // loading is done.
        Screens.waitFor("the ratings", () -> !text(screen, R.id.city1_nr_ratings).isEmpty());
        return screen;
    }

    @Test
    public void showsEachDirectionsRatings() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);
        // Ratings of 3 and 4 give an average of 3.5.
        Screens.addRating(1, 3);
        Screens.addRating(1, 4);

        ListRatesActivity screen = loaded();

        assertEquals("2 ratings during the past 120 minutes", text(screen, R.id.city1_nr_ratings));
        // An average of 3.5 fills the first three cars, gives the fourth car_selected45 and leaves
        // the fifth plain.
        assertCars(screen, CITY1_CARS, R.drawable.car_selected1, R.drawable.car_selected2, R.drawable.car_selected3,
                R.drawable.car_selected45, R.drawable.car);
        assertEquals("0 ratings during the past 120 minutes", text(screen, R.id.city2_nr_ratings));
        assertCars(screen, CITY2_CARS, R.drawable.car, R.drawable.car, R.drawable.car, R.drawable.car, R.drawable.car);
        // With no stored views the counter stays empty.
        assertEquals("", text(screen, R.id.nr_views));
    }

    @Test
    public void anAverageJustOverThreeShowsTheSecondTenthOfTheFourthCar() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);
        // Ratings of 3, 3, 3, 3, 3 and 4 average 19 / 6 ≈ 3.17, just over three.
        for (int rating : new int[] {3, 3, 3, 3, 3, 4}) {
            Screens.addRating(2, rating);
        }

        assertCars(loaded(), CITY2_CARS, R.drawable.car_selected1, R.drawable.car_selected2, R.drawable.car_selected3,
                R.drawable.car_selected42, R.drawable.car);
    }

    @Test
    public void aStoredViewIsSpentOnAShorterPeriod() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Three stored views with a view timestamp of 0.
        prefs.edit().putInt("total_views", 3).putInt("view_timestamp", 0).commit();

        ListRatesActivity screen = loaded();

        // With that stored state the screen reports a 30-minute period, and no ratings were added.
        assertEquals("0 ratings during the past 30 minutes", text(screen, R.id.city1_nr_ratings));
        assertEquals("2", text(screen, R.id.nr_views));
        // One view is spent: 3 becomes 2, both on screen and in the preferences.
        assertEquals(2, prefs.getInt("total_views", -1));
    }

    @Test
    public void noServerIsAConnectionError() throws Exception {
        ListRatesActivity screen = Screens.openTab("list_rates", ListRatesActivity.class);
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_connection);
        Screens.waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After a failed load every car stays plain.
        assertCars(screen, CITY1_CARS, R.drawable.car, R.drawable.car, R.drawable.car, R.drawable.car, R.drawable.car);
    }
}
