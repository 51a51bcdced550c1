/*
 * Maps licensing schema ids to license products for each brand and classifies ids by prefix. The
 * prefix checks lower-case the id first. Product lookup scans an insertion-ordered map and returns
 * the first entry whose key occurs anywhere in the id.
 */
package com.avast.business.platform.license.parser;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.branding.Brand;
import com.avast.business.platform.license.model.LicenseProduct;

import java.util.LinkedHashMap;
import java.util.Map;

public class LicensingSchemaIds {

    private static final String B2B_LICENSING_SCHEMA_ID_PREFIX     = "b2b";

    private static final String B2C_LICENSING_SCHEMA_ID_PREFIX     = "smb";

    private static final String AVG_B2C_LICENSING_SCHEMA_ID_PREFIX = "avg-smb";

    private static final String AVG_B2B_LICENSING_SCHEMA_ID_PREFIX = "avg-b2b";

    /**
     * Insertion order decides which key wins when an id contains several keys.
     */
    private static final Map<String, LicenseProduct> AVAST_SCHEMA_MAP = new LinkedHashMap<>();

    private static final Map<String, LicenseProduct> AVG_SCHEMA_MAP = new LinkedHashMap<>();

    static {
        AVAST_SCHEMA_MAP.put("bms", LicenseProduct.EDITION_1);
        AVAST_SCHEMA_MAP.put("bmg", LicenseProduct.EDITION_2);
        AVAST_SCHEMA_MAP.put("bmp", LicenseProduct.EDITION_3);
        AVAST_SCHEMA_MAP.put("patch", LicenseProduct.PATCH);
        AVAST_SCHEMA_MAP.put("cloud-care", LicenseProduct.EDITION_3);
        AVAST_SCHEMA_MAP.put("managed-workplace", LicenseProduct.EDITION_3);

        AVG_SCHEMA_MAP.put("baw", LicenseProduct.AVG_1);
        AVG_SCHEMA_MAP.put("biw", LicenseProduct.AVG_2);
        AVG_SCHEMA_MAP.put("bfw", LicenseProduct.AVG_3);
        AVG_SCHEMA_MAP.put("bew", LicenseProduct.AVG_4);
        AVG_SCHEMA_MAP.put("patch", LicenseProduct.AVG_PATCH);
    }

    public static boolean isLicensingSchemaIdFromReseller(String licensingSchemaId) {
        // True for ids that start with b2b or avg-b2b in any letter case; null gives false.
        return licensingSchemaId != null && (licensingSchemaId.toLowerCase().startsWith(B2B_LICENSING_SCHEMA_ID_PREFIX) || licensingSchemaId.toLowerCase().startsWith(AVG_B2B_LICENSING_SCHEMA_ID_PREFIX));
    }

    public static boolean isValidLicensingSchemaId (String licensingSchemaId) {
        // Null counts as valid; otherwise the id must start with one of the four prefixes,
        // ignoring case.
        return (licensingSchemaId == null ||
                licensingSchemaId.toLowerCase().startsWith(B2B_LICENSING_SCHEMA_ID_PREFIX) ||
                licensingSchemaId.toLowerCase().startsWith(B2C_LICENSING_SCHEMA_ID_PREFIX) ||
                licensingSchemaId.toLowerCase().startsWith(AVG_B2C_LICENSING_SCHEMA_ID_PREFIX) ||
                licensingSchemaId.toLowerCase().startsWith(AVG_B2B_LICENSING_SCHEMA_ID_PREFIX));
    }

    /**
     * For brand AVG and id avg-b2b-bfw, the scan reaches bfw and returns AVG_3; for any other
     * brand, an id such as b2b-bmp-x gives EDITION_3. Matching here is case-sensitive, unlike the
     * prefix checks.
     */
    public static LicenseProduct getProduct(Brand brand, String licensingSchemaId) {
        ArgumentAssertion.mustNotBeNull(brand, "brand");
        ArgumentAssertion.mustNotBeNull(licensingSchemaId, "licensingSchemaId");

        Map<String, LicenseProduct> schemaMap = Brand.AVG.equals(brand) ? AVG_SCHEMA_MAP: AVAST_SCHEMA_MAP;
        // check if schemaId contains certain string
        for (Map.Entry<String, LicenseProduct> entry : schemaMap.entrySet()) {
            if (licensingSchemaId.contains(entry.getKey())) {
                return entry.getValue();
            }
        }

        // Reached when no key of the brand's map occurs in the id.
        throw new IllegalArgumentException("Illegal licensingSchemaId: " + licensingSchemaId + " for brand:" + brand);
    }
}
