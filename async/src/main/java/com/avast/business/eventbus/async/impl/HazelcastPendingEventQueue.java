/*
 * Backs the pending event queue with a Hazelcast distributed queue, so every node that uses the
 * same queue name shares one queue. PendingEvent values go through an XStream XML serializer
 * registered at construction. Each call fetches the instance anew and throws
 * HazelcastInstanceNotActiveException when it is gone, which AsyncEventExecutor treats as a
 * shutdown and exits its loop.
 */
package com.avast.business.eventbus.async.impl;

import com.avast.business.eventbus.async.impl.model.PendingEvent;
import com.avast.business.eventbus.async.repository.PendingEventQueue;
import com.avast.business.hazelcast.AnyObjectXmlStreamSerializer;
import com.avast.business.hazelcast.HazelcastComponent;
import com.avast.business.hazelcast.HazelcastNode;
import com.hazelcast.core.HazelcastInstanceNotActiveException;
import com.thoughtworks.xstream.XStream;

public class HazelcastPendingEventQueue extends HazelcastComponent implements PendingEventQueue {

    /**
     * Every instance of this class on a cluster reads and writes the queue under this one name.
     */
    private final String queueName = "pendingAsyncEvent";

    public HazelcastPendingEventQueue(HazelcastNode hazelcastNode) {
        super(hazelcastNode);
        // Registered in the constructor so that PendingEvent can be serialized before the first
        // offer or take.
        node().addSerializer(PendingEvent.class, new AnyObjectXmlStreamSerializer(new XStream()));
    }

    @Override
    public boolean offer(PendingEvent pendingEvent) {
        return getOptionalHazelcastInstance()
                .orElseThrow(HazelcastInstanceNotActiveException::new)
                .getQueue(queueName)
                .offer(pendingEvent);
    }

    @Override
    public PendingEvent take() throws InterruptedException {
        return (PendingEvent) getOptionalHazelcastInstance()
                .orElseThrow(HazelcastInstanceNotActiveException::new)
                .getQueue(queueName)
                .take();
    }

}
