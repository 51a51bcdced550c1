/*
 * Maps one stored user record of type T to its Role.
 */
package com.avast.business.platform.user;

import com.avast.business.platform.user.model.Role;
import com.avast.business.platform.user.model.UserDbRecord;

public interface UserRoleProvider<T extends UserDbRecord> {
    Role getRole(T userRecord);
}
