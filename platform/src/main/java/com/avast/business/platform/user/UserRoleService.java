package com.avast.business.platform.user;

import com.avast.business.platform.user.model.Role;
import com.avast.business.platform.user.model.RolesWithPermissions;

import java.util.List;
import java.util.UUID;

/**
 * Lookups here use the internal UUID, not the external user id string.
 */
public interface UserRoleService {

    /**
     * @return all roles in system
     */
    List<Role> getAll();

    /**
     * @param userId user id
     * @return user roles with permissions
     */
    RolesWithPermissions getRolesWithPermissionsByUser(UUID userId);

}
