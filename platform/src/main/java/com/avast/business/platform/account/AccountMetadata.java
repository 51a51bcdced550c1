package com.avast.business.platform.account;

import java.util.UUID;

/**
 * Represents key/value meta data attached to an account.
 */
public interface AccountMetadata<T extends Account> {

	void setAccount(T account);

	/**
	 * Gets key of the account meta data.
	 *
	 * @return the key
	 */
	String getKey();

	void setKey(String key);

	/**
	 * Gets value of the account meta data.
	 *
	 * @return the value
	 */
	public String getValue();

	void setValue(String value);

	/**
	 * Shard key of this metadata entry, as Account.getShardContext is for the account.
	 */
	UUID getShardContext();

}
