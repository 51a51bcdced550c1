/*
 * Checks the device enums: OS ids map to platforms, an unknown id falls back to WIN_NOSUPPORT,
 * obsolete systems stay out of the supported set, and architectures map to platforms.
 */
package com.avast.business.api.device;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class DeviceTest {

    @Test
    void operatingSystemsAndArchitecturesMapToPlatforms() {
        assertThat(DeviceOs.fromId("w10").getPlatform()).isEqualTo(DevicePlatform.WIN);
        assertThat(DeviceOs.fromId("srv2k19").getPlatform()).isEqualTo(DevicePlatform.WIN_SERVER);
        // fromId does not throw on an unknown id; isDefined is what tells a real id from the
        // fallback.
        assertThat(DeviceOs.fromId("unknown")).isEqualTo(DeviceOs.WIN_NOSUPPORT);
        assertThat(DeviceOs.isDefined("unknown")).isFalse();
        assertThat(DeviceOs.WIN_XP.isObsolete()).isTrue();
        assertThat(DeviceOs.supportedSet()).contains(DeviceOs.WIN_11).doesNotContain(DeviceOs.WIN_XP);

        assertThat(DeviceArchitecture.toDevicePlatform(DeviceArchitecture.osx_arm)).isEqualTo(DevicePlatform.MAC);
        // A null architecture is expected to map to WIN.
        assertThat(DeviceArchitecture.toDevicePlatform(null)).isEqualTo(DevicePlatform.WIN);
    }
}
