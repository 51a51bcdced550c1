/*
 * Base Shiro realm that turns a user's stored roles and permissions into authorization info. Shiro
 * calls doGetAuthorizationInfo on a cache miss. The user id comes from the principal, or from the
 * current session when the principal carries none, and is passed to UserRoleService. Results are
 * cached in memory per principal, and the public clearCachedAuthorizationInfo lets callers evict
 * them. Subclasses supply authentication, which AuthorizingRealm leaves abstract.
 */
package com.avast.business.web.ui.authorization.shiro;

import com.avast.business.exception.BusinessConsoleErrorCode;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.RmiErrorResponseException;
import com.avast.business.platform.user.UserRoleService;
import com.avast.business.platform.user.exception.UserMissingInDbException;
import com.avast.business.platform.user.model.Permission;
import com.avast.business.platform.user.model.RolesWithPermissions;
import com.avast.business.platform.user.model.User;
import com.avast.business.platform.user.model.UserRole;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authorization.Principal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.MemoryConstrainedCacheManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

public abstract class AbstractAuthorizingRealm extends AuthorizingRealm {

    protected final UserRoleService userRoleService;
    protected final CurrentSession currentSession;

    protected AbstractAuthorizingRealm(UserRoleService userRoleService, CurrentSession currentSession) {
        // The memory-constrained cache keeps authorization info, so repeated permission checks
        // skip the role lookup. Entries may be dropped under memory pressure, which only causes a
        // fresh lookup.
        super(new MemoryConstrainedCacheManager());
        this.userRoleService = userRoleService;
        this.currentSession = currentSession;
    }

    /**
     * This is called by Shiro when it cannot find authorization info in the cache.
     */
    @Override
    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principal) {
        if (principal == null) {
            throw new AuthorizationException("PrincipalCollection method argument cannot be null.");
        }
        UUID userId;

        // Assumes the primary principal is the application's Principal type, as ExternalUserRealm
        // supplies; any other type fails this cast.
        Principal avastPrincipal = (Principal) getAvailablePrincipal(principal);
        // A principal without a user id falls back to the user stored in the current session; if
        // there is neither, authorization fails.
        if (avastPrincipal.getUserId() == null){
            User loggedInUser = currentSession.user();
            if (loggedInUser != null) {
                userId = loggedInUser.getId();
            } else {
                throw new BusinessConsoleException("No current user found.");
            }
        } else {
            userId = avastPrincipal.getUserId();
        }

        RolesWithPermissions rolesWithPermissions;
        // try to get roles associated to user
        try {
            rolesWithPermissions = userRoleService.getRolesWithPermissionsByUser(userId);
        } catch (RmiErrorResponseException e) {
            // Remote errors are rewrapped with their console error code when they carry one;
            // otherwise they are rethrown unchanged.
            if (e.getErrorCode() instanceof BusinessConsoleErrorCode) {
                throw new BusinessConsoleException((BusinessConsoleErrorCode) e.getErrorCode(), e);
            }
            throw e;
        } catch (UserMissingInDbException ex) {
            // A user missing from the database propagates as is, rather than being reported as an
            // unavailable store.
            throw ex;
        } catch (Exception e) {
            throw new AuthorizationException("UserRole DataStorage is unavailable, user cannot be authorized.", e);
        }

        // Linked sets keep the service's order and drop repeated names; for example, roles admin,
        // viewer, admin become {admin, viewer}.
        Set<String> roleNames = new LinkedHashSet<>();
        for (UserRole role : rolesWithPermissions.getUserRoles()) {
            roleNames.add(role.getName());
        }
        Set<String> permissionNames = new LinkedHashSet<>();
        for (Permission permission : rolesWithPermissions.getPermissions()) {
            permissionNames.add(permission.getName());
        }
        SimpleAuthorizationInfo simpleAuthorizationInfo = new SimpleAuthorizationInfo();
        simpleAuthorizationInfo.setRoles(roleNames);
        simpleAuthorizationInfo.setStringPermissions(permissionNames);

        return simpleAuthorizationInfo;
    }

    /**
     * Made public (Shiro declares it protected), so code outside the realm hierarchy can evict a
     * principal's cached roles and permissions.
     */
    @Override
    public void clearCachedAuthorizationInfo(PrincipalCollection principals) {
        super.clearCachedAuthorizationInfo(principals);
    }
}
