/*
 * Enumerates the stages a patch deployment moves through, from None onward.
 */
package com.avast.business.patch.api;

public enum DeployProgress {
    None,
    Downloading,
    Downloaded,
    Installing,
    Uninstalling,
    Installed,
    Uninstalled,
    Failed,
    RestartPending,
    VerificationPending
}
