/*
 * Event reporting a device's scan context (machine name, mode, start time, duration, scanner and
 * content versions) together with the per-patch details. Jackson creates it through the
 * @JsonCreator constructor, binding each named JSON property to one parameter. Only the account
 * key is validated, by PatchEvent, so every other field may be null, including the patches list.
 */
package com.avast.business.patch.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

/**
 * Event that signals that at least one patch has changed its status.
 */
public class PatchStatusesChanged extends PatchEvent {
    private final UUID deviceId;
    private final String machineName;
    private final String scanMode;
    private final Instant scanStartTime;
    private final Duration scanDuration;
    private final String scannerVersion;
    private final String contentVersion;
    /**
     * The list reference is stored as passed, without a copy, so later changes the caller makes to
     * that list show through getPatches.
     */
    private final List<PatchDetails> patches;

    @JsonCreator
    public PatchStatusesChanged(@JsonProperty("accountKey") String accountKey,
                                @JsonProperty("deviceId") UUID deviceId,
                                @JsonProperty("machineName") String machineName,
                                @JsonProperty("scanMode") String scanMode,
                                @JsonProperty("scanStartTime") Instant scanStartTime,
                                @JsonProperty("scanDuration") Duration scanDuration,
                                @JsonProperty("scannerVersion") String scannerVersion,
                                @JsonProperty("contentVersion") String contentVersion,
                                @JsonProperty("patches") List<PatchDetails> patches) {
        // super must run first. A null account key throws IllegalArgumentException before any
        // field here is assigned.
        super(accountKey);
        this.deviceId = deviceId;
        this.machineName = machineName;
        this.scanMode = scanMode;
        this.scanStartTime = scanStartTime;
        this.scanDuration = scanDuration;
        this.scannerVersion = scannerVersion;
        this.contentVersion = contentVersion;
        this.patches = patches;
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

    public List<PatchDetails> getPatches() {
        return patches;
    }

    @Override
    public String toString() {
        // String fields print in single quotes, so a null machineName shows as machineName='null'.
        // The patches list prints through each PatchDetails.toString. super.toString() adds
        // Object's default class-name-and-hash text, not the account key.
        return "PatchStatusesChanged{" +
                "deviceId=" + deviceId +
                ", machineName='" + machineName + '\'' +
                ", scanMode='" + scanMode + '\'' +
                ", scanStartTime=" + scanStartTime +
                ", scanDuration=" + scanDuration +
                ", scannerVersion='" + scannerVersion + '\'' +
                ", contentVersion='" + contentVersion + '\'' +
                ", patches=" + patches +
                "} " + super.toString();
    }
}
