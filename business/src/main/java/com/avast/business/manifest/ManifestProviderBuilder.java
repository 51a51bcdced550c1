package com.avast.business.manifest;

import com.avast.business.manifest.impl.ApplicationManifestLoaderImpl;
import com.avast.business.manifest.impl.ApplicationManifestMapperImpl;
import com.avast.business.manifest.impl.ApplicationManifestProviderImpl;

/**
 * Builder for application manifest provider.
 */
public class ManifestProviderBuilder {

    /**
     * Creates basic instance of manifest provider - default implementation.
     * @param clazz
     *          any class of the application, used to locate its manifest.
     */
    public static ApplicationManifestProvider newDefaultInstance(Class<?> clazz) {
        // Fresh loader and mapper per call, so each provider is independent.
        ApplicationManifestLoaderImpl applicationManifestLoader = new ApplicationManifestLoaderImpl();
        ApplicationManifestMapperImpl applicationManifestMapper = new ApplicationManifestMapperImpl();

        // The provider constructor reads the manifest immediately; the class must live in the
        // archive whose manifest is wanted.
        return new ApplicationManifestProviderImpl(applicationManifestLoader, applicationManifestMapper, clazz);
    }

}
