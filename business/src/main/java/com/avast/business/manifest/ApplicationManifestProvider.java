package com.avast.business.manifest;

import com.avast.business.manifest.model.ApplicationManifest;

/**
 * Provides access to the {@link ApplicationManifest}.
 */
public interface ApplicationManifestProvider {

	/**
	 * @return application manifest
	 */
	ApplicationManifest get();

}
