/*
 * Events and an asynchronous subscriber used only by the event bus tests. CompanyEvent and
 * FailingEvent implement SourcedEvent and carry the company id in source. InternalEvent does not,
 * and reaches its subscriber only through the handle mapping. Recorder keeps what its handlers see
 * in copy-on-write lists, because deliveries arrive on other threads while tests poll them.
 */
package com.avast.business.application.eventbus;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.eventbus.AsyncSubscriber;
import com.avast.business.eventbus.EventId;
import com.avast.business.eventbus.SourcedEvent;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.google.protobuf.ByteString;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The tests' own events and their asynchronous subscriber.
 */
final class TestEvents {

    private TestEvents() {
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @EventId("test-company-event")
    public static class CompanyEvent implements SourcedEvent {
        /**
         * Set to the company id, which is also the shard the tests publish in.
         */
        private ByteString source;
        private String value;
    }

    @Data
    @NoArgsConstructor
    @EventId("test-internal-event")
    public static class InternalEvent {
        private ByteString source;
        private String value;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @EventId("test-failing-event")
    public static class FailingEvent implements SourcedEvent {
        private ByteString source;
    }

    /**
     * Records what it receives, with the shard context it runs in and the time.
     */
    public static class Recorder {
        /**
         * Entries look like "company:<value>" or "internal:<value>".
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        final List<ShardContext<?>> contexts = new CopyOnWriteArrayList<>();
        /**
         * Wall-clock millisecond time of each failing attempt, used to measure retry gaps.
         */
        final List<Long> failures = new CopyOnWriteArrayList<>();
        /**
         * Buses this recorder has joined, kept by EventBusTest so it subscribes at most once per
         * bus.
         */
        final List<Object> subscribed = new CopyOnWriteArrayList<>();

        @AsyncSubscriber(id = "test-recording")
        public void onCompanyEvent(CompanyEvent event) {
            record("company:" + event.getValue());
        }

        /**
         * With handle = CompanyEvent.class, this subscriber is fed CompanyEvents as
         * InternalEvents, so both handlers record the same value.
         */
        @AsyncSubscriber(id = "test-internal", handle = CompanyEvent.class)
        public void onInternalEvent(InternalEvent event) {
            record("internal:" + event.getValue());
        }

        @AsyncSubscriber(id = "test-failing")
        public void onFailingEvent(FailingEvent event) {
            // Always throws, so the bus retries the event and finally flags its row failed.
            failures.add(System.currentTimeMillis());
            throw new IllegalStateException("subscriber fails");
        }

        private void record(String what) {
            // Records the shard context active during delivery, which tests compare with the
            // publisher's shard.
            contexts.add(ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class).getShardContext());
            received.add(what);
        }
    }
}
