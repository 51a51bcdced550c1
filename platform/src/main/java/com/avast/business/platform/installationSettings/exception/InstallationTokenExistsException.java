/*
 * Signals that an installation token is already in use, carrying error code
 * INSTALLATION_TOKEN_ALREADY_EXISTS and a message that embeds the token in brackets.
 */
package com.avast.business.platform.installationSettings.exception;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.platform.exception.SmbPlatformErrorCode;

public class InstallationTokenExistsException extends BusinessConsoleException {

    public InstallationTokenExistsException(String installationToken) {
        super(SmbPlatformErrorCode.INSTALLATION_TOKEN_ALREADY_EXISTS,
                String.format("InstallationToken [%s] already exists.", installationToken));
    }

}
