/*
 * Runs the same publish-and-deliver check as EventBusTest in a separate Spring context, where the
 * property selects the Hazelcast pending-event queue. Pending events then travel through the
 * embedded Hazelcast queue. The shared helper subscribes the static Recorder to this context's bus
 * as well, and polls the same database for rows.
 */
package com.avast.business.application.eventbus;

import static org.assertj.core.api.Assertions.assertThat;

import com.avast.business.eventbus.EventBus;
import com.avast.business.eventbus.async.impl.HazelcastPendingEventQueue;
import com.avast.business.eventbus.async.repository.PendingEventQueue;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.id.IdUtil;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = "async-event-bus.pending-event-queue=hazelcast")
class HazelcastEventBusTest {

    @Autowired
    PendingEventQueue pendingEventQueue;
    @Autowired
    EventBus eventBus;
    @Autowired
    ExecutionContextExecutor executor;
    @Autowired
    TransactionClient transactionClient;

    @Test
    void asyncEventTravelsThroughTheEmbeddedHazelcastQueue() throws InterruptedException {
        // Guards that the property really switched the queue bean, so the delivery below goes
        // through Hazelcast.
        assertThat(pendingEventQueue).isInstanceOf(HazelcastPendingEventQueue.class);
        EventBusTest.publishAndAwaitDelivery(eventBus, executor, transactionClient, IdUtil.idAsByteString(UUID.randomUUID()));
    }
}
