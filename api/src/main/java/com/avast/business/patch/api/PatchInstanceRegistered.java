/*
 * Event announcing that a device was registered for an account. Jackson deserializes it through
 * the annotated constructor.
 */
package com.avast.business.patch.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class PatchInstanceRegistered extends PatchEvent {
    private final UUID deviceId;

    @JsonCreator
    public PatchInstanceRegistered(@JsonProperty("accountKey") String accountKey, @JsonProperty("deviceId") UUID deviceId) {
        super(accountKey);

        // Both identifiers are required. The base constructor rejects a null account key first,
        // and this check then rejects a null device id.
        if (deviceId == null) {
            throw new IllegalArgumentException("DeviceId must not be null.");
        }

        this.deviceId = deviceId;
    }

    public UUID getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "PatchInstanceRegistered{" +
                "deviceId=" + deviceId +
                "} " + super.toString();
    }
}
