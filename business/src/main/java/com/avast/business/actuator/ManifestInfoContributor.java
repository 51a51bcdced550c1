/*
 * Adds the application manifest to Spring Boot's info output under the "build" key. It builds its
 * own default provider from a class that sits in the archive holding the manifest.
 */
package com.avast.business.actuator;

import com.avast.business.manifest.ApplicationManifestProvider;
import com.avast.business.manifest.ManifestProviderBuilder;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

/**
 * This information contributor adds the application manifest to the info endpoint under "build".
 */
public class ManifestInfoContributor implements InfoContributor {

    private final ApplicationManifestProvider applicationManifestProvider;

    public ManifestInfoContributor(Class<?> clazzFromVersionedModule) {
        // The default provider reads the manifest file once, here in its constructor, and
        // contribute then maps it again on every info request.
        applicationManifestProvider = ManifestProviderBuilder.newDefaultInstance(clazzFromVersionedModule);
    }

    @Override
    public void contribute(Info.Builder builder) {
        builder.withDetail("build", applicationManifestProvider.get());
    }
}
