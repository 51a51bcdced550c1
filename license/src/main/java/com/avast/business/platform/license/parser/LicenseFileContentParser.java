/*
 * Reads a license file in INI form and reports it to a listener as a series of callbacks. parse
 * first loads the whole content as INI and takes the signature from its Signature section. If that
 * load throws IOException, it treats the trailing non-blank lines as signatures, strips them and
 * loads the rest. Either way, each signature is reported with the content that precedes it, and
 * parseDefinition then walks the Certificates section and each certificate section with its
 * feature subsections. The listener and the loaded INI live in fields that the private helpers
 * read.
 */
package com.avast.business.platform.license.parser;

import com.avast.business.platform.license.model.LicenseType;
import com.google.common.io.ByteStreams;
import com.google.protobuf.ByteString;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.ini4j.Ini;

public class LicenseFileContentParser {

    private static final String FILE_SECTION_SIGNATURE = "Signature";

    private static final String FILE_KEY_SIGNATURE_SIGNATURE = "Signature";

    private static final String FILE_SECTION_CERTIFICATES = "Certificates";

    private static final String FILE_KEY_CERTIFICATES_CUSTOMER_NAME = "CustomerName";

    private static final String FILE_KEY_CERTIFICATES_CUSTOMER_NUMBER = "CustomerNumber";

    private static final String FILE_KEY_CERTIFICATES_CUSTOMER_COMPANY = "CustomerCompany";

    private static final String FILE_KEY_CERTIFICATES_WALLET_KEYS = "WalletKeys";

    private static final String FILE_KEY_CERTIFICATES_CERTIFICATE_COUNT = "CertificateCount";

    private static final String FILE_SECTION_CERTIFICATE = "Certificate";

    private static final String FILE_KEY_CERTIFICATE_LICENSE_ID = "LicenseId";

    private static final String FILE_KEY_CERTIFICATE_CORRELATION_ID = "CorrelationIds";

    private static final String FILE_KEY_CERTIFICATE_ISSUED_DATE = "Issued";

    private static final String FILE_KEY_CERTIFICATE_UPDATE_VALID_THRU = "UpdateValidThru";

    private static final String FILE_KEY_CERTIFICATE_LICENSE_COUNT = "LicenseCount";

    private static final String FILE_KEY_CERTIFICATE_FEATURE = "Feature";

    private static final String FILE_KEY_CERTIFICATE_LICENSE_FAMILY = "LicenseFamily";

    private static final String FILE_KEY_CERTIFICATE_LICENSE_TYPE = "LicenseType";

    private static final String FILE_KEY_CERTIFICATE_LICENSING_SCHEMA_ID = "LicensingSchemaId";

    private static final String FILE_KEY_CERTIFICATE_LICENSING_ORIGIN = "LicenseOrigin";

    /**
     * Must match the whole section name, as in Certificate3.Feature12; Certificate3.Feature or
     * Certificate3.Other do not match.
     */
    private static final Pattern FEATURE_SUBSECTION_PATTERN = Pattern.compile("Certificate[0-9]+\\.Feature[0-9]+");

    /**
     * Holds the loaded INI sections; every getter reads from it, so a load must finish before
     * parseDefinition runs.
     */
    private final Ini iniParser;

    /**
     * Set at the start of each parse call so the helpers can deliver callbacks without passing it
     * along.
     */
    private LicenseFileParserListener listener;

    {
        iniParser = new Ini();
    }

    /**
     * A ByteArrayInputStream supports the reset calls the helpers make to reread the content from
     * its start.
     */
    public void parse(ByteString input, LicenseFileParserListener listener) throws IOException {
        InputStream inputStream = new ByteArrayInputStream(input.toByteArray());
        parse(inputStream, listener);
    }

    /**
     * The stream must support reset back to its start, because the signature helpers rewind it
     * after the INI load has consumed it.
     */
    public void parse(InputStream inputStream, LicenseFileParserListener listener) throws IOException {
        this.listener = listener;

        try {
            // parse content with the signature stored in the INI Signature section
            iniParser.load(inputStream);
            // Reached only when the whole content loaded as INI; the helper rewinds the stream to
            // read the raw text again.
            parseIniSignature(inputStream);
        }
        catch (IOException e) {
            // parse content with signature lines attached directly to the end
            parseAttachedSignature(inputStream);

            // and strip signature lines from the content
            InputStream stripped = stripSignature(inputStream);
            // The stripped content is loaded so the trailing signature lines never reach the INI
            // parser.
            iniParser.load(stripped);
        }

        // Definition callbacks always come after any signature callbacks.
        parseDefinition();
    }

