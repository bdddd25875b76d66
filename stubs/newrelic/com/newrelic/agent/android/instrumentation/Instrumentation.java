/*
 * Stand-in for the New Relic agent's Instrumentation class, which no served agent build holds.
 * Only the two members the app calls are here; each hands on to the served agent's
 * HttpInstrumentation, which records the call and runs it for real.
 */
package com.newrelic.agent.android.instrumentation;

import java.io.IOException;
import java.net.URLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

public final class Instrumentation {

    private Instrumentation() {
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> handler)
            throws IOException {
        return HttpInstrumentation.execute(client, request, handler);
    }

    public static URLConnection openConnection(URLConnection connection) {
        return HttpInstrumentation.openConnection(connection);
    }
}
