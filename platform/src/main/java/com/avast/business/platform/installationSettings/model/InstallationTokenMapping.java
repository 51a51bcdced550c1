/*
 * Cassandra row in table installation_token_mapping that links an installation token to an account
 * key string, read and written through the DataStax object mapper.
 */
package com.avast.business.platform.installationSettings.model;

import com.datastax.driver.mapping.annotations.Column;
import com.datastax.driver.mapping.annotations.PartitionKey;
import com.datastax.driver.mapping.annotations.Table;

@Table(name = "installation_token_mapping")
public class InstallationTokenMapping {

	/**
	 * The token is the whole partition key, so a token holds at most one account key and a second
	 * save for it overwrites the first.
	 */
	@PartitionKey
	@Column(name = "installation_token")
	private String installationToken;

	@Column(name = "account_key")
	private String accountKey;

	public String getInstallationToken() {
		return installationToken;
	}

	public void setInstallationToken(String installationToken) {
		this.installationToken = installationToken;
	}

	public String getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

}
