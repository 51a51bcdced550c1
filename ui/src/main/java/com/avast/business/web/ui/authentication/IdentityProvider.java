/*
 * Extracts the external user from a request, returning empty when there is none, and sets or
 * clears the related cookie on the response.
 */
package com.avast.business.web.ui.authentication;

import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.platform.user.model.ExternalUser;

import java.util.Optional;

public interface IdentityProvider {

    Optional<ExternalUser> identityFromRequest(Request httpRequest, Response httpResponse) throws Exception;

    void createOrRemoveCookie(Request httpRequest, Response httpResponse);

}
