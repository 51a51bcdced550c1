package com.avast.business.manifest.impl;

import java.util.Optional;
import java.util.jar.Manifest;

/**
 * Loads java.util.jar.Manifest from current application.
 */
public interface ApplicationManifestLoader {

	/**
	 * @return Manifest of current application
	 */
	Optional<Manifest> load(Class<?> anyAppClazz);
}
