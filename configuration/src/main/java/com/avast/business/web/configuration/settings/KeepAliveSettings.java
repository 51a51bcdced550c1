/*
 * Holds whether connections are kept alive, enabled by default, and the keep-alive duration in
 * seconds, 60 by default; the setters accept any value unchecked.
 */
package com.avast.business.web.configuration.settings;

/**
 * Value object of keep alive settings.
 */
public class KeepAliveSettings {

    private boolean useKeepAlive = true;
    /**
     * Seconds
     */
    private long keepAliveSeconds = 60;

    public boolean useKeepAlive() {
        return useKeepAlive;
    }

    public void setUseKeepAlive(boolean useKeepAlive) {
        this.useKeepAlive = useKeepAlive;
    }

    public long getKeepAliveSeconds() {
        return keepAliveSeconds;
    }

    public void setKeepAliveSeconds(long keepAliveSeconds) {
        this.keepAliveSeconds = keepAliveSeconds;
    }
}
