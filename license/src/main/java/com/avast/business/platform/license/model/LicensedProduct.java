/*
 * Links a product edition with a trial flag and the instant it is licensed until.
 */
package com.avast.business.platform.license.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.time.Instant;

public class LicensedProduct {

	private final LicenseProduct licenseProduct;
	private final boolean trial;
	private final Instant licensedUntil;

	public LicensedProduct(LicenseProduct licenseProduct, boolean trial, Instant licensedUntil) {
		this.trial = trial;
		this.licenseProduct = licenseProduct;
		this.licensedUntil = licensedUntil;
	}

	public LicenseProduct getLicenseProduct() {
		return licenseProduct;
	}

	public boolean isTrial() {
		return trial;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LicensedProduct))
			return false;
		LicensedProduct that = (LicensedProduct) o;
		// Products are enum constants, so == compares them; licensedUntil may be null on both
		// sides.
		return trial == that.trial &&
				licenseProduct == that.licenseProduct &&
				Objects.equal(licensedUntil, that.licensedUntil);
	}

	public Instant getLicensedUntil() {
		return licensedUntil;
	}

	@Override
	public int hashCode() {
		// Hashes only the product, which still agrees with equals because equal instances always
		// share a product; instances that differ only in trial or date get the same hash.
		return Objects.hashCode(licenseProduct);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("licenseProduct", licenseProduct)
				.add("trial", trial)
				.add("licensedUntil", licensedUntil)
				.toString();
	}
}