    /**
     * Reports everything before the first occurrence of the signature value as the signed content.
     * For text ending in [Signature] then Signature=ABC, the stripped content ends with Signature=
     * and excludes ABC.
     */
    private void parseIniSignature(InputStream inputStream) throws IOException {
        inputStream.reset();
        byte[] byteContent = ByteStreams.toByteArray(inputStream);
        String stringContent = new String(byteContent);

        String signature = iniParser.get(FILE_SECTION_SIGNATURE, FILE_KEY_SIGNATURE_SIGNATURE, String.class);

        // if not signature, return (do no callback)
        if (signature == null || signature.isEmpty()) {
            return;
        }

        // remove signature from the strippedContent
        final int signatureIndex = stringContent.indexOf(signature);

        // An empty prefix means the value sits at the very start of the text, and then no callback
        // is made.
        String stripedStringContent = stringContent.substring(0, signatureIndex);
        if (stripedStringContent.isEmpty()) {
            return;
        }

        ByteString stripedContent = ByteString.copyFrom(stripedStringContent.getBytes());

        listener.onSignature(signature, stripedContent);
    }

    /**
     * Handles signatures appended after the INI text. The lines are reversed so
     * removeFirstNonEmptyLines takes the trailing run of non-blank lines, trimmed and last line
     * first. For text A=1, blank, S1, S2 it collects S2 then S1, and both are reported with A=1
     * and the blank line as content.
     */
    private void parseAttachedSignature(InputStream inputStream) throws IOException {
        inputStream.reset();
        String originalContent = streamToString(inputStream);
        List<String> lines = stringToLines(originalContent);
        Collections.reverse(lines);
        List<String> signatureLines = removeFirstNonEmptyLines(lines);

        inputStream.reset();
        byte[] byteContent = ByteStreams.toByteArray(inputStream);
        String stringContent = new String(byteContent);

        // detect where is signature (the smallest index in the original content)
        // and remove signature from the strippedContent
        final int signatureIndex = signatureLines.stream()
                .map(stringContent::indexOf)
                .min(Integer::compare)
                .get();
        // signatureIndex is the earliest start of any collected line; if no trailing non-blank
        // line was collected, the min is empty and get throws NoSuchElementException.
        String stripedStringContent = stringContent.substring(0, signatureIndex);
        // This same stripped content goes with every signature line in the callbacks below.
        ByteString stripedContent = ByteString.copyFrom(stripedStringContent.getBytes());

        // notify listeners
        signatureLines.forEach(s -> listener.onSignature(s, stripedContent));
    }

    /**
     * Reports one certificate: its top-level values in onCertificateStart, then one
     * onCertificateFeature per feature subsection, then onCertificateEnd. Numeric keys that are
     * missing or not numbers arrive as null.
     */
    private void mapCertificate(String section) {
        final String licenseId = getLicenseId(section);
        final String correlationId = getCorrelationId(section);
        final Long issuedDate = getIssuedDate(section);
        final Long updateValidThru = getUpdateValidThru(section);
        final Long count = getLicenseCount(section);
        final String feature = getFeature(section);
        final String licenseFamily = getLicenseFamily(section);
        final LicenseType licenseType = mapLicenceType(section);
        final String licenseOrigin = licenseOrigin(section);
        final String licensingSchemaId = licensingSchemaId(section);
        listener.onCertificateStart(
                section,
                licenseId,
                correlationId,
                issuedDate,
                updateValidThru,
                count,
                feature,
                licenseFamily,
                licenseType,
                licensingSchemaId,
                licenseOrigin);
        List<String> subSections = collectCertificateSubSections(section);
        for (String subsection: subSections) {
            // Other subsections, such as Certificate0.Extra, are skipped.
            if (isFeatureSubSection(subsection)) {
                String licenseFeature = getFeature(subsection);
                Long validUntilLong = getUpdateValidThru(subsection);
                // The number is read as seconds since the Unix epoch; a missing or non-numeric
                // value yields Instant.MIN.
                Instant validUntil = validUntilLong != null ? Instant.ofEpochSecond(validUntilLong) : Instant.MIN;
                listener.onCertificateFeature(section, licenseFeature, validUntil);
            }
        }

        // Sent after all features so the listener can build the certificate from what it has
        // collected.
        listener.onCertificateEnd(section);
    }

