/*
 * Builds Tomcat NIO HTTP/1.1 connectors from EndpointSettings and can apply the shared tuning to
 * an existing connector. newInstance sets the port and an optional bind address, configures either
 * HTTPS with a keystore or the plain http scheme, and then calls customize. customize applies the
 * maximum POST size, the keep-alive timeout and an optional executor. For secure connectors only,
 * it also applies the enabled TLS protocols and ciphers from the injected SslParameters. The
 * secure flag set in the HTTPS step is what makes customize apply those SSL parameters, so the
 * steps must stay in this order.
 */
package com.avast.business.web.configuration.tomcat;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.web.configuration.settings.EndpointSettings;
import com.avast.business.web.configuration.settings.SslParameters;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.AbstractProtocol;
import org.apache.coyote.http11.Http11NioProtocol;
import org.springframework.util.StringUtils;

@Named
public class ConnectorFactory {
    private final SslParameters sslParameters;

    @Inject
    public ConnectorFactory(SslParameters sslParameters) {
        this.sslParameters = sslParameters;
    }

    public Connector newInstance(EndpointSettings endpointSettings) {
        // We need to pass the protocol to create the Connector.
        Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
        connector.setPort(endpointSettings.getPort());
        setupBindingAddress(connector, endpointSettings);
        if (endpointSettings.hasSsl()) {
            connector = setupHttpsConnector(connector, endpointSettings.getSsl());
        } else {
            connector = setupHttpConnector(connector);
        }
        customize(connector, endpointSettings);
        return connector;
    }

    /**
     * Public so it can be applied to a connector built elsewhere; a secure connector whose handler
     * is not Http11NioProtocol then fails with IllegalStateException.
     */
    public void customize(Connector connector, EndpointSettings endpointSettings) {
        setupPostSize(connector, endpointSettings);
        setupKeepAlive(connector, endpointSettings);
        setupExecutor(connector, endpointSettings);
        setupSslParameters(connector);
    }

    private void setupBindingAddress(Connector connector, EndpointSettings endpointSettings) {
        // A null, empty or blank host sets no address, leaving the protocol's default binding.
        if (StringUtils.hasText(endpointSettings.getHost())) {
            ((AbstractProtocol<?>) connector.getProtocolHandler()).setAddress(getInetAddress(endpointSettings));
        }
    }

    private void setupPostSize(Connector connector, EndpointSettings endpointSettings) {
        // An absent size leaves Tomcat's default POST limit unchanged.
        endpointSettings.getMaxPayloadSizeBytes()
                .ifPresent(connector::setMaxPostSize);
    }

    private void setupKeepAlive(Connector connector, EndpointSettings endpointSettings) {
        ((AbstractProtocol<?>) connector.getProtocolHandler()).setKeepAliveTimeout(getKeepAliveMillis(endpointSettings));
    }

    private void setupSslParameters(Connector connector) {
        // Plain http connectors keep Tomcat's TLS defaults, since protocols and ciphers only
        // matter once SSL is enabled.
        if (!connector.getSecure()) {
            return;
        }

        if (!(connector.getProtocolHandler() instanceof Http11NioProtocol)) {
            throw new IllegalStateException(
                    String.format("Unsupported ProtocolHandler. [%s]", connector.getProtocolHandler().getClass()));
        }

        Http11NioProtocol protocolHandler = (Http11NioProtocol) connector.getProtocolHandler();

        // Null protocols or ciphers leave the handler's defaults; ciphers are joined with commas,
        // so {"A","B"} becomes "A,B".
        if (sslParameters.getProtocol() != null) {
            connector.setAttribute("sslEnabledProtocols", sslParameters.getProtocol());
        }

        if (sslParameters.getCiphers() != null) {
            protocolHandler.setCiphers(StringUtils.arrayToCommaDelimitedString(sslParameters.getCiphers()));
        }

    }

    private Connector setupHttpsConnector(Connector connector, EndpointSettings.SslSettings ssl) {
        if (!(connector.getProtocolHandler() instanceof Http11NioProtocol)) {
            throw new IllegalStateException(
                    String.format("Unsupported ProtocolHandler. [%s]", connector.getProtocolHandler().getClass()));
        }

        connector.setScheme("https");
        connector.setSecure(true);
        Http11NioProtocol protocolHandler = (Http11NioProtocol) connector.getProtocolHandler();
        protocolHandler.setSSLEnabled(true);
        protocolHandler.setKeystoreFile(ssl.getKeyStorePath());
        protocolHandler.setKeystorePass(ssl.getKeyStorePassword());
        protocolHandler.setKeystoreType(ssl.getKeyStoreType());
        return connector;
    }

    private Connector setupHttpConnector(Connector connector) {
        connector.setScheme("http");
        return connector;
    }

    /**
     * Accepts a hostname or an IP literal; an unresolvable value is rethrown as
     * BusinessConsoleException, so newInstance fails rather than binding elsewhere.
     */
    private InetAddress getInetAddress(EndpointSettings endpointSettings) {
        try {
            return InetAddress.getByName(endpointSettings.getHost());
        } catch (UnknownHostException e) {
            throw new BusinessConsoleException("Invalid host format.", e);
        }
    }

    private void setupExecutor(Connector connector, EndpointSettings endpointSettings) {
        // The configuration is checked for null, but the executor installed is the one from
        // getThreadPool().
        if (endpointSettings.getThreadPoolConfiguration() != null) {
            ((AbstractProtocol<?>) connector.getProtocolHandler()).setExecutor(endpointSettings.getThreadPool());
        }
    }

    /**
     * For 60 seconds this gives 60000 ms; toIntExact throws ArithmeticException if the millisecond
     * value exceeds the int range.
     */
    private int getKeepAliveMillis(EndpointSettings settings) {
        long keepAliveMillis = TimeUnit.SECONDS.toMillis(settings.getKeepAliveSettings().getKeepAliveSeconds());
        return Math.toIntExact(keepAliveMillis);
    }
}
