/*
 * Outcome states for a device, used as DeployCompleted's status.
 */
package com.avast.business.patch.api;

public enum MachineDeployStatus {
    Failed,
    Canceled,
    FileDownloadsFailed,
    SafeRebootPending,
    ExternalRebootRequested,
    Rebooted,
    Finished
}
