/*
 * Pins down by example how product, VPS and agent versions are parsed from station strings,
 * displayed and compared, and how the ISO 8601 helper turns compact timestamps into numbers. The
 * platform argument selects between the Windows and Mac rules, and every assertion stands on its
 * own.
 */
package com.avast.business.platform.releaseinfo.model;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.platform.releaseinfo.impl.Iso8601Util;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class VersionRulesTest {

    @Test
    void stationStringsOfWindowsAndMac() {
        // When a Windows station string is displayed, its leading part is dropped, so
        // 2015.10.2.2214 shows as 10.2.2214.
        ProductVersion windows = ProductVersion.fromStationString(DevicePlatform.WIN, "2015.10.2.2214");
        assertThat(ProductVersion.toDisplayString(DevicePlatform.WIN, windows)).isEqualTo("10.2.2214");

        // A Mac string has the form build-dash-version. The display form puts the build in
        // parentheses after the version, and the compatible form gives back the station string
        // 1234-10.3.1.
        ProductVersion mac = ProductVersion.fromStationString(DevicePlatform.MAC, "1234-10.3.1");
        assertThat(ProductVersion.toDisplayString(DevicePlatform.MAC, mac)).isEqualTo("10.3.1 (1234)");
        assertThat(ProductVersion.toCompatibleString(DevicePlatform.MAC, mac)).isEqualTo("1234-10.3.1");
        assertThat(ProductVersion.fromStationString(DevicePlatform.WIN, "10.2.2214.5").toCompatibleString(DevicePlatform.WIN))
                .isEqualTo("10.2.2214.5");

        // Unparseable input gives a zero version, shown as 0.0.0, instead of an exception.
        assertThat(ProductVersion.toDisplayString(DevicePlatform.WIN, ProductVersion.fromStationString(DevicePlatform.WIN, "garbage")))
                .isEqualTo("0.0.0");
    }

    @Test
    void windowsComparesBuildsAndObsolescenceGoesPartByPart() {
        // The same two versions give true for WIN but false for MAC, so the boolean compare
        // depends on the platform.
        assertThat(ProductVersion.compare(DevicePlatform.WIN, new ProductVersion(10, 2, "2214"), new ProductVersion(11, 0, "2214"))).isTrue();
        assertThat(ProductVersion.compare(DevicePlatform.MAC, new ProductVersion(10, 2, "2214"), new ProductVersion(11, 0, "2214"))).isFalse();

        // Builds compare as numbers, not as text: build 9 is OBSOLETE against build 10, although
        // the string "9" sorts after "10".
        assertThat(ProductVersion.compare(new ProductVersion(10, 2, "9"), new ProductVersion(10, 2, "10"))).isEqualTo(ReleaseInfoEquality.OBSOLETE);
        assertThat(ProductVersion.compare(new ProductVersion(10, 3, "1"), new ProductVersion(10, 2, "10"))).isEqualTo(ReleaseInfoEquality.NEWER);
        // The version with an extra third part of 0 is NEWER, even though its build 5 is lower
        // than 9.
        assertThat(ProductVersion.compare(new ProductVersion(10, 2, 0, "5"), new ProductVersion(10, 2, "9"))).isEqualTo(ReleaseInfoEquality.NEWER);
        assertThat(ProductVersion.compare(new ProductVersion(10, 2, "7"), new ProductVersion(10, 2, "7"))).isEqualTo(ReleaseInfoEquality.EQUAL);
        assertThat(ReleaseInfoEquality.NEWER.isUpToDate()).isTrue();
        assertThat(ReleaseInfoEquality.OBSOLETE.isUpToDate()).isFalse();

        // Agent versions that differ only in the last part compare in order, so 4.4.660 is
        // OBSOLETE against 4.4.661.
        assertThat(AgentReleaseInfo.compare(new AgentReleaseInfo("4.4.660"), new AgentReleaseInfo("4.4.661"))).isEqualTo(ReleaseInfoEquality.OBSOLETE);
        // toUnifiedString returns both three-part and four-part agent strings unchanged.
        assertThat(AgentReleaseInfo.toUnifiedString(new AgentReleaseInfo("4.6.800"))).isEqualTo("4.6.800");
        assertThat(AgentReleaseInfo.toUnifiedString(new AgentReleaseInfo("4.4.660"))).isEqualTo("4.4.660");
        assertThat(AgentReleaseInfo.toUnifiedString(new AgentReleaseInfo("4.4.660.12"))).isEqualTo("4.4.660.12");
    }

    @Test
    void vpsStringsAndReleaseTimes() throws ParseException {
        // A dashed VPS string equals its two-digit form: 180314-2 parses the same as 18031402.
        assertThat(VpsVersion.fromStationString("180314-2")).isEqualTo(VpsVersion.fromStationString("18031402"));
        assertThat(VpsVersion.compare(VpsVersion.fromStationString("18031401"), VpsVersion.fromStationString("18031402")))
                .isEqualTo(ReleaseInfoEquality.OBSOLETE);
        assertThat(VpsVersion.fromStationString("nonsense").getVersion()).isZero();

        // The compact form gives seconds since the epoch, not milliseconds. 2016-02-26 is day
        // 16857, times 86400 gives 1456444800, and adding 10:04 (36240 s) gives 1456481040. The
        // dashed date-only form throws ParseException instead.
        assertThat(Iso8601Util.timestamp("20160226T1004Z")).isEqualTo(1456481040L);
        assertThatThrownBy(() -> Iso8601Util.timestamp("2016-02-26")).isInstanceOf(ParseException.class);
    }
}
