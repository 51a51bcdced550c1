/*
 * Customer name, number and company together with a list of license file certificates, compared
 * and hashed by all four values. The list is kept as the reference passed in, so anything that
 * changes that list later also changes what equals, hashCode and toString report.
 */
package com.avast.business.platform.license.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.List;

public final class LicenseFileDefinition {

	private final String customerName;
	private final String customerNumber;
	private final String customerCompany;
	private final List<LicenseFileCertificate> licenseCertificate;

	public LicenseFileDefinition(
			String customerName,
			String customerNumber,
			String customerCompany,
			List<LicenseFileCertificate> licenseCertificate
	) {
		this.customerName = customerName;
		this.customerNumber = customerNumber;
		this.customerCompany = customerCompany;
		this.licenseCertificate = licenseCertificate;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public String getCustomerCompany() {
		return customerCompany;
	}

	/**
	 * Returns that same list object, so a caller can change this definition's contents through it;
	 * a null list given to the constructor comes back as null.
	 */
	public List<LicenseFileCertificate> getLicenseCertificate() {
		return licenseCertificate;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("customerName", customerName)
				.add("customerNumber", customerNumber)
				.add("customerCompany", customerCompany)
				.add("licenseCertificate", licenseCertificate)
				.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(customerName, customerNumber, customerCompany, licenseCertificate);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LicenseFileDefinition other = (LicenseFileDefinition) obj;
		// Lists are equal only element by element in the same order, using
		// LicenseFileCertificate.equals.
		return Objects.equal(this.customerName, other.customerName) && Objects.equal(this.customerNumber, other.customerNumber) && Objects.equal(this.customerCompany, other.customerCompany) && Objects.equal(this.licenseCertificate, other.licenseCertificate);
	}
}
