package com.avast.business.web.ui.resources;

import java.util.Optional;

/**
 * Supplies the version of the web resources for the running application, or empty when none should
 * be used.
 */
public interface WebResourceVersionProvider {

    /**
     * @return a version for current runtime or empty if versions should not be used
     */
    Optional<WebResourceVersion> get();
}
