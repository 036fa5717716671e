/*
 * Wraps an okhttp CertificatePinner so that pins can be checked on a plain HttpsURLConnection: the
 * peer chain is read from the connection and passed to okhttp's check together with the URL's
 * host.
 */
package util.ddl.transport;

import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Checks the server certificates of a connected HTTPS connection against pinned public keys.
 */
public class CertificatePinner {

    private final okhttp3.CertificatePinner pinner;

    /**
     * @param pinner the pins by host name, in okhttp's form ("sha256/...")
     */
    public CertificatePinner(okhttp3.CertificatePinner pinner) {
        this.pinner = pinner;
    }

    /**
     * Call after connect(): the certificates exist only once the TLS handshake has finished.
     *
     * @throws SSLPeerUnverifiedException when no pinned key matches
     */
    public void verify(HttpsURLConnection connection) throws SSLPeerUnverifiedException {
        // HttpsURLConnection throws IllegalStateException here if the connection is not yet
        // established, which is why verify must run after connect().
        Certificate[] certificates = connection.getServerCertificates();
        // Pins are looked up by the URL's host name. okhttp's check passes when the host has no
        // pins, and throws SSLPeerUnverifiedException when pins exist but no certificate key
        // matches.
        pinner.check(connection.getURL().getHost(), Arrays.asList(certificates));
    }
}
