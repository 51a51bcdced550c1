/*
 * Supplies a version for web resources taken from the application manifest's implementation
 * version. It returns that version only when versioned web resources are enabled in the web
 * settings, and empty otherwise.
 */
package com.avast.business.web.ui.resources;

import com.avast.business.manifest.ApplicationManifestProvider;
import com.avast.business.manifest.model.ApplicationManifest;
import com.avast.business.web.ui.config.settings.WebSettings;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class ManifestWebResourceVersionProvider implements WebResourceVersionProvider {
    private final WebSettings webSettings;
    private final ApplicationManifestProvider applicationManifestProvider;

    @Inject
    public ManifestWebResourceVersionProvider(WebSettings webSettings,
            ApplicationManifestProvider applicationManifestProvider) {
        this.webSettings = webSettings;
        this.applicationManifestProvider = applicationManifestProvider;
    }

    @Override
    public Optional<WebResourceVersion> get() {
        // When versioning is off, the manifest is never read.
        if (!webSettings.useVersionedWebResources()) {
            return Optional.empty();
        }
        // The manifest is fetched anew on each call; no version is cached here.
        ApplicationManifest applicationManifest = applicationManifestProvider.get();
        String implementationVersion = applicationManifest.getImplementationVersion();

        WebResourceVersion webResourceVersion = WebResourceVersion.newVersion(implementationVersion);
        return Optional.of(webResourceVersion);
    }
}
