/*
 * Holds one customer's license data: name, number, company, optional wallet keys, an origin and a
 * list of license certificates. Every constructor ends in the six-argument one, which copies the
 * certificates into a private list, so later changes to the caller's collection do not reach this
 * object. Callers see the certificates only through a read-only view, and
 * earliestExpiringCertificate reduces them to a single instant.
 */
package com.avast.business.platform.license.model;

import com.avast.business.platform.license.certificate.LicenseCertificate;
import com.avast.business.platform.license.file.CompanyOrigin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class LicenseDefinition {

	private final String customerName;
	private final String customerNumber;
	private final String customerCompany;
	private final String walletKeys;
	private final CompanyOrigin origin;
	private final List<LicenseCertificate> certificates;

	/**
	 * Stores the numeric customer number as decimal text, so 42 becomes "42" and equals an
	 * instance built with the string "42"; wallet keys stay null.
	 */
	public LicenseDefinition(
			String customerName,
			int customerNumber,
			String customerCompany,
			CompanyOrigin origin,
			Collection<LicenseCertificate> certificates
	) {
		this(customerName, String.valueOf(customerNumber), customerCompany, null, origin, certificates);
	}

	public LicenseDefinition(
			String customerName,
			String customerNumber,
			String customerCompany,
			CompanyOrigin origin,
			Collection<LicenseCertificate> certificates
	) {
		this(customerName, customerNumber, customerCompany, null, origin, new ArrayList<>(certificates));
	}

	public LicenseDefinition(
			String customerName,
			String customerNumber,
			String customerCompany,
			String walletKeys,
			CompanyOrigin origin,
			Collection<LicenseCertificate> certificates
	) {
		this.customerName = customerName;
		this.customerNumber = customerNumber;
		this.customerCompany = customerCompany;
		this.walletKeys = walletKeys;
		this.origin = origin;
		// The certificates argument must not be null, since copying a null collection into a new
		// ArrayList throws NullPointerException.
		this.certificates = new ArrayList<>(certificates);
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

	public String getWalletKeys() {
		return walletKeys;
	}

	public CompanyOrigin getOrigin() {
		return origin;
	}

	public Collection<LicenseCertificate> getLicenseCertificates() {
		// Read-only view over the internal copy; calls to add or remove through it throw
		// UnsupportedOperationException.
		return Collections.unmodifiableCollection(certificates);
	}

	/**
	 * Each getUpdateValidThru value is read as seconds since the epoch, so for values 200 and 50
	 * the result is Instant.ofEpochSecond(50).
	 */
	public Instant earliestExpiringCertificate() {
		// earliest update validity end among the certificates, EPOCH when there are none
		Instant expiration = certificates.stream()
				.map(LicenseCertificate::getUpdateValidThru)
				.map(Instant::ofEpochSecond)
				.min(Instant::compareTo)
				.orElse(Instant.EPOCH);
		return expiration;
	}

	@Override
	public String toString() {
		String newLine = "\n";
		final StringBuilder sb = new StringBuilder();
		sb.append("LicenseDefinition[:").append(newLine);
		sb.append("CustomerName: ").append(customerName).append(newLine);
		sb.append("certificates: ").append(newLine);
		sb.append("CustomerCompany: ").append(customerCompany).append(newLine);
		if (certificates != null) {
			for (LicenseCertificate licenseCertificate : certificates) {
				sb.append(licenseCertificate);
			}
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		LicenseDefinition that = (LicenseDefinition) o;
		// Equality and hashCode use the same five fields, and customerCompany is in neither, so
		// two definitions that differ only in company compare equal.
		return Objects.equals(customerName, that.customerName)
				&& Objects.equals(customerNumber, that.customerNumber)
				&& Objects.equals(walletKeys, that.walletKeys)
				&& Objects.equals(origin, that.origin)
				&& Objects.equals(certificates, that.certificates);
	}

	@Override
	public int hashCode() {
		return Objects.hash(customerName, customerNumber, walletKeys, origin, certificates);
	}
}
