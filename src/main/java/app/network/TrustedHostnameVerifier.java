/*
 * Accepts a TLS host only when its name exactly equals one of two fixed names, compared
 * case-sensitively. The negotiated cipher suite is logged on every call.
 */
package app.network;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Overovatel spravnosti domeny serveru **/
public class TrustedHostnameVerifier implements HostnameVerifier {
    public final CloudRpcClient api;
    public TrustedHostnameVerifier(CloudRpcClient api) { this.api = api; }
    @Override
    public boolean verify(String hostname, SSLSession session) {
        Log.e("CipherUsed", session.getCipherSuite());
        return hostname.compareTo("service.example")==0 || hostname.compareTo("storage.example")==0;
    }
}
