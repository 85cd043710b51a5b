/*
 * Accepts a TLS peer only when the requested hostname is exactly "homeserver.example" and Apache
 * HttpClient's DefaultHostnameVerifier also accepts that name for the session's certificate, so
 * both checks must pass.
 */
package app.network;

import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class CloudHostnameVerifier implements HostnameVerifier {

    public final CloudRPCProtocol protocol;

    public CloudHostnameVerifier(CloudRPCProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hostname.compareTo("homeserver.example") == 0
                && new DefaultHostnameVerifier().verify(hostname, session);
    }
}
