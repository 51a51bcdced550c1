/*
 * Receives a parsed license file as callbacks: any signature callbacks come first. Then
 * onLicenseStart runs, and for each certificate onCertificateStart, its onCertificateFeature calls
 * and onCertificateEnd. onLicenseEnd comes last. The section name ties together the callbacks for
 * one certificate.
 */
package com.avast.business.platform.license.parser;

import com.avast.business.platform.license.model.LicenseType;
import com.google.protobuf.ByteString;

import java.time.Instant;

public interface LicenseFileParserListener {
    void onSignature(String signature, ByteString strippedContent);

    void onLicenseStart(String customerName, String customerNumber, String company, String walletKeys);

    void onLicenseEnd();

    void onCertificateStart(
            String section,
            String licenseId,
            String correlationId,
            Long issuedDate,
            Long updateValidThru,
            Long count,
            String feature,
            String licenseFamily,
            LicenseType licenseType,
            String licensingSchemaId,
            String licenseOrigin
    );

    void onCertificateFeature(String section, String feature, Instant validUntil);

    void onCertificateEnd(String section);
}
