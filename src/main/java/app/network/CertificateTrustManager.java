/*
 * Validates HTTPS server certificate chains. Each chain is checked first against a key store built
 * from a certificate bundled in the app's assets, then against the platform's default trusted
 * roots. checkServerTrusted screens the chain and the auth type and checks the leaf's validity
 * dates before it hands the chain to a trust manager from TrustManagerFactory. Every check
 * rebuilds the key store and the trust manager, so nothing is cached between calls. The platform's
 * default hostname verifier is exposed as a static field.
 */
package app.network;

import cz.dratemex.ihcmarf.common.Application;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertificateTrustManager implements X509TrustManager {

    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Reads the named asset as one X.509 certificate. The finally block closes the stream even
     * when parsing throws; a missing or malformed asset surfaces as IOException or
     * CertificateException.
     */
    public static X509Certificate loadCertificate(String certificate) throws IOException, CertificateException {
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        BufferedInputStream stream = new BufferedInputStream(Application.getInstance().getAssets().open(certificate));
        try {
            return (X509Certificate) certFactory.generateCertificate(stream);
        } finally {
            stream.close();
        }
    }

    private static KeyStore bundledKeyStore() throws CertificateException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null parameters creates an empty in-memory store. A KeyStore must be
            // loaded before setCertificateEntry, which otherwise throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("uploadServer", loadCertificate("uploadServer.crt"));
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            // Wrapping leaves CertificateException as the only checked exception, so the fallback
            // catch in checkServerTrusted also sees asset and key store failures.
            throw new CertificateException(e);
        }
    }

    private static X509TrustManager trustManagerFor(KeyStore keyStore) throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default trusted roots, which
            // is what the fallback call in checkServerTrusted relies on.
            factory.init(keyStore);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory returns no X509TrustManager at all.
        throw new CertificateException("No X509 trust manager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        if (chain == null || chain.length == 0)
            throw new IllegalArgumentException("Certificate is null or empty");

        if (authType == null || authType.length() == 0) {
            throw new IllegalArgumentException("Authtype is null or empty");
        }

        // Comparison ignores case, so an authType of "ecdhe_rsa" passes, while "DHE_RSA" is
        // rejected before any path validation.
        if (!(authType.equalsIgnoreCase("ECDHE_RSA")
                || authType.equalsIgnoreCase("ECDHE_ECDSA")
                || authType.equalsIgnoreCase("RSA")
                || authType.equalsIgnoreCase("ECDSA")))
            throw new CertificateException("Certificate is not trust");
        try {
            // Only chain[0], the leaf, has its validity period checked here. Any exception,
            // including expiry or not-yet-valid, is turned into a CertificateException.
            chain[0].checkValidity();
        } catch (Exception e) {
            throw new CertificateException("Certificate is not valid or trusted");
        }

        // the chain has to lead to the bundled upload server certificate or to a system trusted root
        try {
            trustManagerFor(bundledKeyStore()).checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Any failure against the bundled store, including a failure to build it, retries with
            // the default roots. If that check also fails, its CertificateException reaches the
            // caller.
            trustManagerFor(null).checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            // Re-reads the asset on every call, so each returned array holds a freshly parsed copy
            // of the bundled certificate.
            return new X509Certificate[]{loadCertificate("uploadServer.crt")};
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
