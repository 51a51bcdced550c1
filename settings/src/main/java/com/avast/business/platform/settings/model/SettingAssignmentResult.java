/*
 * Holds the ids of devices a settings assignment covered and of devices reported missing, keeping
 * both lists as passed, without copying.
 */
package com.avast.business.platform.settings.model;

import java.util.List;
import java.util.UUID;

public class SettingAssignmentResult {

    private final List<UUID> assignedDevices;
    private final List<UUID> missingDevices;

    public SettingAssignmentResult(List<UUID> assignedDevices, List<UUID> missingDevices) {
        this.assignedDevices = assignedDevices;
        this.missingDevices = missingDevices;
    }

    public List<UUID> getAssignedDevices() {
        return assignedDevices;
    }

    public List<UUID> getMissingDevices() {
        return missingDevices;
    }

}
