/*
 * Seeds ServerStandIn with three ratings and two chat messages, then starts the splash from the
 * launcher intent and captures it before and after it hands on. MainActivity is then built from
 * the intent the splash started. Each tab's screen is built from that tab's own content intent,
 * and each is captured once no progress dialog is showing. show draws the window's decor view into
 * a bitmap, writes it as a PNG and prints the visible texts depth-first. The server is stopped in
 * a finally block.
 */
package com.application.eljisir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerStandIn;

/**
 * The start: runs the app as a person opens it, against the server stand-in, and shows each screen
 * as a PNG under target/screens/ with its visible texts. Left out of the test run; run it with
 * mvn -B test -Dtest=LauncherTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void start() throws Exception {
        ServerStandIn server = Screens.startServer(ServerStandIn.DEFAULT_KEY);
        try {
            // what other people have sent, so that the screens show live data
            Screens.addRating(1, 3);
            Screens.addRating(1, 4);
            Screens.addRating(2, 2);
            Screens.post("chat/addMessage", "username", "Ali", "message", "Long queue at the Saudi side");
            Screens.post("chat/addMessage", "username", "Sara", "message", "Moving well towards Bahrain");

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup runs the create, start and resume steps.
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            show("splash", splash);
            Intent[] next = new Intent[1];
            // A one-slot array lets the lambda keep the intent it found.
            Screens.waitFor("the splash to hand on", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            // The second capture shows the splash after its background has changed.
            show("splash2", splash);

            MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            show("main", main);
            TabHost tabHost = main.getTabHost();
            for (String tag : new String[] {"input", "list_rates", "trends", "chat"}) {
                // The intent the tab itself would launch.
                Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // A load counts as done once the latest dialog is gone or dismissed.
                Screens.waitFor("the loads of " + tag, () -> {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog == null || !dialog.isShowing();
                });
                show(tag, screen);
            }
        } finally {
            // Always frees the port, even when a step fails.
            server.stop();
        }
    }

    private static void show(String name, Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes this drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // Only shown TextViews with text are printed. Buttons are TextViews too, so their labels
        // print as well.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
