package com.avast.business.platform.account;

import com.avast.business.branding.Brand;

import java.util.List;
import java.util.UUID;

/**
 * Represents Account, Tenant, Workplace (anything the user has access to)
 */
public interface Account {

	/**
	 * Gets ID of the account (notice: no relation to credential) (web form).
	 *
	 * @return ID of the account (web form)
	 */
	UUID getId();

	/**
	 * Returns unique key of the object to be able to have it sharded.
	 * @return the shard key
	 */
	UUID getShardContext();

	/**
	 * Gets application (type) of the account.
	 *
	 * @return application (type) of the account
	 */
	Application getApplication();

	/**
	 * Returns account meta data.
	 * 
	 * @return the meta data
	 */
	<A extends AccountMetadata> List<A> getMetadata();

	/**
	 * Gets brand of the account.
	 *
	 * @return brand of the account
	 */
	Brand getBrand();
}
