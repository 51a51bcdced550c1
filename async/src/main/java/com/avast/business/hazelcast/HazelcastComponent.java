package com.avast.business.hazelcast;

import com.hazelcast.core.HazelcastInstance;

import java.util.Optional;

/**
 * A part that works on the Hazelcast member of a {@link HazelcastNode}.
 */
public abstract class HazelcastComponent {

    private final HazelcastNode hazelcastNode;

    protected HazelcastComponent(HazelcastNode hazelcastNode) {
        this.hazelcastNode = hazelcastNode;
    }

    protected HazelcastNode node() {
        return hazelcastNode;
    }

    /**
     * @return the member, or empty while it is not running
     */
    protected Optional<HazelcastInstance> getOptionalHazelcastInstance() {
        return hazelcastNode.getHazelcastInstance();
    }
}
