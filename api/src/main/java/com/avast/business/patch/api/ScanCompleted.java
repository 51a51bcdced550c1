/*
 * Event reporting that a scan finished on a device, with its timing, scanner and content versions,
 * an outcome and an error text. Jackson builds it through the @JsonCreator constructor, binding
 * each named property to one parameter. Only the account key is checked, in PatchEvent, so every
 * other field may be null.
 */
package com.avast.business.patch.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

public class ScanCompleted extends PatchEvent {
    private final UUID deviceId;
    private final String machineName;
    private final String scanMode;
    private final Instant scanStartTime;
    private final Duration scanDuration;
    private final String scannerVersion;
    private final String contentVersion;
    /**
     * The outcome is kept as a String rather than a boolean, so it is passed through exactly as
     * received and never parsed here. A missing value stays null rather than becoming false.
     */
    private final String success;
    private final String scanError;

    @JsonCreator
    public ScanCompleted(@JsonProperty("accountKey") String accountKey,
                         @JsonProperty("deviceId") UUID deviceId,
                         @JsonProperty("machineName") String machineName,
                         @JsonProperty("scanMode") String scanMode,
                         @JsonProperty("scanStartTime") Instant scanStartTime,
                         @JsonProperty("scanDuration") Duration scanDuration,
                         @JsonProperty("scannerVersion") String scannerVersion,
                         @JsonProperty("contentVersion") String contentVersion,
                         @JsonProperty("success") String success,
                         @JsonProperty("scanError") String scanError) {
        // The base constructor runs first, so a null account key throws IllegalArgumentException
        // before any field below is assigned.
        super(accountKey);
        this.deviceId = deviceId;
        this.machineName = machineName;
        this.scanMode = scanMode;
        this.scanStartTime = scanStartTime;
        this.scanDuration = scanDuration;
        this.scannerVersion = scannerVersion;
        this.contentVersion = contentVersion;
        this.success = success;
        this.scanError = scanError;
    }

    public UUID getDeviceId() {
        return deviceId;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getScanMode() {
        return scanMode;
    }

    public Instant getScanStartTime() {
        return scanStartTime;
    }

    public Duration getScanDuration() {
        return scanDuration;
    }

    public String getScannerVersion() {
        return scannerVersion;
    }

    public String getContentVersion() {
        return contentVersion;
    }

    public String getSuccess() {
        return success;
    }

    public String getScanError() {
        return scanError;
    }

    @Override
    public String toString() {
        // Quoted fields print null as 'null', for example success='null' with scanError='null'.
        // super.toString() appends Object's class-name-and-hash text because PatchEvent does not
        // override toString.
        return "ScanCompleted{" +
                "deviceId=" + deviceId +
                ", machineName='" + machineName + '\'' +
                ", scanMode='" + scanMode + '\'' +
                ", scanStartTime=" + scanStartTime +
                ", scanDuration=" + scanDuration +
                ", scannerVersion='" + scannerVersion + '\'' +
                ", contentVersion='" + contentVersion + '\'' +
                ", success='" + success + '\'' +
                ", scanError='" + scanError + '\'' +
                "} " + super.toString();
    }
}
