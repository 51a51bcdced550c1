/*
 * Loads the jar manifest once, at construction, and maps it to a new model on each get call, so
 * start time and uptime stay current. If the mapped implementation version is null, empty or only
 * whitespace, get puts in the console.version system property. When that property is unset, it
 * uses "1." followed by the current epoch milliseconds.
 */
package com.avast.business.manifest.impl;

import com.avast.business.manifest.ApplicationManifestProvider;
import com.avast.business.manifest.model.ApplicationManifest;

import java.util.Optional;
import java.util.jar.Manifest;

import org.springframework.util.StringUtils;

public class ApplicationManifestProviderImpl implements ApplicationManifestProvider {

    private final ApplicationManifestMapper applicationManifestMapper;
    /**
     * This is empty when the loader could not read the manifest, and the mapper still fills start
     * time and uptime.
     */
    private Optional<Manifest> maybeManifest;

    private static final String SYSTEM_PROPERTY_CONSOLE_VERSION = "console.version";

    public ApplicationManifestProviderImpl(ApplicationManifestLoader applicationManifestLoader,
            ApplicationManifestMapper applicationManifestMapper, Class<?> anyAppClazz) {
        this.applicationManifestMapper = applicationManifestMapper;

        maybeManifest = applicationManifestLoader.load(anyAppClazz);
    }

    @Override
    public ApplicationManifest get() {
        ApplicationManifest applicationManifest = applicationManifestMapper.map(maybeManifest);

        // fall back to the system property, or a timestamp-based version
        String implementationVersion = applicationManifest.getImplementationVersion();
        if (!StringUtils.hasText(implementationVersion)) {
            applicationManifest.setImplementationVersion(
                System.getProperties().getProperty(SYSTEM_PROPERTY_CONSOLE_VERSION, "1." + Long.toString(System.currentTimeMillis())));
        }

        return applicationManifest;
    }
}
