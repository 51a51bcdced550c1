/*
 * Storage contract linking each installation token to one account key string, with lookup, save
 * and bulk removal.
 */
package com.avast.business.platform.installationSettings.repository;

import java.util.List;
import java.util.Optional;

public interface InstallationTokenMappingRepository {

	Optional<String> findAccountKey(String installationToken);

	void save(String installationToken, String accountKey);

	void remove(List<String> installationTokens);

}
