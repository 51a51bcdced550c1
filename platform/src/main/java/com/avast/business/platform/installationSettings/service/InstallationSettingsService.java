/*
 * Keeps installation settings records in step with a global token-to-account mapping. Saving
 * checks the token against both stores, then writes the settings record before the mapping row.
 * Removal deletes mapping rows before settings records. Reads by account and token use the
 * settings repository. Resolving an account key from a token uses only the mapping.
 * Record-specific updates are delegated to the injected provider.
 */
package com.avast.business.platform.installationSettings.service;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.account.Account;
import com.avast.business.platform.installationSettings.exception.InstallationTokenExistsException;
import com.avast.business.platform.installationSettings.model.InstallationSettings;
import com.avast.business.platform.installationSettings.model.InstallationTokenMapping;
import com.avast.business.platform.installationSettings.repository.InstallationSettingsRepository;
import com.avast.business.platform.installationSettings.repository.InstallationTokenMappingRepository;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class InstallationSettingsService<T extends InstallationSettings> {

	private final InstallationTokenMappingRepository installationTokenMappingRepository;
	private final InstallationSettingsRepository<T> installationSettingsRepository;
	private final InstallationSettingsProvider<T> installationSettingsProvider;

	public InstallationSettingsService(InstallationTokenMappingRepository installationTokenMappingRepository,
									   InstallationSettingsRepository<T> installationSettingsRepository,
									   InstallationSettingsProvider<T> installationSettingsProvider) {
		this.installationTokenMappingRepository = installationTokenMappingRepository;
		this.installationSettingsRepository = installationSettingsRepository;
		this.installationSettingsProvider = installationSettingsProvider;
	}

	/**
	 * A token is refused if any account already maps it, or if this account already has valid
	 * settings for it; the mapping stores accountKey in its web form.
	 */
	public void save(ShardAwareId accountKey, T installationSettings) {

		ArgumentAssertion.mustNotBeNull(accountKey, "AccountKey");
		ArgumentAssertion.mustNotBeNull(installationSettings, "InstallationSettings");

		// The mapping check spans all accounts, so a token held by another account is refused
		// here; the Cassandra repository reports no mapping for non-ASCII tokens.
		Optional<String> maybeAccount =
				this.installationTokenMappingRepository.findAccountKey(installationSettings.getInstallationToken());
		if (maybeAccount.isPresent()) {
			throw new InstallationTokenExistsException(installationSettings.getInstallationToken());
		}

		Optional<T> maybeStoredInstallationSetting = this.installationSettingsRepository
				.findByAccountAndInstallationTokenAndValidIsTrue(installationSettings.getAccount(),
						installationSettings.getInstallationToken());
		if (maybeStoredInstallationSetting.isPresent()) {
			throw new InstallationTokenExistsException(installationSettings.getInstallationToken());
		}

		// The settings record is written first and the mapping row last; only that row makes the
		// token resolvable through getAccountKeyForInstallationToken.
		this.installationSettingsRepository.save(installationSettings);

		this.installationTokenMappingRepository.save(installationSettings.getInstallationToken(),
				accountKey.asWebId());
	}

	/**
	 * A missing or invalid record, or a record for the token under another account, throws
	 * EntityNotFoundException naming the token.
	 */
	public T getSettings(Account account, String installationToken) {
		return this.installationSettingsRepository
				.findByAccountAndInstallationTokenAndValidIsTrue(account, installationToken)
				.orElseThrow(
						() -> EntityNotFoundException.byProperty(InstallationSettings.class, "installationToken",
								installationToken));
	}

	public List<T> findByAccountId(UUID accountId) {
		return this.installationSettingsRepository.findByAccountId(accountId);
	}

	public List<String> findInstallationTokensByAccountId(UUID accountId) {
		return this.findByAccountId(accountId).stream().map(InstallationSettings::getInstallationToken)
				.collect(Collectors.toList());
	}

	/**
	 * For tokens ["a", "b"] where only "a" has valid settings for the account, the mapping row for
	 * "a" is removed and its record deleted, while "b" is left untouched; an empty list does
	 * nothing.
	 */
	public void remove(Account account, List<String> installationTokens) {

		// Only the account's own tokens, those with its valid settings, are removed; tokens with no
		// valid settings for this account are skipped. The mapping repository asserts its list is
		// not empty.
		List<T> accountSettings = installationTokens.stream()
				.map(installationToken -> this.installationSettingsRepository.findByAccountAndInstallationTokenAndValidIsTrue(account,
						installationToken))
				.flatMap(Optional::stream).collect(Collectors.toList());
		if (!accountSettings.isEmpty()) {
			// The mapping rows go in one batch before the settings records are deleted one at a
			// time.
			this.installationTokenMappingRepository.remove(accountSettings.stream()
					.map(InstallationSettings::getInstallationToken).collect(Collectors.toList()));

			accountSettings.forEach(this.installationSettingsRepository::delete);
		}

	}

	/**
	 * The string that save stored via asWebId is parsed back with ShardAwareId.fromString; a token
	 * without a mapping row throws EntityNotFoundException for InstallationTokenMapping.
	 */
	public ShardAwareId getAccountKeyForInstallationToken(String installationToken) {

		ArgumentAssertion.mustNotBeNullOrEmpty(installationToken, "InstallationToken");

		return this.installationTokenMappingRepository
				.findAccountKey(installationToken)
				.map(ShardAwareId::fromString)
				.orElseThrow(() -> EntityNotFoundException.byProperty(InstallationTokenMapping.class, "installationToken",
						installationToken));
	}

	/**
	 * Tokens are handled in list order; the first one without valid settings for the account
	 * throws EntityNotFoundException with the account id, and changes applied to earlier tokens
	 * are not undone here.
	 */
	public void applyBatchChanges(Account account, List<String> installationTokens, T changes)
			throws EntityNotFoundException {
		installationTokens.forEach(installationToken -> {
			Optional<T> maybeInstallationSettings =
					this.installationSettingsRepository.findByAccountAndInstallationTokenAndValidIsTrue(account,
							installationToken);
			if (maybeInstallationSettings.isPresent()) {
				this.installationSettingsProvider.applyChanges(maybeInstallationSettings.get(), changes);
				// Ends only this token's lambda call, so the loop goes on to the next token.
				return;
			}
			throw EntityNotFoundException.byIdProperty(InstallationSettings.class, account.getId());
		});
	}

}
