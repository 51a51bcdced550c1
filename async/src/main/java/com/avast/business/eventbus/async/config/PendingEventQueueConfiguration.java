/*
 * Picks the pending-event queue from the async-event-bus.pending-event-queue setting. With
 * "hazelcast", it builds an embedded Hazelcast member that listens only on the loopback interface
 * and has multicast discovery off, plus a queue backed by that member. In every other case, a
 * bounded in-memory queue is made instead. The in-memory bean is conditional on no other
 * PendingEventQueue bean existing, so it steps aside when the Hazelcast queue is present.
 */
package com.avast.business.eventbus.async.config;

import com.avast.business.eventbus.async.impl.HazelcastPendingEventQueue;
import com.avast.business.eventbus.async.impl.InMemoryPendingEventQueue;
import com.avast.business.eventbus.async.repository.PendingEventQueue;
import com.avast.business.hazelcast.HazelcastNode;
import com.hazelcast.config.Config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The queue of the events waiting for their worker: in memory, or in a Hazelcast member embedded in this process
 * when async-event-bus.pending-event-queue is "hazelcast".
 */
@Configuration
public class PendingEventQueueConfiguration {

    private static final String QUEUE_SETTING = "async-event-bus.pending-event-queue";

    @Bean
    @ConditionalOnProperty(name = QUEUE_SETTING, havingValue = "hazelcast")
    public HazelcastNode hazelcastNode(@Value("${async-event-bus.hazelcast-port:5701}") int port) {
        Config config = new Config();
        // Turns off Hazelcast's phone-home reporting for this member.
        config.setProperty("hazelcast.phone.home.enabled", "false");
        // Multicast join is disabled and no other join method is enabled here.
        config.getNetworkConfig().setPort(port).getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        config.setProperty("hazelcast.socket.bind.any", "false");
        return new HazelcastNode(config);
    }

    @Bean
    @ConditionalOnProperty(name = QUEUE_SETTING, havingValue = "hazelcast")
    public PendingEventQueue hazelcastPendingEventQueue(HazelcastNode hazelcastNode) {
        return new HazelcastPendingEventQueue(hazelcastNode);
    }

    @Bean
    @ConditionalOnMissingBean(PendingEventQueue.class)
    public PendingEventQueue inMemoryPendingEventQueue(@Value("${async-event-bus.pending-event-queue-capacity:10000}") int capacity) {
        return new InMemoryPendingEventQueue(capacity);
    }
}
