/*
 * Exposes the application manifest as a read-only Spring Boot actuator endpoint with the id
 * "manifest". Each read hands the call to the injected provider and returns whatever that provider
 * builds on that call.
 */
package com.avast.business.actuator;

import com.avast.business.manifest.ApplicationManifestProvider;
import com.avast.business.manifest.model.ApplicationManifest;

import javax.inject.Inject;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;

/**
 * Actuator endpoint exposing the {@link ApplicationManifest}.
 */
@Endpoint(id = ApplicationManifestActuatorEndpoint.ID)
public class ApplicationManifestActuatorEndpoint {
    /**
     * The same constant feeds the annotation above, so changing it renames the endpoint and the
     * path it is served under.
     */
    public static final String ID = "manifest";

    private final ApplicationManifestProvider provider;

    @Inject
    public ApplicationManifestActuatorEndpoint(ApplicationManifestProvider provider) {
        this.provider = provider;
    }

    @ReadOperation
    public ApplicationManifest invoke() {
        return provider.get();
    }
}
