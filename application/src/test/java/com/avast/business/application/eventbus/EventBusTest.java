/*
 * Exercises the asynchronous event bus in the running application. Publishing inside a shard
 * transaction stores one async_event row per subscriber, and delivery happens after commit in the
 * shard's context. Failing subscribers are retried with growing waits and then flagged failed, and
 * recovery clears the flag. The tests also cover synchronous Guava subscribers, stale rows
 * delivered along with the next event, and uniqueness of event and subscriber ids. A static
 * Recorder is subscribed once per EventBus instance, and helpers poll the database over plain JDBC
 * to see what is committed.
 */
package com.avast.business.application.eventbus;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.eventbus.EventBus;
import com.avast.business.eventbus.async.impl.AsyncEventRecover;
import com.avast.business.eventbus.async.impl.AsyncEventService;
import com.avast.business.eventbus.async.impl.subscriber.Subscribers;
import com.avast.business.eventbus.async.mybatis.repository.AsyncEventMapper;
import com.avast.business.eventbus.async.mybatis.repository.AsyncEventRecord;
import com.avast.business.eventbus.async.mybatis.repository.AsyncEventRepository;
import com.avast.business.eventbus.async.mybatis.repository.InMemoryAsyncEventDao;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.id.IdUtil;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.google.common.eventbus.Subscribe;
import com.google.protobuf.ByteString;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class EventBusTest {

    /**
     * Static, so one recorder serves every test and every Spring context in the program. Its lists
     * accumulate deliveries across tests, so assertions use contains or slices rather than exact
     * contents.
     */
    static final TestEvents.Recorder RECORDER = new TestEvents.Recorder();

    @Autowired
    EventBus eventBus;
    @Autowired
    ExecutionContextExecutor executor;
    @Autowired
    TransactionClient transactionClient;
    @Autowired
    Subscribers subscribers;
    @Autowired
    AsyncEventService asyncEventService;
    @Autowired
    AsyncEventRecover asyncEventRecover;
    @Autowired
    AsyncEventMapper asyncEventMapper;

    final ByteString company = IdUtil.idAsByteString(UUID.randomUUID());
    final ShardContext<?> shard = new ByteStringShardContext(company);

    @BeforeEach
    void subscribe() {
        subscribeOncePerProgram(eventBus);
    }

    /**
     * A second subscription to the same bus would clash on the recorder's subscriber ids, as the
     * last test shows with register. The buses already joined are therefore kept in its subscribed
     * list.
     */
    static void subscribeOncePerProgram(EventBus eventBus) {
        if (!RECORDER.subscribed.contains(eventBus)) {
            eventBus.subscribe(RECORDER);
            RECORDER.subscribed.add(eventBus);
        }
    }

    void publishInTransaction(Object event) {
        // The shard context is read from ExecutionEnvironment inside the executor's callback,
        // where the executor has just set it; the event is published inside that transaction.
        executor.inExecutionContext(shard, () -> transactionClient.inTransaction(() -> {
            eventBus.publish(event);
            return null;
        }, ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class)));
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, then asserts once more, so a timeout
     * fails the test instead of passing silently.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    static List<String> rows(ByteString company) {
        // A fresh connection outside any transaction sees only committed rows.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/business_platform_test", "postgres", "")) {
            return rows(company, connection);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each row becomes the subscriber id, with ":failed" appended when flagged, ordered by
     * subscriber id so lists compare stably. The id is bound as text and cast to uuid in SQL.
     */
    static List<String> rows(ByteString company, Connection connection) {
        List<String> rows = new ArrayList<>();
        try (var statement = connection.prepareStatement("SELECT subscriber_class_id, failed FROM async_event WHERE company_id = ?::uuid ORDER BY 1")) {
            statement.setString(1, IdUtil.idAsString(company));
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    rows.add(resultSet.getString(1) + (resultSet.getBoolean(2) ? ":failed" : ""));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /**
     * The event is stored once per subscriber in the transaction, and after the commit each subscriber gets it in the
     * shard's context, the internal one mapped from the company event; then the rows are gone.
     */
    static void publishAndAwaitDelivery(EventBus eventBus, ExecutionContextExecutor executor, TransactionClient transactionClient,
                                        ByteString company) throws InterruptedException {
        subscribeOncePerProgram(eventBus);
        ShardContext<?> shard = new ByteStringShardContext(company);
        String value = UUID.randomUUID().toString();
        // Inside the open transaction, the rows are read through the transaction's own connection,
        // the only one that sees them before commit. test-internal has a row because it handles
        // CompanyEvent through its mapping.
        executor.inExecutionContext(shard, () -> transactionClient.inTransaction(() -> {
            eventBus.publish(new TestEvents.CompanyEvent(company, value));
            assertThat(rows(company, transactionClient.getCurrentTransaction().getSqlSession().getConnection()))
                    .contains("test-internal", "test-recording");
            return null;
        }, ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class)));

        // A random value ties both the direct and the mapped delivery to this publish, not to
        // earlier ones.
        await(() -> RECORDER.received.containsAll(List.of("company:" + value, "internal:" + value)));
        assertThat(RECORDER.contexts).contains(shard);
        // Delivered rows are deleted, so the company's list empties once both subscribers are
        // done.
        await(() -> rows(company).isEmpty());
    }

    @Test
    void asyncEventIsDeliveredAfterCommit() throws InterruptedException {
        publishAndAwaitDelivery(eventBus, executor, transactionClient, company);
    }

    @Test
    void guavaSubscribersGetEventsAndTheirFailuresComeBack() {
        // A plain Guava subscriber runs during publish itself, so received is already filled when
        // the assertion runs.
        List<Object> received = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(String event) {
                received.add(event);
                if (event.equals("fail")) {
                    throw new IllegalArgumentException("guava subscriber fails");
                }
            }
        };
        eventBus.subscribe(subscriber);
        try {
            executor.inExecutionContext(shard, () -> eventBus.publish("hello"));
            assertThat(received).containsExactly("hello");
            // The subscriber's exception comes back as the single suppressed exception of a
            // BusinessConsoleException.
            assertThatThrownBy(() -> executor.inExecutionContext(shard, () -> eventBus.publish("fail")))
                    .isInstanceOf(BusinessConsoleException.class)
                    .satisfies(e -> assertThat(e.getSuppressed()).singleElement().isInstanceOf(IllegalArgumentException.class));
        } finally {
            // Unsubscribed in finally because the bus is shared by every test in the context.
            eventBus.unsubscribe(subscriber);
        }
        // InternalEvent does not implement SourcedEvent, and publishing it is refused with a
        // message naming that interface.
        assertThatThrownBy(() -> executor.inExecutionContext(shard, () -> {
            eventBus.publish(new TestEvents.InternalEvent());
            return null;
        })).isInstanceOf(BusinessConsoleException.class).hasMessageContaining("SourcedEvent");
    }

    @Test
    void aFailingSubscriberIsRetriedThenTrashedAndRecovered() throws InterruptedException {
        // failures grows across all tests, so only entries after this index belong to this
        // publish.
        int before = RECORDER.failures.size();
        publishInTransaction(new TestEvents.FailingEvent(company));

        // The row is flagged failed after three attempts. Gaps of at least 900 ms and then 1900 ms
        // show the wait grows between retries.
        await(() -> rows(company).equals(List.of("test-failing:failed")));
        List<Long> attempts = RECORDER.failures.subList(before, RECORDER.failures.size());
        assertThat(attempts).hasSize(3);
        assertThat(attempts.get(1) - attempts.get(0)).isGreaterThanOrEqualTo(900);
        assertThat(attempts.get(2) - attempts.get(1)).isGreaterThanOrEqualTo(1900);

        // Recovery clears the failed flag and leaves the row pending.
        asyncEventRecover.execute();
        assertThat(rows(company)).containsExactly("test-failing");

        // On the in-memory DAO, moveToTrash takes the record out of lookup by id and puts it in
        // the trash, counted as one.
        InMemoryAsyncEventDao memory = new InMemoryAsyncEventDao();
        ByteString id = memory.create(new AsyncEventRecord()).getId();
        new AsyncEventRepository(memory, subscribers, asyncEventMapper).moveToTrash(id);
        assertThat(memory.getByIdAndStale(id, 0, 10)).isEmpty();
        assertThat(memory.trashSize()).isEqualTo(1);
    }

    @Test
    void staleEventsRideAlongWithTheNextOne() throws Exception {
        String value = UUID.randomUUID().toString();
        // The row is created through asyncEventService.create directly rather than through
        // publish, and it is still there afterwards, undelivered.
        executor.inExecutionContext(shard, () -> transactionClient.inTransaction(() ->
                asyncEventService.create(company, List.of(new TestEvents.CompanyEvent(company, value))),
                ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class)));
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/business_platform_test", "postgres", "")) {
            // last_read set to 0 marks the row stale, so the next delivery for this company picks
            // it up too.
            connection.createStatement().execute("UPDATE async_event SET last_read = 0 WHERE company_id = '"
                    + IdUtil.idAsString(company) + "'");
        }
        assertThat(rows(company)).containsExactly("test-recording");

        publishAndAwaitDelivery(eventBus, executor, transactionClient, company);
        // The old value arrives together with the new publish.
        assertThat(RECORDER.received).contains("company:" + value);
    }

    @Test
    void eventIdsAndSubscriberIdsAreUnique() {
        // Event ids resolve to their classes. An unknown id is false for isRegisteredEvent but
        // throws from getEvent.
        assertThat(subscribers.getEvent("test-company-event")).isEqualTo(TestEvents.CompanyEvent.class);
        assertThat(subscribers.isRegisteredEvent("no-such-event")).isFalse();
        assertThatThrownBy(() -> subscribers.getEvent("no-such-event")).isInstanceOf(BusinessConsoleException.class);
        // A second Recorder repeats subscriber ids that are already registered, so registration is
        // refused.
        assertThatThrownBy(() -> subscribers.register(new TestEvents.Recorder()))
                .isInstanceOf(BusinessConsoleException.class).hasMessageContaining("already registered");
    }
}
