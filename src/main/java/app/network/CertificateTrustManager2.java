/*
 * X509 trust manager for server certificates that adds its own checks before deferring to the
 * platform's default trust manager. checkServerTrusted first rejects missing input and then
 * accepts only four key exchange types. Next it checks the leaf certificate's validity dates.
 * Finally it requires the chain to pass the system trust store check.
 */
package app.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Overovatel spravnosti TLS certifikatu **/
public class CertificateTrustManager2 implements X509TrustManager {
    public final CloudRpcClient api;
    public CertificateTrustManager2(CloudRpcClient api) { this.api = api; }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {}

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Empty or null input raises IllegalArgumentException, not CertificateException.
        if (chain == null || chain.length == 0) throw new IllegalArgumentException("Certificate is null or empty");
        if (authType == null || authType.length() == 0) throw new IllegalArgumentException("Authtype is null or empty");

        // authType is compared case-insensitively. Any other value, for example DHE_RSA, ends in
        // the CertificateException in the else branch.
        if (
                (
                        authType.equalsIgnoreCase("ECDHE_RSA")
                                || authType.equalsIgnoreCase("ECDHE_ECDSA")
                                || authType.equalsIgnoreCase("RSA")
                                || authType.equalsIgnoreCase("ECDSA")
                )) {
            try {
                // Only chain[0], the server's own certificate, is date-checked here. An expired or
                // not-yet-valid certificate becomes a CertificateException with a generic message.
                chain[0].checkValidity();
            }catch (Exception e){
                throw new CertificateException("Certificate is not valid or trusted");
            }
            // the chain must also lead to a CA trusted by the system
            defaultTrustManager().checkServerTrusted(chain, authType);
        } else {
            throw new CertificateException("Certificate is not trust");
        }
    }

    /**
     * Builds a new TrustManagerFactory on each call, and a null KeyStore makes it load the system
     * CA store. The first X509TrustManager it yields is used. Factory failures are wrapped as
     * CertificateException, so callers see a single exception type.
     */
    private X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system trust manager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
