/*
 * Identity behaviour registered only under the on-premise profile. It overrides nothing, so a
 * missing identity raises IllegalStateException, and registered and unregistered identities both
 * reach the base no-op hooks, leaving no account chosen and no session login.
 */
package com.avast.business.web.ui.interceptor.identity;

import com.avast.business.platform.user.UserMappingService;
import com.avast.business.web.ui.authentication.CurrentSession;
import com.avast.business.web.ui.authentication.IdentityProvider;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Profile;

@Named
@Profile("on-premise")
public class SignUpServiceOnPremiseIdentityBehaviour extends IdentityBehaviour {

    @Inject
    public SignUpServiceOnPremiseIdentityBehaviour(IdentityProvider identityProvider,
                                                   UserMappingService userMappingService,
                                                   ActiveAccountResolver activeAccountResolver,
                                                   CurrentSession currentSession) {
        super(identityProvider, userMappingService, activeAccountResolver, currentSession);
    }

}
