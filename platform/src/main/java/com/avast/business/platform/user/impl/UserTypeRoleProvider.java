package com.avast.business.platform.user.impl;

import com.avast.business.platform.permission.config.PermissionConfiguration;
import com.avast.business.platform.user.UserRoleProvider;
import com.avast.business.platform.user.model.Role;
import com.avast.business.platform.user.model.UserType;

import javax.inject.Named;

/**
 * The role of a user follows its type: an account's own administrator is the account administrator, a support
 * user is an administrator.
 */
@Named
public class UserTypeRoleProvider implements UserRoleProvider<UserRecord> {

    @Override
    public Role getRole(UserRecord userRecord) {
        return userRecord.getType() == UserType.USER_SUPPORT
                ? PermissionConfiguration.administratorRole
                : PermissionConfiguration.ACCOUNT_ADMINISTRATOR_ROLE;
    }
}
