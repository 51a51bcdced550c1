/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.cassandra.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL contexts for the Cassandra connection, with plain JSSE.
 */
public final class SSLSupport {

    private SSLSupport() {
    }

    /**
     * @return the JVM's default SSL context
     */
    public static SSLContext sslContext() {
        try {
            return SSLContext.getDefault();
        } catch (Exception e) {
            throw new IllegalStateException("No default SSL context", e);
        }
    }

    /**
     * @return an SSL context trusting the certificates of the given trust store
     */
    public static SSLContext sslContext(String trustStorePath, String trustStorePassword) {
        try (InputStream in = new FileInputStream(trustStorePath)) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(in, trustStorePassword == null ? null : trustStorePassword.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, factory.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the trust store [" + trustStorePath + "]", e);
        }
    }
}
