/*
 * Offers a HostnameVerifier that forwards every check to the default HttpsURLConnection verifier.
 */
package com.cynezo.ssyxmap.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier {

    /**
     * Captured once at class load, so a later change to the default verifier does not reach
     * PLATFORM_DEFAULT.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static final HostnameVerifier PLATFORM_DEFAULT = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return PLATFORM_VERIFIER.verify(s, sslSession);
        }
    };

}
