package com.avast.business.web.configuration.settings;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * This class is reading SSL related configurations, properties prefixed with "server.ssl"
 * <p>
 * Protocol version is defined by property "server.ssl.protocol", default is TLSv1.2
 * <p>
 * Cypher suites are defined by property "server.ssl.cipher", default is "HIGH:MEDIUM:!SEED:!IDEA:!RC4:!MD5:!DH:!eNULL:!aNULL"
 */
@Named
@ConfigurationProperties(prefix = "server.ssl")
public class SslParameters {

    /**
     * Default value without SEED, IDEA, RC4, MD5, DH and null ciphers
     */
    private final static String[] DEFAULT_CIPHERS = {"HIGH:MEDIUM:!SEED:!IDEA:!RC4:!MD5:!DH:!eNULL:!aNULL"};

    private final static String DEFAULT_PROTOCOLS = "TLSv1.2";

    private String protocol = DEFAULT_PROTOCOLS;
    /**
     * The default is a single array entry holding one colon-separated suite list, not one entry
     * per suite.
     */
    private String[] cipher = DEFAULT_CIPHERS;

    public String getProtocol() {
        return protocol;
    }

    /**
     * Returns the stored array itself, so changes made by a caller affect this object.
     */
    public String[] getCiphers() {
        return cipher;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setCipher(String[] cipher) {
        this.cipher = cipher;
    }
}
