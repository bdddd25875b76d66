/*
 * Robolectric tests for the trends screen. They check that each direction's seven day images match
 * the charts ServerStandIn serves, and that switching direction swaps the toggle images. They also
 * check that the direction already shown is not loaded again, which day labels are visible, and
 * the toasts for a refused signature and for a missing server. Native graphics lets the bitmaps be
 * compared pixel by pixel.
 */
package com.application.eljisir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrendsActivityTest {

    /**
     * Day image ids from day 1 to day 7.
     */
    private static final int[] DAYS = {R.id.imgday1, R.id.imgday2, R.id.imgday3, R.id.imgday4, R.id.imgday5, R.id.imgday6, R.id.imgday7};

    private ServerStandIn server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The stand-in's seven chart images of a direction, decoded. */
    private static Bitmap[] charts(int toCity) throws Exception {
        // Index day - 1 holds that day's chart.
        Bitmap[] charts = new Bitmap[7];
        for (int day = 1; day <= 7; day++) {
            try (InputStream png = new URL("http://app-server.example/charts/" + toCity + "/" + day + ".png").openStream()) {
                charts[day - 1] = BitmapFactory.decodeStream(png);
            }
        }
        return charts;
    }

    private static Bitmap bitmap(Drawable drawable) {
        // Null for any drawable that is not a bitmap, so an image still loading does not match.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static boolean shows(TrendsActivity screen, Bitmap[] charts) {
        for (int i = 0; i < DAYS.length; i++) {
            Bitmap shown = bitmap(((ImageView) screen.findViewById(DAYS[i])).getDrawable());
            // Any day not yet matching returns false, and waitFor keeps polling.
            if (shown == null || !shown.sameAs(charts[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameImage(Drawable drawable, int resource) {
        // Compares pixels against the bitmap of the drawable resource.
        return bitmap(drawable).sameAs(bitmap(RuntimeEnvironment.getApplication().getDrawable(resource)));
    }

    @Test
    public void showsEachDirectionsDayCharts() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);
        // A rating of 5 towards Bahrain makes the two directions' charts differ. The assert below
        // needs that, so the switch check cannot pass without new charts.
        Screens.addRating(1, 5);
        Bitmap[] bahrain = charts(1);
        Bitmap[] saudi = charts(2);
        boolean differ = false;
        for (int i = 0; i < 7; i++) {
            // Accumulates whether any day differs.
            differ |= !bahrain[i].sameAs(saudi[i]);
        }
        assertTrue(differ);

        TrendsActivity screen = Screens.openTab("trends", TrendsActivity.class);
        Screens.waitFor("the Bahrain charts", () -> shows(screen, bahrain));

        screen.findViewById(R.id.toSaudi).performClick();
        // The toggle images change straight after the click, before the charts arrive.
        assertTrue(sameImage(((ImageView) screen.findViewById(R.id.toSaudi)).getDrawable(), R.drawable.saudi_on));
        assertTrue(sameImage(((ImageView) screen.findViewById(R.id.toBahrain)).getDrawable(), R.drawable.bahrain_off));
        Screens.waitFor("the Saudi charts", () -> shows(screen, saudi));
    }

    @Test
    public void theDirectionShownIsNotLoadedAgainAndLabelsFitTheSdk() throws Exception {
        server = Screens.startServer(ServerStandIn.DEFAULT_KEY);
        Bitmap[] bahrain = charts(1);
        TrendsActivity screen = Screens.openTab("trends", TrendsActivity.class);
        Screens.waitFor("the Bahrain charts", () -> shows(screen, bahrain));
        // Remembers the loading dialog so the test can see whether a new one opens.
        Object loading = ShadowDialog.getLatestDialog();

        screen.findViewById(R.id.toBahrain).performClick();

        // The same dialog instance means the click started no new load.
        assertSame(loading, ShadowDialog.getLatestDialog());
        // Under the SDK the test runs on, txtday11 and txtday77 are shown in place of txtday1 and
        // txtday7.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtday1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtday11).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtday7).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtday77).getVisibility());
    }

    @Test
    public void aRefusedSignatureIsAnInvalidResponse() throws Exception {
        server = Screens.startServer("ANOTHER_KEY");
        Screens.openTab("trends", TrendsActivity.class);
        // This message is matched as literal text rather than as a string resource.
        Screens.waitFor("the error", () -> "Invalid response from server...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noServerIsAConnectionError() throws Exception {
        // No server is started, so loading fails.
        Screens.openTab("trends", TrendsActivity.class);
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_connection);
        Screens.waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
