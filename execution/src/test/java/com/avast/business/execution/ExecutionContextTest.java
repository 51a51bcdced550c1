/*
 * Starts a small Spring context holding the JSON mapper, settings, serializer and executor, then
 * checks four things. ExecutionContextExecutor runs code inside a shard execution context and
 * removes it afterwards. ExecutionContextSerializer turns that context into a
 * SavedExecutionContext and back. Checked and unchecked failures are handled differently, and the
 * fluent executor accepts ids in web id and UUID form. The beans are shared static state, made
 * once in startBeans and closed in stopBeans, so no test may depend on another test having run
 * first.
 */
package com.avast.business.execution;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.execution.executor.FluentExecutionContextExecutor;
import com.avast.business.id.IdUtil;
import com.avast.business.execution.serialize.ExecutionContextSerializer;
import com.avast.business.execution.serialize.SavedExecutionContext;
import com.avast.business.execution.settings.ExecutionContextSettings;
import com.avast.business.json.JsonMapper;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class ExecutionContextTest {

    /**
     * The same 32-character string the tests expect to find in the MDC and in the serialized JSON.
     */
    private static final ShardContext<?> SHARD = ByteStringShardContext.fromString("00000000000000000000000000000007");

    private static AnnotationConfigApplicationContext context;
    private static ExecutionContextExecutor executor;
    private static ExecutionContextSerializer serializer;

    @BeforeAll
    static void startBeans() {
        // Only these four classes are registered, so the executor and the serializer get their
        // dependencies from these classes alone.
        context = new AnnotationConfigApplicationContext(JsonMapper.class, ExecutionContextSettings.class,
                ExecutionContextSerializer.class, ExecutionContextExecutor.class);
        executor = context.getBean(ExecutionContextExecutor.class);
        serializer = context.getBean(ExecutionContextSerializer.class);
    }

    @AfterAll
    static void stopBeans() {
        context.close();
    }

    @Test
    void contextIsRunSavedAndRestored() {
        // While the call runs, the MDC holds the shard context string. The lambda serializes the
        // current ShardExecutionContextImpl, so its result outlives the call.
        SavedExecutionContext saved = executor.inExecutionContext(SHARD, () -> {
            assertThat(MDC.get("shardContext")).isEqualTo("00000000000000000000000000000007");
            return serializer.serialize(ExecutionEnvironment.getExecutionContext(ShardExecutionContextImpl.class));
        });
        // Once the call returns, both the execution context and the MDC key have been removed.
        assertThat(ExecutionEnvironment.isExecutionContext()).isFalse();
        assertThat(MDC.get("shardContext")).isNull();
        assertThat(saved.getSerializedContext()).contains("\"shardContext\":\"00000000000000000000000000000007\"");

        ExecutionContext restored = serializer.deserialize(saved);
        assertThat(restored).isInstanceOf(ShardExecutionContextImpl.class);
        assertThat(((ShardExecutionContext) restored).getShardContext()).isEqualTo(SHARD);

        // Runs the executor nested inside the restored context. The correlation id seen inside
        // must equal the restored one, so the nested call keeps the outer id rather than making a
        // new one.
        String correlationId = ExecutionEnvironment.inExecutionContext(restored).call(() ->
                executor.inExecutionContext(SHARD, () -> ExecutionEnvironment.getExecutionContext().getCorrelationId()));
        assertThat(correlationId).isEqualTo(restored.getCorrelationId());
    }

    @Test
    void savedContextWithoutTypeIsAShardContextAndAnUnknownTypeFails() {
        // JSON without a type name. The shardContext text 0a0b must come back as exactly the two
        // bytes 10 and 11.
        String json = "{\"shardContext\":\"0a0b\",\"correlationId\":\"c-1\",\"remoteAddress\":null}";

        // A null type is read as a shard context. A type name that matches nothing throws
        // BusinessConsoleException instead.
        ExecutionContext restored = serializer.deserialize(new SavedExecutionContext(null, json));
        assertThat(((ShardExecutionContext) restored).getShardContextValue(com.google.protobuf.ByteString.class).toByteArray())
                .containsExactly(10, 11);
        assertThat(restored.getCorrelationId()).isEqualTo("c-1");

        assertThatThrownBy(() -> serializer.deserialize(new SavedExecutionContext("NoSuchContext", json)))
                .isInstanceOf(BusinessConsoleException.class);
    }

    @Test
    void checkedFailuresAreWrappedAndUncheckedOnesPassThrough() {
        // A checked IOException comes out wrapped in BusinessConsoleException, with the original
        // exception as its cause.
        assertThatThrownBy(() -> executor.inExecutionContext(SHARD, () -> {
            throw new IOException("disk");
        })).isInstanceOf(BusinessConsoleException.class).hasCauseInstanceOf(IOException.class);

        // An unchecked exception is rethrown as the very same instance, and no execution context
        // is left behind afterwards.
        IllegalStateException failure = new IllegalStateException("state");
        assertThatThrownBy(() -> executor.inExecutionContext(SHARD, () -> {
            throw failure;
        })).isSameAs(failure);
        assertThat(ExecutionEnvironment.isExecutionContext()).isFalse();
    }

    @Test
    void fluentCallsTakeWebIdsAndUuids() {
        // These bytes give a web id containing both '-' and '_', as the next assertion requires,
        // so the fluent id parsing is tested with those characters.
        ByteString bytes = ByteString.copyFrom(new byte[] {-5, -1, -65, -5, -1, -65, -5, -1, -65, -5, -1, -65, -5, -1, -65, 1});
        String webId = IdUtil.byteStringIdAsWebId(bytes);
        assertThat(webId).contains("-", "_");
        UUID uuid = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");

        Fluent fluent = new Fluent(executor);
        // The web id and the UUID text must each end up in the MDC as the hex form of the same id
        // bytes.
        assertThat(fluent.shardContextOf(webId)).isEqualTo(IdUtil.idAsHexString(bytes));
        assertThat(fluent.shardContextOf(uuid.toString())).isEqualTo(IdUtil.idAsHexString(IdUtil.idAsByteString(uuid)));
    }

    /**
     * Subclass that reaches the fluent builder. shardContextOf returns the MDC value seen while
     * running with the shard context built from the given id.
     */
    private static final class Fluent extends FluentExecutionContextExecutor {

        Fluent(ExecutionContextExecutor executor) {
            super(executor);
        }

        String shardContextOf(String id) {
            // A lambda cannot assign a local variable, so the value is carried out through an
            // AtomicReference.
            AtomicReference<String> seen = new AtomicReference<>();
            inExecutionContext().with(toShardContext(id)).action(() -> seen.set(MDC.get("shardContext"))).call();
            return seen.get();
        }
    }
}
