package com.avast.business.platform.license;

import com.google.protobuf.ByteString;

import java.util.Optional;

/**
 * An entity that is able to provide an external license id using a legacy license id.
 */
public interface ExternalLicenseIdProvider {

    /**
     * @param legacyLicenseId Binary representation of legacy license ID.
     * @return Optional with external license id
     */
    Optional<String> getExternalLicenseId(ByteString legacyLicenseId);
}
