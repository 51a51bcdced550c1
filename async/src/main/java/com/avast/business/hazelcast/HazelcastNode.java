/*
 * Holds a Hazelcast config and creates the member in start, shutting it down in stop. Spring
 * drives both through SmartLifecycle in the infrastructure phase, so the member starts before
 * phase-0 beans and stops after them. addSerializer writes into the config and is refused once a
 * member exists, because the member has already been built from that config. Readers reach the
 * instance through a volatile field without taking the lock.
 */
package com.avast.business.hazelcast;

import com.avast.business.config.DefaultSmartLifecycle;
import com.hazelcast.config.Config;
import com.hazelcast.config.SerializerConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.nio.serialization.Serializer;

import java.util.Optional;

/**
 * A Hazelcast member embedded in this process. Serializers are added before it starts.
 */
public class HazelcastNode implements DefaultSmartLifecycle {

    private final Config config;
    /**
     * Written only inside synchronized methods; volatile lets getHazelcastInstance read it without
     * locking.
     */
    private volatile HazelcastInstance hazelcastInstance;

    public HazelcastNode(Config config) {
        this.config = config;
    }

    /**
     * Synchronized so a serializer cannot be added while start is creating the member.
     */
    public synchronized void addSerializer(Class<?> typeClass, Serializer serializer) {
        if (hazelcastInstance != null) {
            throw new IllegalStateException("Serializers must be added before the Hazelcast member starts.");
        }
        config.getSerializationConfig().addSerializerConfig(new SerializerConfig().setTypeClass(typeClass).setImplementation(serializer));
    }

    public Optional<HazelcastInstance> getHazelcastInstance() {
        // Copied into a local so that the null check and the use see the same value even if stop
        // clears the field in between.
        HazelcastInstance instance = hazelcastInstance;
        // A member that was shut down by other means also reports empty, even though the field is
        // still set.
        return instance != null && instance.getLifecycleService().isRunning() ? Optional.of(instance) : Optional.empty();
    }

    @Override
    public synchronized void start() {
        // A second start keeps the existing member instead of creating another.
        if (hazelcastInstance == null) {
            hazelcastInstance = Hazelcast.newHazelcastInstance(config);
        }
    }

    @Override
    public synchronized void stop() {
        if (hazelcastInstance != null) {
            hazelcastInstance.shutdown();
            // Clearing the field lets a later start build a fresh member from the same config, and
            // addSerializer is accepted again until then.
            hazelcastInstance = null;
        }
    }

    @Override
    public boolean isRunning() {
        return getHazelcastInstance().isPresent();
    }

    @Override
    public int getPhase() {
        // -100 runs before the default phase 0 on start and after it on stop.
        return INFRASTRUCTURE_PHASE;
    }
}
