/*
 * Enumerates the reasons a computed status was reached. Each reason carries a flag, read through
 * isApproved, that says whether the reason counts as approval.
 */
package com.avast.business.patch.api;

public enum ComputedStatusReason {
    PATCH_IMMEDIATELY(true),
    APPROVED_FOR_DEVICE(true),         // device level
    EXCLUDED_FOR_DEVICE(false),        // device level
    APPROVED_FOR_SETTINGS(true),       // setting level
    EXCLUDED_FOR_SETTINGS(false),      // setting level
    NO_FILTER_HIT(false),
    ROLLED_BACK(false);

    private boolean isApproved;

    ComputedStatusReason(boolean isApproved) {
        this.isApproved = isApproved;
    }

    public boolean isApproved() {
        return isApproved;
    }
}
