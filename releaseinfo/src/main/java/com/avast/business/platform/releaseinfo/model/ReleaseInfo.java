package com.avast.business.platform.releaseinfo.model;

import lombok.Value;

/**
 * A released version with its release time in milliseconds.
 */
@Value(staticConstructor = "releaseInfo")
public class ReleaseInfo {

    String version;
    long releaseTime;
}
