/*
 * Identity handling for authenticated REST controllers, where failures become HTTP 401 responses
 * instead of redirects. No identity and an identity with no accounts are both answered with an
 * error body and an unauthorized status. A registered identity gets the same account selection and
 * session login as pages, but no active-account cookie is written.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.http.Request;
import com.avast.business.http.Response;
import com.avast.business.platform.user.UserMappingService;
import com.avast.business.platform.user.model.ExternalUser;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.IdentityProvider;
import com.avast.business.web.ui.exception.WebErrorCode;
import com.avast.business.web.ui.servlet.ResponseWriter;
import com.avast.business.web.ui.servlet.ServletResponse;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class AuthenticatedServiceIdentityBehaviour extends IdentityBehaviour {

    private final ResponseWriter responseWriter;

    @Inject
    public AuthenticatedServiceIdentityBehaviour(IdentityProvider identityProvider,
                                                 ResponseWriter responseWriter,
                                                 UserMappingService userMappingService,
                                                 ActiveAccountResolver activeAccountResolver,
                                                 CurrentSession currentSession) {
        super(identityProvider, userMappingService, activeAccountResolver, currentSession);
        this.responseWriter = responseWriter;
    }

    @Override
    public void noIdentity(Request request, Response response) throws Exception {
        writeErrorMessage(response);
        response.sendUnAuthorized();
    }

    @Override
    protected void identityNotRegistered(Request request, Response response) throws Exception {
        writeErrorMessage(response);
        response.sendUnAuthorized();
    }

    private void writeErrorMessage(Response response) {
        // Writing the error body needs the raw servlet response, so for any other Response
        // implementation only the 401 status is sent.
        if (response instanceof ServletResponse) {
            responseWriter.writeError(((ServletResponse) response).getHttpServletResponse(), WebErrorCode.AUTHENTICATION_UNAUTHORIZED);
        }
    }

    @Override
    protected void identityRegistered(Request request, Response response, ExternalUser externalUser, Set<ShardContext<?>> accounts) throws Exception {
        // Reuses the base path: pick the active account from the request or the stored mappings,
        // then log in if the session is not already on it.
        handleRegisteredIdentity(request, response, externalUser, accounts);
    }
}
