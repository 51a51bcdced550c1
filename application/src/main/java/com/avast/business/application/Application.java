/*
 * Spring Boot entry point that scans every component under com.avast.business and adds three
 * manifest beans: a provider read for Application, an actuator endpoint that exposes it, and an
 * info contributor. Flyway's auto-configuration is excluded, so Spring Boot itself runs no
 * migration at start.
 */
package com.avast.business.application;

import com.avast.business.actuator.ApplicationManifestActuatorEndpoint;
import com.avast.business.actuator.ManifestInfoContributor;
import com.avast.business.manifest.ApplicationManifestProvider;
import com.avast.business.manifest.ManifestProviderBuilder;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.flyway.FlywayAutoConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * Starts the platform from its parts.
 */
@SpringBootApplication(scanBasePackages = "com.avast.business", exclude = FlywayAutoConfiguration.class)
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    @Bean
    public ApplicationManifestProvider applicationManifestProvider() {
        // The manifest is located through the Application class, so it describes the build this
        // class was packaged in.
        return ManifestProviderBuilder.newDefaultInstance(Application.class);
    }

    @Bean
    public ApplicationManifestActuatorEndpoint applicationManifestActuatorEndpoint(ApplicationManifestProvider provider) {
        return new ApplicationManifestActuatorEndpoint(provider);
    }

    @Bean
    public ManifestInfoContributor manifestInfoContributor() {
        return new ManifestInfoContributor(Application.class);
    }
}
