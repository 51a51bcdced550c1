/*
 * Immutable event for the end of a deployment on one device, carrying the final machine status and
 * the reboot flags. Jackson deserializes it through the nested Builder: the with-prefixed setters
 * collect values and build() passes them to the private constructor. The account key goes to the
 * PatchEvent base, which rejects null, so build() throws IllegalArgumentException if
 * withAccountKey was never called or was given null.
 */
package com.avast.business.patch.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.ZonedDateTime;
import java.util.UUID;

@JsonDeserialize(builder = DeployCompleted.Builder.class)
public class DeployCompleted extends PatchEvent {
    private final UUID deviceId;
    private final UUID deploymentId;
    private final ZonedDateTime timestamp;
    private final MachineDeployStatus status;
    /**
     * These three flags are boxed Booleans and are null when the input omits them, so unboxing
     * them without a null check throws NullPointerException.
     */
    private final Boolean failure;
    private final Boolean rebootRequired;
    private final Boolean rebooted;

    /**
     * Apart from accountKey, which the base checks, no value is validated here, so every other
     * field may be null.
     */
    private DeployCompleted(String accountKey, UUID deviceId, UUID deploymentId, ZonedDateTime timestamp, MachineDeployStatus status, Boolean failure, Boolean rebootRequired, Boolean rebooted) {
        super(accountKey);
        this.deviceId = deviceId;
        this.deploymentId = deploymentId;
        this.timestamp = timestamp;
        this.status = status;
        this.failure = failure;
        this.rebootRequired = rebootRequired;
        this.rebooted = rebooted;
    }

    public UUID getDeviceId() {
        return deviceId;
    }

    public UUID getDeploymentId() {
        return deploymentId;
    }

    public ZonedDateTime getTimestamp() {
        return timestamp;
    }

    public MachineDeployStatus getStatus() {
        return status;
    }

    public Boolean getFailure() {
        return failure;
    }

    public Boolean getRebootRequired() {
        return rebootRequired;
    }

    public Boolean getRebooted() {
        return rebooted;
    }

    @Override
    public String toString() {
        // PatchEvent does not override toString, so super.toString() appends Object's
        // class-name-and-hash text rather than the account key.
        return "DeployCompleted{" +
                "deviceId=" + deviceId +
                ", deploymentId=" + deploymentId +
                ", timestamp=" + timestamp +
                ", status=" + status +
                ", failure=" + failure +
                ", rebootRequired=" + rebootRequired +
                ", rebooted=" + rebooted +
                "} " + super.toString();
    }

    @JsonPOJOBuilder
    public static class Builder {
        private String accountKey;
        private UUID deviceId;
        private UUID deploymentId;
        private ZonedDateTime timestamp;
        private MachineDeployStatus status;
        private Boolean failure;
        private Boolean rebootRequired;
        private Boolean rebooted;

        public Builder withAccountKey(String accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        public Builder withDeviceId(UUID deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder withDeploymentId(UUID deploymentId) {
            this.deploymentId = deploymentId;
            return this;
        }

        public Builder withTimestamp(ZonedDateTime timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder withStatus(MachineDeployStatus status) {
            this.status = status;
            return this;
        }

        public Builder withFailure(Boolean failure) {
            this.failure = failure;
            return this;
        }

        public Builder withRebootRequired(Boolean rebootRequired) {
            this.rebootRequired = rebootRequired;
            return this;
        }

        public Builder withRebooted(Boolean rebooted) {
            this.rebooted = rebooted;
            return this;
        }

        /**
         * Each call creates a new event from the builder's current values, so one builder can
         * produce several events that differ only in what was set between calls.
         */
        public DeployCompleted build() {
            return new DeployCompleted(accountKey, deviceId, deploymentId, timestamp, status, failure, rebootRequired, rebooted);
        }
    }

}
