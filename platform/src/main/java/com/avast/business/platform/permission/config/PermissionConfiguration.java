/*
 * Builds a fixed set of two permissions and three roles when the class initializes, each role
 * wrapping an immutable list of one permission. The same three ids serve both kinds, so an id is
 * unique only among permissions or only among roles.
 */
package com.avast.business.platform.permission.config;

import com.avast.business.id.UUIDByteStringMapper;
import com.avast.business.platform.permission.model.StoredPermission;
import com.avast.business.platform.permission.model.StoredRole;
import com.google.common.collect.ImmutableList;
import com.google.protobuf.ByteString;

import java.util.UUID;

public final class PermissionConfiguration {

    public static final ByteString UUID_1 = UUIDByteStringMapper.uuidToByteString(UUID.fromString("00000000-0000-0000-0000-000000000001"));
    public static final ByteString UUID_2 = UUIDByteStringMapper.uuidToByteString(UUID.fromString("00000000-0000-0000-0000-000000000002"));
    public static final ByteString UUID_3 = UUIDByteStringMapper.uuidToByteString(UUID.fromString("00000000-0000-0000-0000-000000000003"));

    /**
     * Static fields initialize in text order, so this must stay above the roles that use it; moved
     * below, ImmutableList.of would receive null and class initialization would fail. It is not
     * final, so reassigning it later leaves the roles holding the first instance.
     */
    public static StoredPermission allPermissions = new StoredPermission(UUID_1, ":*:*:*", "User can do all.");

    public static final StoredRole ACCOUNT_ADMINISTRATOR_ROLE = new StoredRole(UUID_1, "Admin", "Account Administrator user role.",
        ImmutableList.of(allPermissions));
    public static final StoredRole administratorRole = new StoredRole(UUID_2, "Administrator", "Administrator user role.", ImmutableList.of(allPermissions));

    public static final StoredPermission readOnlyPermission = new StoredPermission(UUID_2, ":*:*:READ", "User can only read.");
    public static StoredRole readOnlyUser = new StoredRole(UUID_3, "Viewer", "Read only user.", ImmutableList.of(readOnlyPermission));


}
