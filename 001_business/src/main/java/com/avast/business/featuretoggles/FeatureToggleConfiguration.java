package com.avast.business.featuretoggles;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.togglz.core.manager.FeatureManager;
import org.togglz.core.manager.FeatureManagerBuilder;
import org.togglz.core.repository.mem.InMemoryStateRepository;
import org.togglz.core.user.NoOpUserProvider;

/**
 * The toggles of {@link SmbFeature}, kept in memory from their defaults.
 */
@Configuration
public class FeatureToggleConfiguration {

	@Bean
	public FeatureManager featureManager() {
		return new FeatureManagerBuilder()
				.featureEnum(SmbFeature.class)
				.stateRepository(new InMemoryStateRepository())
				.userProvider(new NoOpUserProvider())
				.build();
	}
}
