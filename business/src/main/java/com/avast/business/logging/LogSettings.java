/*
 * Defines two public string constants grouped as logging settings.
 */
package com.avast.business.logging;

/**
 * LogSettings
 */
public class LogSettings {
    public static final String CONTEXT_ID = "contextId";

    public static final String SHARD_CONTEXT = "shardContext";
}
