/*
 * Event recording a device registered under an account, built by Jackson from accountKey and
 * deviceId; both must be non-null, and equality and hashing use both.
 */
package com.avast.business.vpn.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class VpnRegisteredEvent extends VpnEvent {

    private final String deviceId;

    @JsonCreator
    public VpnRegisteredEvent(@JsonProperty("accountKey") String accountKey,
                              @JsonProperty("deviceId") String deviceId) {
        // The base constructor checks the account key first, so a null key fails before deviceId
        // is examined.
        super(accountKey);

        if (deviceId == null) {
            throw new IllegalArgumentException("DeviceId must not be null.");
        }
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getAccountKey(), deviceId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        VpnRegisteredEvent other = (VpnRegisteredEvent) obj;
        return Objects.equals(this.getAccountKey(), other.getAccountKey())
                && Objects.equals(this.deviceId, other.deviceId);
    }

    @Override
    public String toString() {
        // The suffix comes from Object's default form, embedding the hash from hashCode; the
        // account key is not printed.
        return "VpnRegisteredEvent{" +
                "deviceId='" + deviceId + '\'' +
                "} " + super.toString();
    }
}