    private boolean isFeatureSubSection(String subsectionName) {
        return FEATURE_SUBSECTION_PATTERN.matcher(subsectionName).matches();
    }

    /**
     * A missing or non-numeric LicenseType key gives null instead of calling fromValue.
     */
    private LicenseType mapLicenceType(String section) {
        Long licenseType = getLicenseType(section);

        return licenseType == null ? null : LicenseType.fromValue(licenseType.intValue());
    }

    /**
     * Certificates are mapped only when a section named Certificate0 exists, since
     * getCertificateCount stops at the first missing index; the sections themselves are then
     * collected by name prefix, not by that count.
     */
    private void parseDefinition() {
        final String name = getCustomerName();
        final String number = getCustomerNumber();
        final String company = getCustomerCompany();
        final String walletKeys = getWalletKeys();

        listener.onLicenseStart(name, number, company, walletKeys);

        Long certCount = getCertificateCount();
        if (certCount != null && certCount > 0) {
            List<String> certificateSections = collectCertificateSections();
            certificateSections.forEach(this::mapCertificate);
        }
        listener.onLicenseEnd();
    }

    private String getWalletKeys() {
        return iniParser.get(FILE_SECTION_CERTIFICATES, FILE_KEY_CERTIFICATES_WALLET_KEYS, String.class);
    }

    private String getCustomerName() {
        return iniParser.get(FILE_SECTION_CERTIFICATES, FILE_KEY_CERTIFICATES_CUSTOMER_NAME, String.class);
    }

    private String getCustomerNumber() {
        return iniParser.get(FILE_SECTION_CERTIFICATES, FILE_KEY_CERTIFICATES_CUSTOMER_NUMBER, String.class);
    }

    private String getCustomerCompany() {
        return iniParser.get(FILE_SECTION_CERTIFICATES, FILE_KEY_CERTIFICATES_CUSTOMER_COMPANY, String.class);
    }

    /**
     * Cuts each section name at its first dot and keeps names starting with Certificate other than
     * Certificates. The set removes duplicates, so Certificate0 and Certificate0.Feature1 yield
     * one Certificate0, and the resulting order is unspecified.
     */
    private List<String> collectCertificateSections() {
        Set<String> certificateSections = iniParser.keySet().stream()
                .map(section -> section.split("\\.")[0])   // assume Certificate[0-9]+\.*
                .filter(section -> {
                    if (section.equals(FILE_SECTION_CERTIFICATES)) {
                        return false;
                    }

                    if (section.indexOf(FILE_SECTION_CERTIFICATE) != 0) {
                        return false;
                    }

                    return true;
                })
                .collect(Collectors.toSet());

        return new ArrayList<>(certificateSections);
    }

    /**
     * The part before the first dot must equal forSection exactly, so Certificate10.Feature0 is
     * not a subsection of Certificate1.
     */
    private List<String> collectCertificateSubSections(String forSection) {
        List<String> certificateSections = iniParser.keySet().stream()
                .filter(section -> {
                    if (section.equals(forSection)) {
                        return false;
                    }

                    if (section.length() <= forSection.length()) {
                        return false; // shorter cannot be subsection
                    }

                    String[] splitted = section.split("\\.");  // assume CertificateXXX.*
                    if (splitted.length < 2) {
                        return false; // no match for dot
                    }

                    if (!splitted[0].equals(forSection)) {
                        return false;
                    }

                    return true;
                })
                .collect(Collectors.toList());

        return certificateSections;
    }

