/*
 * Declares storage of user-to-account mappings, keyed by user id string and ShardAwareId account
 * key. Each ExternalUser overload that has a default forwards getId() to its String form, so
 * implementers write the String forms. hasAccount alone takes only an ExternalUser and has no
 * default.
 */
package com.avast.business.platform.user.connector;

import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.platform.user.model.UserAccountMapping;

import java.util.Date;
import java.util.List;

public interface UserToAccountsMapper {


    /**
     * Delegates by id; a null externalUser throws NullPointerException before any lookup.
     */
    default List<UserAccountMapping> getAccounts(ExternalUser externalUser) {
        return getAccounts(externalUser.getId());
    }

    /**
     * Returns account mappings for a user.
     *
     * @param userId user id
     * @return list of account mappings
     */
    List<UserAccountMapping> getAccounts(String userId);

    default boolean hasAnyAccount(ExternalUser externalUser) {
        return hasAnyAccount(externalUser.getId());
    }

    boolean hasAnyAccount(String userId);

    boolean hasAccount(ExternalUser externalUser, ShardAwareId accountKey);

    default void addAccount(ExternalUser externalUser, ShardAwareId accountKey) {
        addAccount(externalUser.getId(), accountKey);
    }

    void addAccount(String userId, ShardAwareId accountKey);

    default void removeAccount(ExternalUser externalUser, ShardAwareId accountKey) {
        removeAccount(externalUser.getId(), accountKey);
    }

    void removeAccount(String userId, ShardAwareId accountKey);

    void updateAccountName(ShardAwareId accountKey, String name);

    /**
     * The caller supplies the login date, unlike UserMappingService.updateLastLogin, which takes
     * none.
     */
    void updateLastLogin(String userId, ShardAwareId accountKey, Date loginDate);

    List<UserAccountMapping> getUsers(ShardAwareId accountKey);


}
