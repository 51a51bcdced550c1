/*
 * Holds the raw version string and release time shared by all release-info types; subclasses pass
 * both up from their constructors and then parse the string into their own structured version,
 * while toString reports only these two values.
 */
package com.avast.business.platform.releaseinfo.model;

public abstract class AbstractReleaseInfo {
    
    private String version;
    private long releaseTime;

    public AbstractReleaseInfo(String version, long releaseTime) {
        this.version = version;
        this.releaseTime = releaseTime;
    }

    public String getVersion() {
        return version;
    }
    
    public long getReleaseTime() {
        return releaseTime;
    }

    @Override
    public String toString() {
        return "AbstractReleaseInfo[version:" + version + ", releaseTime:" + releaseTime + ']';
    }
}