    /**
     * Missing, empty or non-numeric values, including those beyond the range of long, all give
     * null.
     */
    private Long getValueAsNumber(String ofSection, String keyName) {
        String strValue = iniParser.get(ofSection, keyName, String.class);
        if (strValue == null || strValue.isEmpty()) {
            return null;
        }

        try {
            long longValue = Long.valueOf(strValue);
            return longValue;
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Counts consecutive sections from Certificate0 upward; with Certificate0, Certificate1 and
     * Certificate3 present it returns 2, and it returns 0 when Certificate0 is absent.
     */
    private Long getCertificateCount() {
        Long certificateCount = 0L;
        while (iniParser.get(FILE_SECTION_CERTIFICATE + certificateCount) != null) {
            certificateCount++;
        }
        return certificateCount;
    }

    private Long getIssuedDate(String ofSection) {
        return getValueAsNumber(ofSection, FILE_KEY_CERTIFICATE_ISSUED_DATE);
    }

    private String getLicenseId(String ofSection) {
        return iniParser.get(ofSection, FILE_KEY_CERTIFICATE_LICENSE_ID, String.class);
    }

    private String getCorrelationId(String ofSection) {
        return iniParser.get(ofSection, FILE_KEY_CERTIFICATE_CORRELATION_ID, String.class);
    }

    private Long getUpdateValidThru(String ofSection) {
        return getValueAsNumber(ofSection, FILE_KEY_CERTIFICATE_UPDATE_VALID_THRU);
    }

    private Long getLicenseCount(String ofSection) {
        return getValueAsNumber(ofSection, FILE_KEY_CERTIFICATE_LICENSE_COUNT);
    }

    private String getFeature(String ofSection) {
        return iniParser.get(ofSection, FILE_KEY_CERTIFICATE_FEATURE, String.class);
    }

    private String getLicenseFamily(String ofSection) {
        return iniParser.get(ofSection, FILE_KEY_CERTIFICATE_LICENSE_FAMILY, String.class);
    }

    private String licensingSchemaId(String ofSection) {
        return iniParser.get(ofSection, FILE_KEY_CERTIFICATE_LICENSING_SCHEMA_ID, String.class);
    }

    private String licenseOrigin(String ofSection) {
        return iniParser.get(ofSection, FILE_KEY_CERTIFICATE_LICENSING_ORIGIN, String.class);
    }

    private Long getLicenseType(String ofSection) {
        return getValueAsNumber(ofSection, FILE_KEY_CERTIFICATE_LICENSE_TYPE);
    }

    /**
     * Rebuilds the content without its trailing run of non-blank lines, joined with newlines and
     * encoded as UTF-8; the blank line before that run is kept.
     */
    private InputStream stripSignature(InputStream inputStream) throws IOException {
        inputStream.reset();
        String originalContent = streamToString(inputStream);

        List<String> lines = stringToLines(originalContent);
        Collections.reverse(lines);
        removeFirstNonEmptyLines(lines);
        Collections.reverse(lines);

        String strippedContent = linesToString(lines);
        InputStream strippedStream = stringToStream(strippedContent);

        return strippedStream;
    }

    /**
     * BufferedReader drops each line terminator, so CRLF input comes out with plain newlines;
     * joining keeps encounter order even on a parallel stream.
     */
    private String streamToString(InputStream inputStream) {
        String result = new BufferedReader(new InputStreamReader(inputStream))
                .lines()
                .parallel()
                .collect(Collectors.joining("\n"));

        return result;
    }

    /**
     * Splits on LF or CRLF; String.split drops trailing empty strings, so trailing empty lines
     * vanish.
     */
    private List<String> stringToLines(String string) {
        List<String> result = Arrays
                .stream(string.split("\\r?\\n"))
                .collect(Collectors.toList());

        return result;
    }

    /**
     * Removes lines from the front of the list, in place, up to the first blank or whitespace-only
     * line, which stays in the list; the removed lines are returned trimmed.
     */
    private List<String> removeFirstNonEmptyLines(List<String> lines) {
        List<String> removedLines = new ArrayList<>();
        while (lines.size() > 0) {
            String line = lines.get(0).trim();
            if (line.isEmpty()) {
                break;
            }

            removedLines.add(line);
            lines.remove(0);
        }

        return removedLines;
    }

    private String linesToString(List<String> lines) {
        String result = lines.stream()
                .collect(Collectors.joining("\n"));

        return result;
    }

    private InputStream stringToStream(String string) {
        InputStream result = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
        return result;
    }
}
