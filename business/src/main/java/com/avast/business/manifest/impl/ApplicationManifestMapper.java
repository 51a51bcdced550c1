/*
 * Turns a jar manifest, which may be absent, into the application manifest model.
 */
package com.avast.business.manifest.impl;

import com.avast.business.manifest.model.ApplicationManifest;

import java.util.Optional;
import java.util.jar.Manifest;

public interface ApplicationManifestMapper {

    ApplicationManifest map(Optional<Manifest> applicationManifest);

}
