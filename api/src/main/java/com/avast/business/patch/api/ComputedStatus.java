package com.avast.business.patch.api;

/**
 * The final result computed for a single patch on a single device.
 */
public enum ComputedStatus {
    Failed(false),
    Missing(false),
    Scheduled(false),
    Deployed(true),
    Ignored(false),
    Deploying(false),
    RollingBack(true),
    NotApproved(false);

    /**
     * True only for Deployed and RollingBack; every other status counts as not on the device.
     */
    private final boolean isPresentOnDevice;

    ComputedStatus(boolean isPresentOnDevice) {
        this.isPresentOnDevice = isPresentOnDevice;
    }

    public boolean isPresentOnDevice() {
        return isPresentOnDevice;
    }
}
