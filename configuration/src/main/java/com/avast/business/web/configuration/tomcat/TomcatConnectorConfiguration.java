/*
 * Registers a customizer that Spring Boot applies to the Tomcat factory before the server starts;
 * it calls createConnector on each TomcatConnectorConfigurator bean.
 */
package com.avast.business.web.configuration.tomcat;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Hands the web server factory to every {@link TomcatConnectorConfigurator} bean before the server starts.
 */
@Configuration
public class TomcatConnectorConfiguration {

    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> tomcatConnectors(ObjectProvider<TomcatConnectorConfigurator> configurators) {
        // Configurators are fetched when the customizer runs, in @Order/Ordered order; with none,
        // the customizer does nothing.
        return factory -> configurators.orderedStream().forEach(configurator -> configurator.createConnector(factory));
    }
}
