/*
 * Sends one HTTP request to url and returns the response body as a string. Callers set the public
 * fields first: withPost chooses a form-encoded POST of postData instead of a GET, so postData
 * must be filled before a POST. Each call builds its own client with 50-second timeouts, runs the
 * request through New Relic's HttpInstrumentation and shuts the client down afterwards. Any
 * failure, including a status that BasicResponseHandler rejects, is caught and printed, and the
 * method then returns an empty string.
 */
package com.application.eljisir.server;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ServerUtil {

    public String url;
    public List<NameValuePair> postData;
    public Boolean withPost = false;



    public ServerUtil(String url)
    {
        this.url = url;
    }

    public String ServerRequest()
    {
        // Stays empty unless a request completes, so callers get "" rather than null on failure.
        String response = "";
        HttpClient httpclient = null;

        try {
            BasicResponseHandler responseHandler = new BasicResponseHandler() {
                @Override
                public String handleResponse(HttpResponse response)
                        throws HttpResponseException, IOException {
                    String resp = super.handleResponse(response);
                    return new String(resp.getBytes(), "UTF-8");
                }
            };

                HttpParams params = new BasicHttpParams();
                // Turning off expect-continue makes a POST send its body at once instead of first
                // waiting for a 100 Continue reply.
                params.setBooleanParameter("http.protocol.expect-continue", false);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "utf-8");
                // Both limits are in milliseconds, so connecting and each wait for data may take
                // up to 50 seconds.
                HttpConnectionParams.setConnectionTimeout(params, 50000);
                HttpConnectionParams.setSoTimeout(params, 50000);

                httpclient = new DefaultHttpClient(params);

                if(withPost) {
                    HttpPost httppost = new HttpPost(this.url);
                    httppost.setEntity(new UrlEncodedFormEntity(this.postData, "UTF-8"));

                    // New Relic's HttpInstrumentation runs the request through the client
                    // and returns the handler's result, so the call can be monitored.
                    response = HttpInstrumentation.execute(httpclient, httppost ,  responseHandler);

                }
                else {
                    HttpGet httpget = new HttpGet(this.url);
                    response = HttpInstrumentation.execute(httpclient, httpget ,  responseHandler);

                }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();

        }
        finally
        {
            // each call has its own client, so its connections are closed here
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }

        return response;
    }
}
