/*
 * Result of comparing an installed version with a released one; isUpToDate is true for EQUAL and
 * NEWER and false only for OBSOLETE.
 */
package com.avast.business.platform.releaseinfo.model;

public enum ReleaseInfoEquality {

    EQUAL(true),
    OBSOLETE(false),
    NEWER(true);

    private boolean upToDate;

    private ReleaseInfoEquality(boolean upToDate) {
        this.upToDate = upToDate;
    }


    public boolean isUpToDate() {
        return upToDate;
    }
    
}
