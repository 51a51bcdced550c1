/*
 * Holds one licence family string, checked once on construction and then used unchanged for
 * equality, hashing and printing.
 */
package com.avast.business.platform.license.file;

/**
 * Wraps a non-empty product licence family value; equality and hash compare the exact string.
 */
public final class ProductLicenseFamily {

    private final String value;

    public ProductLicenseFamily(String value) {
        // Blank values such as " " pass, and nothing is trimmed or case-folded.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Product licence family value must not be null or empty.");
        }
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ProductLicenseFamily)) {
            return false;
        }

        ProductLicenseFamily that = (ProductLicenseFamily) obj;
        return this.value.equals(that.value);
    }

    @Override
    public int hashCode() {
        int result = 17;

        // Int overflow wraps; for "A" (hash 65) the result is 17 + 37 * 65 = 2422.
        result += 37 * value.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return value;
    }
}
