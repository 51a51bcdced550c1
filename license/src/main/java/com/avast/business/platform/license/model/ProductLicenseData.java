/*
 * Bundles product licenses with license file content that may be absent.
 */
package com.avast.business.platform.license.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class ProductLicenseData {

	private final Collection<ProductLicense> licenses;
	private final LicenseFileContent licenseFileContent;

	/**
	 * Shared instance returned by noLicenses; its empty list is immutable, so callers cannot add
	 * to it.
	 */
	private static final ProductLicenseData NO_LICENSES = new ProductLicenseData(Collections.emptyList(), null);

	public ProductLicenseData(Collection<ProductLicense> licenses, LicenseFileContent licenseFileContent) {
		this.licenses = licenses;
		this.licenseFileContent = licenseFileContent;
	}

	public static ProductLicenseData noLicenses() {
		return NO_LICENSES;
	}

	public Collection<ProductLicense> getLicenses() {
		return licenses;
	}

	/**
	 * A null content from the constructor comes back as Optional.empty().
	 */
	public Optional<LicenseFileContent> getLicenseFileContent() {
		return Optional.ofNullable(licenseFileContent);
	}
}
