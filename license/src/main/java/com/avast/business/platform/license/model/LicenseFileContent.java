/*
 * Wraps raw license bytes with a SHA-256 hex digest computed once, at construction, from their
 * UTF-8 decoded text. Equality and hashCode use only that digest, so two instances whose bytes
 * decode to the same text compare equal.
 */
package com.avast.business.platform.license.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.hash.Hashing;
import com.google.protobuf.ByteString;

import java.nio.charset.StandardCharsets;

public class LicenseFileContent {

    private final ByteString contentBytes;
    private final String hash;

    public LicenseFileContent(ByteString contentBytes) {
        this.contentBytes = contentBytes;
        // The digest covers the decoded text re-encoded as UTF-8, not the raw bytes, and a null
        // contentBytes fails here.
        this.hash = Hashing.sha256().hashString(contentBytes.toStringUtf8(), StandardCharsets.UTF_8).toString();
    }

    public ByteString getBytes() {
        return contentBytes;
    }

    public String getString() {
        return contentBytes.toStringUtf8();
    }

    public String getHash() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LicenseFileContent)) return false;
        LicenseFileContent that = (LicenseFileContent) o;
        return Objects.equal(hash, that.hash);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getHash());
    }

    @Override
    public String toString() {
        // The output contains the full decoded license text, not just the digest.
        return MoreObjects.toStringHelper(this)
                .add("content", getString())
                .add("hash", hash)
                .toString();
    }
}
