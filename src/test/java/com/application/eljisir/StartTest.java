/*
 * Robolectric tests for app start-up. They check that the splash hands on to MainActivity after at
 * least 1500 ms, swapping its background on the way, and that a touch hands on sooner. They also
 * check that back leaves the splash finishing with nothing started, and that each tag of
 * MainActivity carries its screen.
 */
package com.application.eljisir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Intent handedOn(SplashActivity splash) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Polls until the splash has started its next activity.
        Screens.waitFor("the splash to hand on", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void splashHandsOnToMainActivityAfterItsTime() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        long start = System.currentTimeMillis();
        // Nothing is started straight after setup.
        assertNull(shadowOf(splash).getNextStartedActivity());
        View title = splash.findViewById(R.id.title_img);
        assertEquals(R.drawable.splash, shadowOf(title.getBackground()).getCreatedFromResId());

        Intent next = handedOn(splash);

        // The hand-on took at least 1500 ms.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(R.drawable.splash2, shadowOf(title.getBackground()).getCreatedFromResId());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands on.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTouchEndsTheSplashEarly() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        long start = System.currentTimeMillis();

        // A single ACTION_DOWN at (0, 0) is enough.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        assertEquals(MainActivity.class.getName(), handedOn(splash).getComponent().getClassName());
        // The touch ended the wait before the 1500 ms mark.
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    @Test
    public void backOnTheSplashOpensNothingLater() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();

        splash.onBackPressed();
        // Waits 2.5 s, beyond the 1500 ms the hand-on otherwise takes, then runs the main looper's
        // pending work.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainActivityTabsCarryTheScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.getTabHost();
        String[] tags = {"input", "list_rates", "trends", "chat"};
        // Screens are listed in the same order as their tags.
        Class<?>[] screens = {InputActivity.class, ListRatesActivity.class, TrendsActivity.class, ChatActivity.class};
        for (int i = 0; i < tags.length; i++) {
            Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tags[i])).getContentAsIntent();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }
}
