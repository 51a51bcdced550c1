/*
 * An immutable value of three strings. Equality and hash use all three, compared null-tolerantly
 * through Objects.equals, so two items are interchangeable in sets and assertions only when tag,
 * name and currency all match. The region tests compare hand-built items with the service's
 * results this way.
 */
package com.avast.business.region;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * One region a user can choose: its language tag, the name shown for it and its currency.
 */
public final class RegionItem {

    private final String languageTag;
    private final String displayName;
    private final String currencyCode;

    /**
     * No null checks: null fields are allowed and are equal to null fields in another item.
     */
    public RegionItem(String languageTag, String displayName, String currencyCode) {
        this.languageTag = languageTag;
        this.displayName = displayName;
        this.currencyCode = currencyCode;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RegionItem)) {
            return false;
        }
        RegionItem that = (RegionItem) o;
        return Objects.equals(languageTag, that.languageTag) && Objects.equals(displayName, that.displayName)
                && Objects.equals(currencyCode, that.currencyCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal items always share a hash.
        return Objects.hash(languageTag, displayName, currencyCode);
    }

    @Override
    public String toString() {
        // Lists all three fields, which is what an assertion failure message shows.
        return MoreObjects.toStringHelper(this)
            .add("languageTag", languageTag)
            .add("displayName", displayName)
            .add("currencyCode", currencyCode)
            .toString();
    }
}
