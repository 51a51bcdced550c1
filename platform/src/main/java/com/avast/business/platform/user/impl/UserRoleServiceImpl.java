/*
 * Serves a fixed list of roles and, for one user, that user's role and permissions. The per-user
 * path loads the user's valid record from the current shard, asks the role provider for its role,
 * and reads permissions from that role. There is no separate permission lookup.
 */
package com.avast.business.platform.user.impl;

import com.avast.business.platform.permission.config.PermissionConfiguration;
import com.avast.business.platform.permission.model.StoredRole;
import com.avast.business.platform.user.UserRoleProvider;
import com.avast.business.platform.user.UserRoleService;
import com.avast.business.platform.user.exception.UserMissingInDbException;
import com.avast.business.platform.user.model.Role;
import com.avast.business.platform.user.model.RolesWithPermissions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The roles of {@link PermissionConfiguration}, and the role with its permissions of a user of the current shard.
 */
@Named
public class UserRoleServiceImpl implements UserRoleService {

    private final JdbcUserRepository userRepository;
    private final UserRoleProvider<UserRecord> userRoleProvider;

    @Inject
    public UserRoleServiceImpl(JdbcUserRepository userRepository, UserRoleProvider<UserRecord> userRoleProvider) {
        this.userRepository = userRepository;
        this.userRoleProvider = userRoleProvider;
    }

    @Override
    public List<Role> getAll() {
        // Always returns the same three roles in this order, whoever asks.
        return Arrays.asList(PermissionConfiguration.ACCOUNT_ADMINISTRATOR_ROLE, PermissionConfiguration.administratorRole,
                PermissionConfiguration.readOnlyUser);
    }

    @Override
    public RolesWithPermissions getRolesWithPermissionsByUser(UUID userId) {
        // Only a valid record counts; a missing or invalid user raises UserMissingInDbException.
        UserRecord record = userRepository.findByIdAndValidIsTrue(userId).orElseThrow(() -> new UserMissingInDbException(userId));
        // The provider's role must be a StoredRole, because the permissions come from its stored
        // list.
        StoredRole role = (StoredRole) userRoleProvider.getRole(record);
        // A user holds exactly one role here, so the list has a single entry.
        return new RolesWithPermissions(Collections.singletonList(role), role.getStoredPermissions());
    }
}
