package com.avast.business.patch.api;

/**
 * Patch severity levels.
 */
public enum Severity {
    /**
     * compareTo follows declaration order, so Critical sorts before Low.
     */
    Critical,
    Important,
    Moderate,
    Low,
    None
}
