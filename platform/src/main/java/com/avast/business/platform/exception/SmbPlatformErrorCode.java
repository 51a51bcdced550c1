/*
 * Defines platform error codes as offsets from base 5000, each pairing a numeric key with a
 * message-key suffix handed to the parent code class.
 */
package com.avast.business.platform.exception;

import com.avast.business.exception.BusinessConsoleErrorCode;

public class SmbPlatformErrorCode extends BusinessConsoleErrorCode {

    private static final int SMB_PLATFORM_ERROR_KEY_BASE = 5000;

    protected SmbPlatformErrorCode(int key, String keySuffix) {
        super(key, keySuffix);
    }

    /**
     * 5000 + 1 gives key 5001, which is paired below with the suffix "installationTokenExists".
     */
    private static final int INSTALLATION_TOKEN_EXISTS = SMB_PLATFORM_ERROR_KEY_BASE + 1;

    // @formatter:off
    public static final BusinessConsoleErrorCode INSTALLATION_TOKEN_ALREADY_EXISTS =
            new SmbPlatformErrorCode(INSTALLATION_TOKEN_EXISTS, "installationTokenExists");
    // @formatter:on

}
