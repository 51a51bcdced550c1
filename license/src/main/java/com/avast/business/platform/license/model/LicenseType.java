/*
 * Fixed set of integer license type codes with value-based equality; fromValue maps a raw code
 * back to one of the shared constants.
 */
package com.avast.business.platform.license.model;

import java.util.stream.Stream;

public final class LicenseType {

	public static final LicenseType AV_RELEASE = new LicenseType(0);
	public static final LicenseType AV_DEMO = new LicenseType(4);
	public static final LicenseType AV_FREE = new LicenseType(13);
	public static final LicenseType AV_FREE_APPROVED = new LicenseType(14);
	public static final LicenseType AV_TEMPORARY = new LicenseType(16);
	public static final LicenseType AUTO_RENEWAL = new LicenseType(10);
	public static final LicenseType SL_TRIAL = new LicenseType(2);
	public static final LicenseType SL_LICENSED = new LicenseType(5);

	/**
	 * DEFAULT and AV_RELEASE share code 0, so they are equal and both print "0".
	 */
	public static final LicenseType DEFAULT = new LicenseType(0);

	private final int value;

	/**
	 * Declared after the constants so they already exist when the array is filled; placed above
	 * them, it would hold nulls. DEFAULT comes first, so fromValue(0) returns DEFAULT.
	 */
	private static final LicenseType[] values = {
			DEFAULT,
			AV_RELEASE,
			AV_DEMO,
			AV_FREE,
			AV_FREE_APPROVED,
			AV_TEMPORARY,
			SL_TRIAL,
			SL_LICENSED,
			AUTO_RENEWAL
	};

	private LicenseType(int value) {
		this.value = value;
	}

	/**
	 * Codes that are not listed, such as 7, also give DEFAULT.
	 */
	public static LicenseType fromValue(int value) {
		return Stream.of(values)
				.filter(v -> value == v.value)
				.findFirst()
				.orElse(DEFAULT);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LicenseType)) {
			return false;
		}
		LicenseType that = (LicenseType) obj;
		return this.value == that.value;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = result * 37 + value;
		return result;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
