/*
 * Distinguishes a regular scan from one run after a deployment.
 */
package com.avast.business.patch.api;

public enum ScanType {
    Regular,
    PostDeployment
}
