/*
 * Wraps a non-empty product feature string and classifies it by exact, case-sensitive comparison
 * with fixed codes. Equality and the hash code depend only on the wrapped string, so equal strings
 * give equal instances that can serve as map keys.
 */
package com.avast.business.platform.license.file;

public final class ProductFeatureName {

    private final String value;

    public ProductFeatureName(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Product feature value must not be null or empty.");
        }
        this.value = value;
    }

    /**
     * "AV_AVG_BUSINESS" counts as Windows antivirus, so isAntivirus and isAvg are both true for
     * it.
     */
    public boolean isAntivirus() {
        return isAntivirusWindows() || isAntivirusMac();
    }

    public boolean isAntivirusWindows() {
        return "AV_BUSINESS".equals(value) || "AV_AVG_BUSINESS".equals(value);
    }

    public boolean isAntivirusMac() {
        return "AV_MACC".equals(value);
    }

    public boolean isVpn() {
        return "AV_VPN".equals(value);
    }

    public boolean isAvg() {
        return "AV_AVG_BUSINESS".equals(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ProductFeatureName)) {
            return false;
        }

        ProductFeatureName that = (ProductFeatureName) obj;
        return this.value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // The hash is 17 + 37 * value.hashCode() and wraps on int overflow. Because it uses only
        // value, it stays consistent with equals.
        int result = 17;

        result += 37 * value.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return value;
    }
}
