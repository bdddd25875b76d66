package com.application.eljisir;

import java.util.ArrayList;

/**
 * Mutable static state shared by every screen. The tests reset the last-ratings lists before each
 * run.
 */
public class Constants {

    // the key shared with the server that signs each call
    public static String PRE_SHARED_KEY = "YOUR_PRE_SHARED_KEY";

    // seconds between the server's clock and the device's
    public static int TIMESTAMP_DIFFERENCE = 0;
    public static int SERVER_TIMESTAMP = 0;

    // seconds between two votes for one direction
    public static int CITY1_VOTE_INTERVAL = 30 * 60;
    /**
     * 30 * 60 = 1800 seconds, the same for both directions.
     */
    public static int CITY2_VOTE_INTERVAL = 30 * 60;

    // when the last vote for each direction was registered (epoch seconds)
    public static int CITY1_RATING_TIMESTAMP = 0;
    public static int CITY2_RATING_TIMESTAMP = 0;

    // the times of the last votes for each direction: Strings read back from the preferences,
    // Integers added by a vote
    public static ArrayList<Object> CITY1_LAST_RATINGS = new ArrayList<>();
    public static ArrayList<Object> CITY2_LAST_RATINGS = new ArrayList<>();
}
