/*
 * Accepts a TLS hostname only when it equals service.example exactly, and logs the negotiated
 * cipher suite on each check.
 */
package app.network;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Overovatel spravnosti domeny serveru **/
public class RootCaHostnameVerifier implements HostnameVerifier {
    public final CloudRpcClient api;
    public RootCaHostnameVerifier(CloudRpcClient api) { this.api = api; }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        Log.e("CipherUsed", session.getCipherSuite());
        // compareTo is case-sensitive, so a name with different letter case is rejected.
        return hostname.compareTo("service.example")==0;
    }
}
