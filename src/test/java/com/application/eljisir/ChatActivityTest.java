/*
 * Robolectric tests for the chat tab. One posts two messages to ServerStandIn, opens the tab and
 * checks each row's text and background. The other runs with no server and waits for the
 * connection error toast.
 */
package com.application.eljisir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ServerStandIn server;

    /**
     * Stopping the server after each test frees the port for the next test.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheServersMessages() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);
        // The server stamps each message when it is posted. Formatting the time before and after
        // the posts allows for the minute changing in between.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy H:mm");
        String before = format.format(new Date());
        Screens.post("chat/addMessage", "username", "Ali", "message", "Queue at the bridge");
        Screens.post("chat/addMessage", "username", "Sara", "message", "Moving now");
        String after = format.format(new Date());

        ChatActivity chat = Screens.openTab("chat", ChatActivity.class);
        ListView list = chat.findViewById(R.id.chat_list);
        // Loading runs on a background thread and sets the adapter only on success, so the test
        // polls for it.
        Screens.waitFor("the messages", () -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        String[][] expected = {{"Ali", "Queue at the bridge"}, {"Sara", "Moving now"}};
        // Rows are expected to alternate between these two backgrounds by position.
        int[] colours = {Color.parseColor("#c7c9ca"), Color.parseColor("#ededef")};
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter inflate a fresh row.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.username));
            assertEquals(expected[i][1], text(row, R.id.message));
            assertTrue(Arrays.asList(before, after).contains(text(row, R.id.datetime)));
            assertEquals(colours[i], ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void noServerIsAConnectionError() throws Exception {
        // No server is started, so the request fails.
        Screens.openTab("chat", ChatActivity.class);
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_connection);
        Screens.waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
