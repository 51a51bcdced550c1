package com.avast.business.platform.account;

import java.util.UUID;

/**
 * Provides functions for managing {@link Account}s.
 */
public interface AccountService<A extends Account> {

	/**
	 * Creates a new account.
	 *
	 * @param account account
	 *
	 * @return created account
	 */
	A create(A account);

	/**
	 * Closes account based on id.
	 *
	 * @param accountId ID (web form) of the account
	 */
	void close(UUID accountId);

	/**
	 * Returns account based on ID.
	 *
	 * @param shellId ID (web form) of the account
	 *
	 * @return found account
	 */
	A findById(UUID shellId);
}
