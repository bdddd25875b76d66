/*
 * Builds the app's tabbed main screen. Each of its four tabs hosts one screen, started as an
 * activity from an explicit intent. Tabs appear in the order they are added, and the tests look
 * them up by their tags.
 */
package com.application.eljisir;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class MainActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TabHost tabHost = getTabHost();
        addTab(tabHost, "input", "Rate", R.drawable.ic_tab_input, InputActivity.class);
        addTab(tabHost, "list_rates", "Ratings", R.drawable.ic_tab_list_rates, ListRatesActivity.class);
        addTab(tabHost, "trends", "Trends", R.drawable.ic_tab_trends, TrendsActivity.class);
        addTab(tabHost, "chat", "Chat", R.drawable.ic_tab_chat, ChatActivity.class);
    }

    /**
     * Pairs the tag with a label-and-icon indicator and with an intent for the screen's class as
     * the tab content.
     */
    private void addTab(TabHost tabHost, String tag, String word, int icon, Class<?> screen) {
        tabHost.addTab(tabHost.newTabSpec(tag)
                .setIndicator(word, getResources().getDrawable(icon))
                .setContent(new Intent(this, screen)));
    }

    /**
     * The start and stop calls keep ApplicationStateMonitor told of this activity, as the other
     * screens do.
     */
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
