/*
 * Togglz feature toggles that ask a shared FeatureManager whether they are active. The nested
 * Injector bean stores that manager on every constant, so isActive works only after
 * Injector.postConstruct has run.
 */
package com.avast.business.featuretoggles;

import java.util.EnumSet;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.annotation.Lazy;
import org.togglz.core.Feature;
import org.togglz.core.annotation.EnabledByDefault;
import org.togglz.core.annotation.Label;
import org.togglz.core.manager.FeatureManager;

public enum SmbFeature implements Feature {

    /**
     * This is the only constant marked enabled by default when Togglz has no stored state for it.
     */
    @EnabledByDefault
    @Label("Release info is able to work with or without signed produpd.xml")
    SMB_SIGNATURE_FAIL_SAFE_RELEASE_INFO,

    @Label("Allow having multiple accounts per one user.")
    SMB_MULTIPLE_ACCOUNTS_PER_USER,

    @Label("Temporary feature toggle while migrating from netty-rmi to no netty-rmi")
    NO_NETTY_RMI,

    @Label("Allows to signup and login into AVG branded business console")
    AVG_BRANDED_BUSINESS_CONSOLE;

    private transient FeatureManager featureManager;

    public void setFeatureManager(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    /**
     * Until the Injector has run, featureManager is null and this call throws
     * NullPointerException.
     */
    public boolean isActive() {
        return featureManager.isActive(this);
    }

    /**
     * Lazy(false) makes the bean get created at context startup rather than on first lookup.
     */
    @Lazy(false)
    @Named
    public static class Injector {
        private final FeatureManager featureManager;

        @Inject
        public Injector(FeatureManager featureManager) {
            this.featureManager = featureManager;
        }

        @PostConstruct
        public void postConstruct() {
            EnumSet.allOf(SmbFeature.class).forEach(feature -> feature.setFeatureManager(featureManager));
        }
    }
}
