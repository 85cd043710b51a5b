/*
 * Wraps one Apache DefaultHttpClient for plain GET requests. The constructor can register a
 * username and password for every host, fetch applies 4-second timeouts and returns the response
 * body as a stream, and close shuts the client's connection manager down. Because the returned
 * stream reads from a live connection, callers finish reading it before calling close.
 */
package app.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetcher {

    public DefaultHttpClient client;

    public HttpFetcher(String username, String password){
        client = new DefaultHttpClient();
        // Credentials are set only when both values are non-null; AuthScope(null, -1) matches any
        // host and any port.
        if (username != null && password != null)
            client.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(username, password));
    }

    public InputStream fetch(String url){
        HttpParams httpParameters = client.getParams();
        // Both timeouts are in milliseconds and are written into the client's own params, so each
        // call also sets them for every later request on this client.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
        HttpConnectionParams.setSoTimeout(httpParameters, 4000);

        HttpResponse response = null;
        try {
            HttpGet httpGet = new HttpGet(URI.create(url));
            response = client.execute(httpGet);
            // Null comes back when the response has no entity, when URI.create rejects the string
            // with IllegalArgumentException, or when the request fails with a protocol or I/O
            // error.
            if (response.getEntity() != null)
                return response.getEntity().getContent();
        } catch (ClientProtocolException e) {} catch (IOException e) {} catch (IllegalArgumentException e) {}
        return null;
    }

    public void close(){
        if (client != null && client.getConnectionManager() != null)
            client.getConnectionManager().shutdown();
    }
}
