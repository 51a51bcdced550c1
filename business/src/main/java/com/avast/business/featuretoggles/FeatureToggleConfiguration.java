package com.avast.business.featuretoggles;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.togglz.core.manager.FeatureManager;
import org.togglz.core.manager.FeatureManagerBuilder;
import org.togglz.core.repository.FeatureState;
import org.togglz.core.repository.mem.InMemoryStateRepository;
import org.togglz.core.user.NoOpUserProvider;

/**
 * The toggles of {@link SmbFeature}, kept in memory. A toggle's state is given by the setting
 * togglz.features.NAME.enabled; a toggle without the setting keeps its default.
 */
@Configuration
public class FeatureToggleConfiguration {

	@Bean
	public FeatureManager featureManager(Environment environment) {
		InMemoryStateRepository states = new InMemoryStateRepository();
		for (SmbFeature feature : SmbFeature.values()) {
			Boolean enabled = environment.getProperty("togglz.features." + feature.name() + ".enabled", Boolean.class);
			if (enabled != null) {
				states.setFeatureState(new FeatureState(feature, enabled));
			}
		}
		return new FeatureManagerBuilder()
				.featureEnum(SmbFeature.class)
				.stateRepository(states)
				.userProvider(new NoOpUserProvider())
				.build();
	}
}
