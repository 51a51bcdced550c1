/*
 * Declares a lookup of license file content by product code, returning an Optional that may be
 * empty.
 */
package com.avast.business.platform.license.connector;

import com.avast.business.platform.license.model.LicenseFileContent;

import java.util.Optional;

public interface LicenseFileProvider {
    Optional<LicenseFileContent> getLicenseFileContent(String productCode);
}
