package com.avast.business.profile;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.context.ApplicationContext;

/**
 * Information about profiles.
 */
@Named
public final class ActiveProfiles {
    private final ApplicationContext context;

    @Inject
    public ActiveProfiles(ApplicationContext context) {
        this.context = context;
    }

    /**
     * Check if profile is enabled
     *
     * @param name to check
     * @return true for enable profile
     */
    public boolean isActive(String name) {
        // The profiles are read again on every call, and the match is exact and case sensitive.
        return list().stream().anyMatch(n -> n.equals(name));
    }

    /**
     * Get enable active profiles
     *
     * @return profiles
     */
    public Set<String> list() {
        String profiles[] = context.getEnvironment().getActiveProfiles();
        // Duplicates collapse, and the set has no defined order.
        return Arrays.stream(profiles).collect(Collectors.toSet());
    }
}
