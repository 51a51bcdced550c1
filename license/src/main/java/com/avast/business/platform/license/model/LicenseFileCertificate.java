/*
 * Immutable value holding an issue time, an update validity end, a license count and a license id,
 * with equals, hashCode and toString built over all four fields through Guava helpers.
 */
package com.avast.business.platform.license.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class LicenseFileCertificate {

	private final long issuedDate;
	private final long updateValidThru;
	private final long licenseCount;
	private final String licenseId;

	/**
	 * No checks are made, so any long values, including negatives, and a null id are kept as
	 * given.
	 */
	public LicenseFileCertificate(long issuedDate, long updateValidThru, long licenseCount, String licenseId) {
		this.issuedDate = issuedDate;
		this.updateValidThru = updateValidThru;
		this.licenseCount = licenseCount;
		this.licenseId = licenseId;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public long getLicenseCount() {
		return licenseCount;
	}

	public long getIssuedDate() {
		return issuedDate;
	}

	public long getUpdateValidThru() {
		return updateValidThru;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("issuedDate", issuedDate)
				.add("updateValidThru", updateValidThru)
				.add("licenseCount", licenseCount)
				.add("licenseId", licenseId)
				.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(issuedDate, updateValidThru, licenseCount, licenseId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LicenseFileCertificate other = (LicenseFileCertificate) obj;
		// Objects.equal boxes the long fields and compares them by value, and licenseId may be
		// null on either side; the same four fields feed hashCode, so equal instances hash alike.
		return Objects.equal(this.issuedDate, other.issuedDate) && Objects.equal(this.updateValidThru, other.updateValidThru) && Objects.equal(this.licenseCount, other.licenseCount) && Objects.equal(this.licenseId, other.licenseId);
	}
}
