/*
 * Maps each Windows or macOS processor architecture constant to its fixed DevicePlatform, and
 * resolves a possibly null architecture to a platform.
 */
package com.avast.business.api.device;

public enum DeviceArchitecture {

    win_arm64(DevicePlatform.WIN),

    win_x64(DevicePlatform.WIN),

    win_arm(DevicePlatform.WIN),

    win_x86(DevicePlatform.WIN),

    osx_x86(DevicePlatform.MAC),

    osx_x64(DevicePlatform.MAC),

    osx_arm(DevicePlatform.MAC);

    private DevicePlatform platform;

    DeviceArchitecture(DevicePlatform platform) {
        this.platform = platform;
    }

    public DevicePlatform getDevicePlatform() {
        return this.platform;
    }

    // An unknown architecture is treated as Windows
    public static DevicePlatform toDevicePlatform(DeviceArchitecture deviceArchitecture) {
        // A null argument takes this branch, so callers never get null back from this method.
        if (deviceArchitecture == null) {
            return DevicePlatform.WIN;
        }
        else {
            return deviceArchitecture.getDevicePlatform();
        }
    }
}
