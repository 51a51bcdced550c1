/*
 * Defines the license features, each with a license name, a short name, an ini file name, a group,
 * a bit position and an installable flag. Two static maps built from all constants let
 * fromLicenseName and fromName resolve a string, and both throw for unknown strings. fromLong and
 * asLong convert between a set of features and a bitmask in which each feature owns bit number
 * `order`. toString yields the license name, so text output shows that name rather than the
 * constant name.
 */
package com.avast.business.platform.license.file;

import com.avast.business.assertion.ArgumentAssertion;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum BCLicenseFeature {
    ALC_SHL_FIL("alc_shl_fil", "file_shield", "ais_shl_fil", BCLicenseFeatureGroup.LFG_SYSTEM_PROTECTION, 1, true),
    ALC_SHL_MAI("alc_shl_mai", "mail_shield", "ais_shl_mai", BCLicenseFeatureGroup.LFG_NETWORK_PROTECTION, 2, true),
    ALC_SHL_WEB("alc_shl_web", "web_shield", "ais_shl_web", BCLicenseFeatureGroup.LFG_WEB_PROTECTION, 3, true),
    ALC_CMP_RESCUEDISK("alc_cmp_rescuedisk", "rescue_disk", "ais_cmp_rescuedisk", BCLicenseFeatureGroup.LFG_TOOLS_PROTECTION, 4, true),
    ALC_CMP_WEBREP("alc_cmp_webrep", "webrep", "ais_cmp_webrep", BCLicenseFeatureGroup.LFG_WEB_PROTECTION, 5, true),
    ALC_SHL_EXCH("alc_shl_exch", "exchange", "ais_shl_exch", BCLicenseFeatureGroup.LFG_SERVER_PROTECTION, 6, true),
    ALC_SHL_SHP("alc_shl_shp", "sharepoint", "ais_shl_shp", BCLicenseFeatureGroup.LFG_SERVER_PROTECTION, 7, true),
    ALC_SHL_SPM("alc_shl_spm", "antispam", "ais_shl_spm", BCLicenseFeatureGroup.LFG_NETWORK_PROTECTION, 8, true),
    ALC_CMP_BPC("alc_cmp_bpc", "browser_cleanup", "ais_cmp_bpc", BCLicenseFeatureGroup.LFG_WEB_PROTECTION, 9, true),
    ALC_CMP_FW("alc_cmp_fw", "firewall", "ais_cmp_fw", BCLicenseFeatureGroup.LFG_NETWORK_PROTECTION, 10, true),
    ALC_CMP_SECURELINE("alc_cmp_secureline", "secureline", "ais_cmp_secureline", BCLicenseFeatureGroup.LFG_WEB_PROTECTION, 11, true),
    ALC_CMP_SFZONE("alc_cmp_sfzone", "safe_zone_browser", "ais_cmp_sfzone", BCLicenseFeatureGroup.LFG_WEB_PROTECTION, 12, true),
    ALC_CMP_SHREDDER("alc_cmp_shredder", "shredder", "ais_cmp_shredder", BCLicenseFeatureGroup.LFG_TOOLS_PROTECTION, 13, true),
    ALC_CMP_SNX("alc_cmp_snx", "sandbox", "ais_cmp_snx", BCLicenseFeatureGroup.LFG_SYSTEM_PROTECTION, 14, true),
    ALC_CMP_SWHEALTH("alc_cmp_swhealth", "software_updater", "ais_cmp_swhealth", BCLicenseFeatureGroup.LFG_TOOLS_PROTECTION, 15, true),
    ALC_CMP_CORE("alc_cmp_core", "core", "ais_cmp_core", BCLicenseFeatureGroup.LFG_GENERAL, 16, false),
    ALC_BCC_OPERATING_SYSTEM("alc_bcc_operating_system", "operating_system", "ais_gen_bcc", BCLicenseFeatureGroup.LFG_GENERAL, 17, false),
    ALC_SHL_IDP("alc_shl_idp", "behaviour_shield", "ais_shl_idp", BCLicenseFeatureGroup.LFG_SYSTEM_PROTECTION, 18, true),
    ALC_CMP_HDS("alc_cmp_hds", "wifi_inspector", "ais_cmp_hds", BCLicenseFeatureGroup.LFG_NETWORK_PROTECTION, 19, true),
    ALC_CMP_SECDNS("alc_cmp_secdns", "sec_dns", "ais_cmp_secdns", BCLicenseFeatureGroup.LFG_NETWORK_PROTECTION, 20, true),
    ALC_CMP_PWDMAN("alc_cmp_pwdman", "passwords", "ais_cmp_pwdman", BCLicenseFeatureGroup.LFG_SYSTEM_PROTECTION, 21, true),
    ALC_CMP_WEBCAM("alc_cmp_webcam", "webcam_shield", "ais_cmp_webcam", BCLicenseFeatureGroup.LFG_SYSTEM_PROTECTION, 22, true),
    /**
     * The license name here equals the short name, without the "alc_" prefix the other constants
     * use, so "patch_management" resolves through both fromLicenseName and fromName.
     */
    ALC_CMP_PATCH("patch_management", "patch_management", "ais_cmp_patch", BCLicenseFeatureGroup.LFG_SYSTEM_PROTECTION, 23, false),
    ALC_CMP_DEVICE("alc_cmp_device", "device_management", "ais_cmp_device", BCLicenseFeatureGroup.LFG_SYSTEM_PROTECTION, 24, false),
    ;

    private final String licenseName;
    /**
     * This is the short name returned by getName, not the constant name that Enum.name() returns.
     */
    private final String name;
    private final String iniFileName;
    private final BCLicenseFeatureGroup group;
    private final int order;
    private final boolean installable;

    /**
     * Collectors.toMap throws on a duplicate key, so two constants sharing a license name or a
     * short name would make class initialization fail. These fields are initialized after the
     * constants, so values() is already complete when they are built.
     */
    private static final Map<String, BCLicenseFeature> FEATURES_BY_LICENSE_NAME = Arrays.stream(values()).collect(Collectors.toMap(BCLicenseFeature::getLicenseName, Function.identity()));
    private static final Map<String, BCLicenseFeature> FEATURES_BY_NAME = Arrays.stream(values()).collect(Collectors.toMap(BCLicenseFeature::getName, Function.identity()));

    BCLicenseFeature(String licenseString, String name, String iniFileName, BCLicenseFeatureGroup group, int order, boolean installable) {
        this.licenseName = licenseString;
        this.name = name;
        this.iniFileName = iniFileName;
        this.group = group;
        this.order = order;
        this.installable = installable;
    }

    /**
     * Maps order to a single bit: for example, ALC_SHL_WEB with order 3 gives 8. Orders start at
     * 1, so bit 0 is never used. The double result is narrowed to int, so an order of 31 or more
     * would not produce a single distinct bit.
     */
    private int asPowerOfTwo() {
        final int constantPosition = this.order;
        return (int) Math.pow(2, constantPosition);
    }

    public BCLicenseFeatureGroup getGroup() {
        return group;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public String getName() {
        return name;
    }

    public String getIniFileName() {
        return iniFileName;
    }

    public boolean isInstallable() {
        return installable;
    }

    /**
     * Callers that need the constant name must use name(), because this override returns the
     * license name.
     */
    @Override
    public String toString() {
        return licenseName;
    }

    /**
     * Only license names are checked, not short names. A null argument finds no entry and gives
     * false.
     */
    public static boolean isSupportedFeature(String featureName) {
        return FEATURES_BY_LICENSE_NAME.get(featureName) != null;
    }

    /**
     * Each feature's int bit is widened to long for the test, so input bits above 30 never match.
     * For example, 10 (binary 1010) sets bits 1 and 3 and yields ALC_SHL_FIL and ALC_SHL_WEB. The
     * result is an EnumSet in declaration order, and 0 gives an empty set.
     */
    public static Collection<BCLicenseFeature> fromLong(long featuresAsLong) {
        Collection<BCLicenseFeature> result = EnumSet.noneOf(BCLicenseFeature.class);
        for (BCLicenseFeature feature : BCLicenseFeature.values())
            if ((feature.asPowerOfTwo() & featuresAsLong) != 0)
                result.add(feature);

        return result;
    }

    /**
     * For example, ALC_SHL_MAI (order 2) and ALC_CMP_FW (order 10) give 4 | 1024 = 1028.
     * Duplicates leave the mask unchanged, and an empty collection gives 0.
     */
    public static long asLong(Collection<BCLicenseFeature> features) {
        long result = 0L;
        for (BCLicenseFeature feature : features)
            result |= feature.asPowerOfTwo();

        return result;
    }

    /**
     * A non-empty string that is not a known license name throws IllegalArgumentException with the
     * string in its message.
     */
    public static BCLicenseFeature fromLicenseName(String string) {
        ArgumentAssertion.mustNotBeNullOrEmpty(string, "License feature name");
        BCLicenseFeature feature = FEATURES_BY_LICENSE_NAME.get(string);
        if (feature == null) {
            throw new IllegalArgumentException("Unknown type of license feature: " + string);
        }
        return feature;
    }
    /**
     * Resolves by short name, so "firewall" gives ALC_CMP_FW. An unknown name throws
     * IllegalArgumentException.
     */
    public static BCLicenseFeature fromName(String name) {
        ArgumentAssertion.mustNotBeNullOrEmpty(name, "License name");
        BCLicenseFeature feature = FEATURES_BY_NAME.get(name);
        if (feature == null) {
            throw new IllegalArgumentException("Unknown license name: " + name);
        }
        return feature;
    }

    /**
     * The list is fixed-size and in declaration order; add and remove throw.
     */
    public static Collection<BCLicenseFeature> all() {
        return Arrays.asList(values());
    }

    /**
     * Leaves out the four constants with installable set to false: core, operating_system,
     * patch_management and device_management.
     */
    public static Collection<BCLicenseFeature> allInstallable() {
        return Arrays.stream(values())
                .filter(BCLicenseFeature::isInstallable)
                .collect(Collectors.toCollection(() ->  EnumSet.noneOf(BCLicenseFeature.class)));
    }
}
