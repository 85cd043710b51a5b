/*
 * Accepts a TLS peer hostname only when it equals one fixed address string exactly; the session is
 * not examined.
 */
package app.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class IpHostnameVerifier implements HostnameVerifier {
    public final JsonRpcClient client;

    public IpHostnameVerifier(JsonRpcClient client) {
        this.client = client;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hostname.compareTo("203.0.113.10") == 0;
    }
}
