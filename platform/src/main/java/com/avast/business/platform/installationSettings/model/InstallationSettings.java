/*
 * Exposes a settings record's installation token and its account.
 */
package com.avast.business.platform.installationSettings.model;

import com.avast.business.platform.account.Account;

public interface InstallationSettings {

	String getInstallationToken();

	Account getAccount();

}
