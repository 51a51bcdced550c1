/*
 * A two-valued status that marks a release as either up to date or obsolete.
 */
package com.avast.business.platform.releaseinfo.model;

public enum ReleaseInfoStatus {
        
    UP_TO_DATE, OBSOLETE;
    
}
