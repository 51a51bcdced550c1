/*
 * Pairs a list of signature strings with the stripped content as protobuf bytes; both are stored
 * as given and both take part in equals, hashCode and toString.
 */
package com.avast.business.platform.license.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.protobuf.ByteString;

import java.util.List;

public class LicenseSignature {

	private final List<String> signatures;
	private final ByteString strippedContent;

	public LicenseSignature(List<String> signatures, ByteString strippedContent) {
		this.signatures = signatures;
		this.strippedContent = strippedContent;
	}

	public List<String> getSignatures() {
		return signatures;
	}

	public ByteString getStrippedContent() {
		return strippedContent;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("signatures", signatures)
				.add("strippedContent", strippedContent)
				.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(signatures, strippedContent);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LicenseSignature other = (LicenseSignature) obj;
		// ByteString equality compares the bytes, so instances built from separate but identical
		// content compare equal; the signatures must also match in the same order.
		return Objects.equal(this.signatures, other.signatures) && Objects.equal(this.strippedContent, other.strippedContent);
	}
}
