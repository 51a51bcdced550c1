package com.avast.business.platform.license.model;

import com.avast.business.platform.license.validator.model.LicenseFileValidationMetadata;

public enum LicenseFileStatus {

	/**
	 * File is imported, valid and fresh
	 */
	VALID(true, true),

	/**
	 * File is imported, valid, but expire soon, so it has to be renewed
	 */
	EXPIRE_SOON(true, true),

	/**
	 * File is imported, but has expired
	 */
	EXPIRED(false, true),

	/**
	 * File has not been imported
	 */
	NOT_IMPORTED(false, false),

	/**
	 * File is not valid for some reason
	 */
	INVALID(false, false),

	/**
	 * File has been corrupted or manipulated
	 */
	CORRUPTED(false, false)

	;

	private boolean valid;
	private boolean present;

	/**
	 * The constructor takes valid first and present second. Swapping the arguments silently
	 * changes every constant.
	 */
	LicenseFileStatus(boolean valid, boolean present) {
		this.present = present;
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isPresent() {
		return present;
	}

	/**
	 * This maps only failed validations, so it never returns VALID, EXPIRE_SOON or NOT_IMPORTED.
	 * The signature is checked first, so a bad signature reports CORRUPTED even when the file is
	 * also expired.
	 */
	public static LicenseFileStatus fromValidationMetadata(LicenseFileValidationMetadata metadata) {
		if (!metadata.isValidSignature()) {
			return CORRUPTED;
		}

		return metadata.isExpired() ? EXPIRED : INVALID;
	}
}
