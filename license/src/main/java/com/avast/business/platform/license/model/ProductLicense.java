/*
 * One product license: id, seat count, issue and expiry times, product, trial and reseller flags,
 * an as-of date, a schema id and features with validity. The expiry is a millisecond epoch
 * timestamp, and the expiry checks compare it with the current clock on each call, not with
 * asOfDate.
 */
package com.avast.business.platform.license.model;

import com.avast.business.platform.license.parser.FeatureWithValidity;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.Collections;
import java.util.List;

public class ProductLicense {

	private final String id;
	private final int seats;
	private final long expirationTimestamp;
	private final Instant issued;
	private final LicenseProduct licenseProduct;
	private final boolean trial;
	private final boolean fromReseller;
	private final Instant asOfDate;
	private final String schemaId;
	private final List<FeatureWithValidity> features;

	/**
	 * Short form that marks the license as not from a reseller, gives it no features and takes
	 * asOfDate from the clock at construction.
	 */
	public ProductLicense(String id, LicenseProduct licenseProduct, int seats, Instant issued, long expirationTimestamp, boolean trial, String schemaId) {
		this(id, licenseProduct, seats, issued, expirationTimestamp, trial, false, Instant.now(), schemaId, Collections.emptyList());
	}

	public ProductLicense(
			String id,
			LicenseProduct licenseProduct,
			int seats,
			Instant issued,
			long expirationTimestamp,
			boolean trial,
			boolean fromReseller,
			Instant asOfDate,
			String schemaId,
			List<FeatureWithValidity> features
	) {
		this.id = id;
		this.seats = seats;
		this.issued = issued;
		this.expirationTimestamp = expirationTimestamp;
		this.licenseProduct = licenseProduct;
		this.trial = trial;
		this.fromReseller = fromReseller;
		this.asOfDate = asOfDate;
		this.schemaId = schemaId;
		// ImmutableList.copyOf throws NullPointerException for a null list or a null element, and
		// later changes to the caller's list are not seen here.
		this.features = ImmutableList.copyOf(features);
	}

	public String getId() {
		return id;
	}

	/**
	 * Removes every hyphen, so "ab-12-cd" becomes "ab12cd"; a null id throws NullPointerException.
	 */
	public String getIdInHex() {
		return id.replace("-", "");
	}

	public int getSeats() {
		return seats;
	}

	public long getExpirationTimestamp() {
		return expirationTimestamp;
	}

	public Instant getIssued() {
		return issued;
	}

	public Instant getExpiration() {
		return Instant.ofEpochMilli(expirationTimestamp);
	}

	/**
	 * Returns the same value as getLicenseProduct.
	 */
	@Deprecated
	public LicenseProduct getProductCode() {
		return licenseProduct;
	}

	public LicenseProduct getLicenseProduct() {
		return licenseProduct;
	}

	public boolean isTrial() {
		return trial;
	}

	public boolean isNotTrial() {
		return !trial;
	}

	public boolean isValid() {
		return isNotExpired();
	}

	public boolean isNotExpired() {
		// A timestamp equal to the current millisecond counts as expired, so this method and
		// isExpired never both return true for one clock reading; each call reads the clock on its
		// own.
		return expirationTimestamp > Instant.now().toEpochMilli();
	}

	public boolean isExpired() {
		return expirationTimestamp <= Instant.now().toEpochMilli();
	}

	public boolean isFromReseller() {
		return fromReseller;
	}

	public Instant getAsOfDate() {
		return asOfDate;
	}

	public String getSchemaId() {
		return schemaId;
	}

	public List<FeatureWithValidity> getFeatures() {
		return features;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("seats", seats)
				.add("issued", issued)
				.add("expirationTimestamp", expirationTimestamp)
				.add("licenseProduct", licenseProduct)
				.add("trial", trial)
				.add("fromReseller", fromReseller)
				.add("asOfDate", asOfDate)
				.add("schemaId", schemaId)
				.toString();
	}
}
