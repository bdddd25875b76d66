/*
 * Shows a splash screen for about two seconds, swapping to a second image after one second, then
 * opens MainActivity. A background thread counts elapsed time in 100 ms steps and posts message 1
 * to a Handler on the main thread, where view changes must happen. A touch clears _active to end
 * the wait early, and New Relic monitoring is started on create and told of each start and stop.
 */
package com.application.eljisir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class SplashActivity extends Activity {
    ImageView splash2;
    Handler splashHandler;
    /**
     * Volatile so the counting thread sees the write made by onTouchEvent on the main thread.
     */
    protected volatile boolean _active = true;
    /**
     * Total wait in milliseconds; at 100 ms per step the loop runs up to 20 times.
     */
    protected int _splashTime = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(getApplication());
        setContentView(R.layout.splash);
        // Created on the main thread, so handleMessage runs there and may touch views.
        this.splashHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // halfway through the splash: switch to the second image
                        ((LinearLayout) SplashActivity.this.findViewById(R.id.title_img)).setBackgroundResource(R.drawable.splash2);
                        return;
                    default:
                        return;
                }
            }
        };
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                int waited = 0;
                try {
                    while (SplashActivity.this._active && waited < SplashActivity.this._splashTime) {
                        sleep(100L);
                        if (SplashActivity.this._active) {
                            waited += 100;
                        }
                        // Exactly 1000 is reached only after the tenth step, so message 1 is sent
                        // at most once; this depends on the step size dividing 1000.
                        if (waited == 1000) {
                            SplashActivity.this.splashHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (InterruptedException e) {
                    // The finally block still runs after this return, so an interrupt also opens
                    // MainActivity.
                    return;
                } finally {
                    // A splash that the user already closed (back) opens nothing.
                    if (!SplashActivity.this.isFinishing()) {
                        SplashActivity.this.finish();
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SplashActivity.this.startActivity(intent);
                    }
                }
            }
        };
        splashTread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a touch ends the splash early
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this._active = false;
        }
        // Every touch event is consumed, not only ACTION_DOWN.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
