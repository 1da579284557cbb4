/*
 * Builds two TLS contexts when constructed and lets code extending this class attach one of them
 * to an HTTPS connection. Each context trusts only the certificates loaded from its raw resource,
 * api_console or api_cloud. The constructor runs both init methods, then creates the preferences
 * singleton and calls Density.init with the same context. Either context field stays null when its
 * init is skipped or throws. applySslContext handles a null context by installing the platform
 * default socket factory, so callers can pass the field without checking it.
 */
package app.analytics2;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pro.userx.Density;
import pro.userx.R;

public class BaseSecureTask {

    private static final String LOG_TAG = "BaseTask";

    protected final Context context;
    /**
     * Null until initCloudSsl succeeds, and stays null after the fixed cutoff time or on any load
     * error; the same holds for consoleSslContext with initConsoleSsl.
     */
    protected SSLContext cloudSslContext;
    protected SSLContext consoleSslContext;


    public BaseSecureTask(Context context) {
        this.context = context;
        initConsoleSsl();
        initCloudSsl();
        // Called only for its side effect of creating the preferences singleton; the returned
        // instance is discarded.
        UserXPreferences.getInstance(context);
        Density.init(context);
    }

    /**
     * Once Clock.currentTimeMillis() is past the fixed cutoff the method returns before loading
     * anything, so cloudSslContext stays null and applySslContext falls back to the default socket
     * factory.
     */
    private void initCloudSsl() {
        // Create an SSLContext that uses our TrustManager
        if (Clock.currentTimeMillis() > 1639180800000L)
            return;
        
        InputStream caInput = null;
        try {
            // Load CAs from an InputStream
            caInput = context.getResources().openRawResource(R.raw.api_cloud);

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A null password loads the keystore without an integrity check; a parse failure jumps
            // to the catch and leaves the context null.
            keyStore.load(caInput, null);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            cloudSslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom mean no client certificate and the
            // provider's default randomness; only the trust managers come from the keystore.
            cloudSslContext.init(null, tmf.getTrustManagers(), null);

        } catch (Exception e) {
            // Any failure is logged and swallowed, so the constructor never fails because of a bad
            // resource.
            Logger2.errorRaw(LOG_TAG, "Unable to init api_cloud ssl", e);
        } finally {
            // Closed in finally so the raw resource stream is released on both success and
            // failure.
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Same steps as initCloudSsl but for the console resource. The two contexts are independent,
     * so one can be set while the other is null.
     */
    private void initConsoleSsl() {
        // Create an SSLContext that uses our TrustManager
        if (Clock.currentTimeMillis() > 1639180800000L)
            return;

        InputStream caInput = null;
        try {
            // Load CAs from an InputStream
            caInput = context.getResources().openRawResource(R.raw.api_console);

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(caInput, null);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            consoleSslContext = SSLContext.getInstance("TLS");
            consoleSslContext.init(null, tmf.getTrustManagers(), null);

        } catch (Exception e) {
            Logger2.errorRaw(LOG_TAG, "Unable to init api_console ssl", e);
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Only HttpsURLConnection instances get a socket factory; a plain HttpURLConnection is left as
     * is and only logged. For example, an https connection with a null context gets
     * HttpsURLConnection.getDefaultSSLSocketFactory(), which uses the system trust store.
     */
    protected void applySslContext(HttpURLConnection urlConnection, SSLContext sslContext) {
        SSLSocketFactory sslSocketFactory = null;
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection hac = (HttpsURLConnection) urlConnection;
            if (sslContext == null) {
                Logger2.warn(LOG_TAG, "SSLContext is null! Using default SSL socket factory!");
                sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            } else {
                Logger2.warn(LOG_TAG, "Initialized secured SSL socket factory");
                sslSocketFactory = sslContext.getSocketFactory();
            }
            hac.setSSLSocketFactory(sslSocketFactory);
        } else {
            Logger2.warn(LOG_TAG, "Using http connection!");
        }
    }
}
