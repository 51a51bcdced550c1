/*
 * Installs the application's Shiro security manager once the Spring context is refreshed. It
 * builds the manager from shiro.ini on the classpath, sets the injected realm on it, and publishes
 * it through SecurityUtils for the whole JVM.
 */
package com.avast.business.web.ui.authorization.shiro;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.config.IniSecurityManagerFactory;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.util.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

@Named
public class ShiroBootstrap implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShiroBootstrap.class);

    private static final String SHIRO_INI_PATH = "classpath:shiro.ini";

    private final AuthorizingRealm realm;

    @Inject
    public ShiroBootstrap(AuthorizingRealm realm) {
        this.realm = realm;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent ignored) {
        onStart();
    }

    public void onStart() {
        LOGGER.debug("Initializing Apache Shiro.");
        Factory<org.apache.shiro.mgt.SecurityManager> factory = new IniSecurityManagerFactory(SHIRO_INI_PATH);
        // The ini must define a RealmSecurityManager, or this cast fails; setRealm then replaces
        // any realms the ini configured.
        RealmSecurityManager securityManager = (RealmSecurityManager) factory.getInstance();
        securityManager.setRealm(realm);
        // make the SecurityManager accessible as a JVM singleton
        SecurityUtils.setSecurityManager(securityManager);
    }
}
