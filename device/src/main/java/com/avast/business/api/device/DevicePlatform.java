/*
 * Coarse platform groups that DeviceOs and DeviceArchitecture constants point to.
 */
package com.avast.business.api.device;

public enum DevicePlatform {
    WIN,
    WIN_SERVER,
    MAC
}
