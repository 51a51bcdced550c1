package com.avast.business.web.configuration.tomcat;

import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;

/**
 * May be presented as a bean to add new {@link org.apache.catalina.connector.Connector}.
 */
public interface TomcatConnectorConfigurator {

    /**
     * Implementations add their connector to the given factory.
     */
    void createConnector(TomcatServletWebServerFactory factory);
}
