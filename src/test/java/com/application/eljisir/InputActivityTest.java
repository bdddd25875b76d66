/*
 * Robolectric tests for the rating screen. They cover a vote being registered and shared, the vote
 * limits kept in shared preferences and in Constants, a signature the server refuses, a missing
 * server, and sharing through web links when no share app resolves. Each test opens the input tab
 * afresh, and tests that need a server start ServerStandIn and stop it afterwards.
 */
package com.application.eljisir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    private ServerStandIn server;

    /**
     * The Constants lists are static and outlive a test, so votes from one test would otherwise
     * block the next.
     */
    @Before
    public void resetVoteState() {
        Constants.CITY1_LAST_RATINGS = new ArrayList<>();
        Constants.CITY2_LAST_RATINGS = new ArrayList<>();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int now() {
        // Epoch seconds, the unit of the stored vote timestamps.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void toasted(int id) throws InterruptedException {
        // The toast appears only after the background call returns, so the test waits for it.
        Screens.waitFor("the toast " + text(id), () -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Three cars to Bahrain, then rate, as a person taps them. */
    private static InputActivity rateBahrainThree() {
        InputActivity input = Screens.openTab("input", InputActivity.class);
        // Car 3 of direction 1 picks rating 3 towards Bahrain, as the share text and ratingsOf(1)
        // confirm.
        input.findViewById(R.id.city1_car3).performClick();
        input.findViewById(R.id.enter_rating).performClick();
        return input;
    }

    @Test
    public void aRatingIsSentAndSharedOnTwitter() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);

        InputActivity input = rateBahrainThree();
        toasted(R.string.vote_registered);

        // ratingsOf returns {count, average}. One vote of 3 gives {1, 3}, and direction 2 stays at
        // 0.
        assertEquals(1, Screens.ratingsOf(1)[0], 0);
        assertEquals(3, Screens.ratingsOf(1)[1], 0);
        assertEquals(0, Screens.ratingsOf(2)[0], 0);
        assertTrue(input.findViewById(R.id.share_twitter).isEnabled());
        assertTrue(input.findViewById(R.id.share_facebook).isEnabled());
        // The stored vote time must be within 5 seconds of now.
        assertTrue(Math.abs(now() - prefs().getInt("city1_rating_timestamp", 0)) < 5);

        input.findViewById(R.id.share_twitter).performClick();
        Intent share = shadowOf(input).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Without activity checks Robolectric resolves nothing, so the explicit app intent is
        // recorded as it is.
        assertEquals("com.twitter.android", share.getComponent().getPackageName());
        assertEquals("I rated causeway traffic to Bahrain 3 on " + text(R.string.app_name),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void votesAreLimited() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);

        // a second vote for a direction within its interval
        prefs().edit().putInt("city1_rating_timestamp", now() - 60).commit();
        // A vote 60 seconds ago falls inside the 30-minute interval, so this one is refused.
        rateBahrainThree();
        assertEquals(text(R.string.already_vote), ShadowToast.getTextOfLatestToast());

        // four votes within 24 hours for a direction
        ShadowToast.reset();
        int t = now() - 3 * 3600;
        // With t = now - 10800, the four stored times are now-3h, now-2h, now-1h and now-30m, all
        // '|'-separated and all within 24 hours.
        prefs().edit().putString("city2_last_ratings", t + "|" + (t + 3600) + "|" + (t + 7200) + "|" + (t + 9000)).commit();
        InputActivity input = Screens.openTab("input", InputActivity.class);
        input.findViewById(R.id.city2_car2).performClick();
        input.findViewById(R.id.enter_rating).performClick();
        assertEquals(text(R.string.already_vote), ShadowToast.getTextOfLatestToast());
        // Neither refused vote reached the server.
        assertEquals(0, Screens.ratingsOf(1)[0] + Screens.ratingsOf(2)[0], 0);

        // both directions blocked when the screen opens
        assertFalse(Screens.openTab("input", InputActivity.class).findViewById(R.id.enter_rating).isEnabled());

        // rate with no car chosen
        prefs().edit().clear().commit();
        // Calling the @Before method again clears the lists, which still hold the Strings read
        // from the preferences.
        resetVoteState();
        ShadowToast.reset();
        input = Screens.openTab("input", InputActivity.class);
        assertTrue(input.findViewById(R.id.enter_rating).isEnabled());
        input.findViewById(R.id.enter_rating).performClick();
        // With no car chosen, the click opens no dialog and shows no toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedSignatureIsAVoteError() throws Exception {
        // The server checks signatures with a different key, so every call made with
        // PRE_SHARED_KEY is refused.
        server = Screens.startServer("ANOTHER_KEY");
        rateBahrainThree();
        toasted(R.string.vote_error);
        // A refused vote stores nothing in the preferences.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void noServerIsAConnectionError() throws Exception {
        // No server is started, so the vote fails to connect.
        rateBahrainThree();
        toasted(R.string.error_connection);
    }

    @Test
    public void sharingFallsBackToTheWebWhereTheAppIsMissing() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which is what drives the app onto its web links.
        shadowOf(app).checkActivities(true);
        // A browser activity that handles https VIEW intents, so the web share links resolve.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        InputActivity input = rateBahrainThree();
        toasted(R.string.vote_registered);

        input.findViewById(R.id.share_twitter).performClick();
        Intent twitter = shadowOf(input).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        // The share text travels in the text query parameter of the tweet link.
        assertTrue(twitter.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        assertTrue(twitter.getData().getQueryParameter("text").startsWith("I rated causeway traffic to Bahrain 3 on "));

        input.findViewById(R.id.share_facebook).performClick();
        Intent facebook = shadowOf(input).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("https://m.facebook.com/sharer.php?"));
        // For the web link the share text goes in the t parameter.
        assertTrue(facebook.getData().getQueryParameter("t").startsWith("I rated causeway traffic to Bahrain 3 on "));
    }
}
