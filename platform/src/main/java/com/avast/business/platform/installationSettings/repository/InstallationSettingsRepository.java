/*
 * Generic storage contract for settings records; @NoRepositoryBean keeps Spring Data from creating
 * a repository bean for this interface itself.
 */
package com.avast.business.platform.installationSettings.repository;

import com.avast.business.platform.account.Account;
import com.avast.business.platform.installationSettings.model.InstallationSettings;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface InstallationSettingsRepository<T extends InstallationSettings> {

	/**
	 * Only records whose valid flag is true match, so invalidated settings for a token are not
	 * returned.
	 */
	Optional<T> findByAccountAndInstallationTokenAndValidIsTrue(Account account, String installationToken);

	List<T> findByAccountId(UUID accountId);

	T save(T installationSettings);

	void delete(T installationSettings);
}
