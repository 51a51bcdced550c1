/*
 * Tests the sharded MyBatis persistence layer against the test database through TestItemDao and
 * TestItemService. Each test instance gets a fresh random company as its shard key. The tests
 * cover versioned CRUD, soft delete and foreign keys, list type handling, and refusal of items
 * from another shard. They also cover transactions by annotation and by proxy, constrained queries
 * read from JSON, shard lookup and data-center updates, and saving and restoring execution
 * contexts. The rest covers mapping cleanup in ShardedEntitySetup, id generators and filter
 * expressions. inShard and inTransaction wrap each step so the DAO runs in the shard's context.
 */
package com.avast.business.application.persistence;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.bc.sharding.DataMappingShardingService;
import com.avast.bc.sharding.DatabaseShardingService;
import com.avast.bc.sharding.model.BasicLocation;
import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContext;
import com.avast.business.execution.ShardExecutionContextImpl;
import com.avast.business.execution.executor.ExecutionContextExecutor;
import com.avast.business.execution.serialize.ExecutionContextSerializer;
import com.avast.business.id.IdUtil;
import com.avast.business.json.JsonMapper;
import com.avast.business.persistence.core.ShardedDataSource;
import com.avast.business.persistence.filtering.Filter;
import com.avast.business.persistence.filtering.FilterOperator;
import com.avast.business.persistence.id.IdGenerator;
import com.avast.business.persistence.mybatis.dao.exception.DataStorageException;
import com.avast.business.persistence.mybatis.dao.exception.OptimisticLockException;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQuery;
import com.avast.business.persistence.mybatis.dao.query.ConstrainedQueryResult;
import com.avast.business.persistence.mybatis.dao.query.condition.Condition;
import com.avast.business.persistence.mybatis.dao.query.exception.ConstrainedQueryException;
import com.avast.business.persistence.mybatis.dao.query.filter.FilterComparison;
import com.avast.business.persistence.mybatis.dao.query.filter.FilterType;
import com.avast.business.persistence.mybatis.dao.query.sort.Sort;
import com.avast.business.persistence.mybatis.transaction.TransactionClient;
import com.avast.business.persistence.mybatis.transaction.TransactionalProxy;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.persistence.sharding.ShardManager;
import com.avast.business.persistence.sharding.ShardedEntitySetup;
import com.google.common.base.Throwables;
import com.google.protobuf.ByteString;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class PersistenceTest {

    @Autowired
    private ExecutionContextExecutor executor;
    @Autowired
    private ExecutionContextSerializer serializer;
    @Autowired
    private TransactionClient transactionClient;
    @Autowired
    private TransactionalProxy transactionalProxy;
    @Autowired
    private TestItemDao dao;
    @Autowired
    private TestItemService service;
    @Autowired
    private JsonMapper jsonMapper;
    @Autowired
    private ShardManager<?> shardManager;
    @Autowired
    private DatabaseShardingService databaseShardingService;
    @Autowired
    private ShardedDataSource shardedDataSource;
    @Autowired
    private IdGenerator<ByteString> byteStringIdGenerator;
    @Autowired
    private IdGenerator<UUID> uuidGenerator;

    private final ByteString company = IdUtil.idAsByteString(UUID.randomUUID());
    private final ShardContext<?> shard = new ByteStringShardContext(company);

    private <T> T inShard(Callable<T> work) {
        // Runs work with this test's shard as the execution context; DAO and data source calls
        // need it.
        return executor.inExecutionContext(shard, work);
    }

    /**
     * Opens a transaction inside the shard context, reading that context after inShard has set it.
     * Throwables.propagate rethrows runtime exceptions unchanged, so assertions see
     * OptimisticLockException or DataStorageException directly.
     */
    private <T> T inTransaction(Callable<T> work) {
        return inShard(() -> transactionClient.inTransaction(() -> {
            try {
                return work.call();
            } catch (Exception e) {
                throw Throwables.propagate(e);
            }
        }, ExecutionEnvironment.getExecutionContext(ShardExecutionContext.class)));
    }

    private TestItem item(String name, long amount, boolean active) {
        // The id is null, so create assigns one. The tags include one with a semicolon, which the
        // list type handler must store and read back intact.
        return new TestItem(company, null, name, amount, active, List.of("a;b", "c"));
    }

    @Test
    void crudWithVersionsSoftDeleteForeignKeysAndTypeHandlers() {
        TestItem parent = inTransaction(() -> dao.create(item("parent", 1, true)));
        // The generated id is 16 bytes, the size of a UUID, and create sets a positive version.
        assertThat(parent.getId().size()).isEqualTo(16);
        assertThat(parent.getVersion()).isPositive();

        TestItem child = item("child", 2, false);
        // The child points at the parent through parentId, the foreign key used further down. Its
        // empty tag list must also read back empty.
        child.setParentId(parent.getId());
        child.setTags(List.of());
        ByteString childId = inTransaction(() -> dao.create(child)).getId();

        TestItem read = inTransaction(() -> dao.get(parent.getId()));
        assertThat(read.getTags()).containsExactly("a;b", "c");
        assertThat(read.getCreatedAt()).isEqualTo(parent.getCreatedAt());
        assertThat(read.getCompanyId()).isEqualTo(company);
        assertThat(inTransaction(() -> dao.get(childId)).getTags()).isEmpty();
        TestItem edges = item("edges", 3, true);
        // Edge cases for the list handler: empty strings at both ends and a trailing backslash
        // must come back in order.
        edges.setTags(List.of("", "ends\\", "next", ""));
        ByteString edgesId = inTransaction(() -> dao.create(edges)).getId();
        assertThat(inTransaction(() -> dao.get(edgesId)).getTags()).containsExactly("", "ends\\", "next", "");

        read.setName("renamed");
        TestItem updated = inTransaction(() -> dao.update(read));
        assertThat(updated.getVersion()).isGreaterThan(read.getVersion());
        // read still holds the old version, so a second update from it is refused.
        assertThatThrownBy(() -> inTransaction(() -> dao.update(read))).isInstanceOf(OptimisticLockException.class);

        assertThat(inTransaction(() -> dao.getByForeignKey(parent.getId(), TestItem.class)))
                .extracting(TestItem::getName).containsExactly("child");
        // Deleting by foreign key soft-deletes the child: get returns null, while get with true
        // still finds the row, marked not valid.
        inTransaction(() -> {
            dao.deleteByForeignKey(parent.getId(), TestItem.class);
            return null;
        });
        assertThat(inTransaction(() -> dao.get(childId))).isNull();
        assertThat(inTransaction(() -> dao.get(childId, true)).isValid()).isFalse();

        inTransaction(() -> {
            dao.delete(updated);
            return null;
        });
        assertThat(inTransaction(() -> dao.get(parent.getId()))).isNull();
        // Unlike get, getCheckExists throws for a deleted item instead of returning null.
        assertThatThrownBy(() -> inTransaction(() -> dao.getCheckExists(parent.getId()))).isInstanceOf(DataStorageException.class);
    }

    @Test
    void anItemOfAnotherShardIsRefused() {
        // The item's company differs from the shard in context, so create refuses it.
        TestItem foreign = new TestItem(IdUtil.idAsByteString(UUID.randomUUID()), null, "x", 1, true, List.of());
        assertThatThrownBy(() -> inTransaction(() -> dao.create(foreign))).isInstanceOf(DataStorageException.class);
    }

    @Test
    void transactionsByAnnotationAndByProxyCommitOrRollBackAsAWhole() {
        inShard(() -> {
            // The second createAll fails after creating, and its whole call rolls back, leaving
            // only one and two. Outside a service call, the service reports no transaction.
            service.createAll(List.of(item("one", 1, true), item("two", 2, true)), false);
            assertThatThrownBy(() -> service.createAll(List.of(item("three", 3, true)), true))
                    .isInstanceOf(IllegalStateException.class);
            assertThat(service.inTransaction()).isFalse();
            return null;
        });
        // The proxy sets the shard context and transaction itself, so it is called outside
        // inShard. The failure arrives wrapped, with the IllegalStateException as root cause, and
        // the count stays 2.
        TestItemOperations proxy = transactionalProxy.newProxy(TestItemOperations.class, service, shard);
        assertThat(proxy.count(company)).isEqualTo(2);
        assertThatThrownBy(() -> proxy.createAll(List.of(item("four", 4, true)), true)).hasRootCauseInstanceOf(IllegalStateException.class);
        assertThat(proxy.count(company)).isEqualTo(2);
    }

    @Test
    void constrainedQueriesFilterSortAndPage() {
        inShard(() -> {
            service.createAll(List.of(item("alpha", 10, true), item("beta", 20, false), item("gamma", 30, true),
                    item("delta", 40, true)), false);
            return null;
        });
        // The condition is amount > 35, or not active, or name like "alp". With the filter amount
        // != 10, alpha (10) is dropped, beta (inactive) matches, gamma (30, active) does not, and
        // delta (40) matches. That gives two rows, delta then beta by descending amount. Start 1
        // with limit 1 leaves beta, while the total of 4 ignores every constraint.
        Condition condition = jsonMapper.map("{\"OR\":{\"condition\":["
                + "{\"OPERAND\":{\"field\":\"amount\",\"type\":\"numeric\",\"value\":\"35\",\"comparison\":\"gt\"}},"
                + "{\"NOT\":{\"condition\":{\"OPERAND\":{\"field\":\"active\",\"type\":\"boolean\",\"value\":\"true\",\"comparison\":\"eq\"}}}},"
                + "{\"AND\":{\"condition\":[{\"OPERAND\":{\"field\":\"name\",\"type\":\"string\",\"value\":\"alp\",\"comparison\":\"lk\"}}]}}]}}",
                Condition.class);
        ConstrainedQuery query = ConstrainedQuery.newBuilder()
                .withFilter(new com.avast.business.persistence.mybatis.dao.query.filter.Filter[] {
                        new com.avast.business.persistence.mybatis.dao.query.filter.Filter("amount", FilterType.NUMERIC, "10", FilterComparison.NOT_EQUAL)})
                .withCondition(condition)
                .withSort(new Sort[] {new Sort("amount", Sort.Direction.DESC)})
                .withStart(1).withLimit(1)
                .build();

        ConstrainedQueryResult<TestItem> result = inTransaction(() -> dao.getByCompanyAndConstraint(company, query));
        assertThat(result.getData()).extracting(TestItem::getName).containsExactly("beta");
        assertThat(result.getConstrainedCount()).isEqualTo(2);
        assertThat(result.getTotalCount()).isEqualTo(4);
        // A sort-only query read from JSON returns every item of the company, ordered by name.
        assertThat(inTransaction(() -> dao.getDataByCompanyAndConstraint(company,
                jsonMapper.map("{\"sort\":[{\"property\":\"name\",\"direction\":\"asc\"}]}", ConstrainedQuery.class))))
                .extracting(TestItem::getName).containsExactly("alpha", "beta", "delta", "gamma");
    }

    @Test
    void badConstrainedQueriesAreRefused() {
        // Sorting on a field the DAO does not know is refused.
        ConstrainedQuery unknownField = ConstrainedQuery.newBuilder().withSort(new Sort[] {new Sort("colour", null)}).build();
        assertThatThrownBy(() -> inTransaction(() -> dao.getByCompanyAndConstraint(company, unknownField)))
                .isInstanceOf(ConstrainedQueryException.class);

        // "maybe" is not a boolean value.
        ConstrainedQuery badValue = ConstrainedQuery.newBuilder().withFilter(new com.avast.business.persistence.mybatis.dao.query.filter.Filter[] {
                new com.avast.business.persistence.mybatis.dao.query.filter.Filter("active", FilterType.BOOLEAN, "maybe")}).build();
        assertThatThrownBy(() -> inTransaction(() -> dao.getByCompanyAndConstraint(company, badValue)))
                .isInstanceOf(ConstrainedQueryException.class);

        // parentId values must decode as base64 ids, and "*" is not a base64 character.
        ConstrainedQuery badId = ConstrainedQuery.newBuilder().withFilter(new com.avast.business.persistence.mybatis.dao.query.filter.Filter[] {
                new com.avast.business.persistence.mybatis.dao.query.filter.Filter("parentId", FilterType.STRING, "not*base64")}).build();
        assertThatThrownBy(() -> inTransaction(() -> dao.getByCompanyAndConstraint(company, badId)))
                .isInstanceOf(ConstrainedQueryException.class);

        // An unknown sort direction fails while the JSON is read, with ConstrainedQueryException
        // as the root cause.
        assertThatThrownBy(() -> jsonMapper.map("{\"sort\":[{\"property\":\"name\",\"direction\":\"sideways\"}]}", ConstrainedQuery.class))
                .hasRootCauseInstanceOf(ConstrainedQueryException.class);
    }

    @Test
    void shardLookupRoutingAndUpdatesInTheDataCenter() throws Exception {
        // Looking up by shard context and by the database the sharding service resolves for it
        // yields the same shard object.
        assertThat(shardManager.shardLookup(shard)).isSameAs(shardManager.shardLookup(databaseShardingService.lookupDatabase(shard)));
        inShard(() -> {
            service.createAll(List.of(item("one", 1, true)), false);
            return null;
        });
        // The named mapper statement runs with delete set and affects exactly the one item just
        // created for this company. A new value that is not an id makes the call throw.
        int updated = shardManager.updateInDataCenter("test.TestItemMapper.updateForeignKey", Map.of("foreignKeyColumn", "company_id",
                "foreignKeyValue", company, "delete", true));
        assertThat(updated).isEqualTo(1);
        assertThatThrownBy(() -> shardManager.updateInDataCenter("test.TestItemMapper.updateForeignKey", Map.of("foreignKeyColumn",
                "company_id", "foreignKeyValue", company, "foreignKeyNewValue", "not an id", "delete", false)))
                .isInstanceOf(RuntimeException.class);

        // Inside the shard context the sharded data source connects to the test database. Outside
        // any context, getConnection throws.
        String database = inShard(() -> {
            try (Connection connection = shardedDataSource.getConnection()) {
                return connection.getCatalog();
            }
        });
        assertThat(database).isEqualTo("business_platform_test");
        assertThatThrownBy(shardedDataSource::getConnection).isInstanceOf(RuntimeException.class);
    }

    @Test
    void executionContextsAreSavedAndRestoredInTheProgram() {
        // ShardAwareId.create takes the shard from the execution context currently set.
        ShardAwareId id = inShard(() -> ShardAwareId.create(UUID.fromString("00000000-0000-0000-0000-0000000000aa")));
        assertThat(id.getShardContext()).isEqualTo(shard);

        // A context serialised inside the shard is restored outside it, still carrying the shard,
        // and can be made current again to run service calls. The count is zero because this test
        // creates no items.
        var saved = inShard(() -> serializer.serialize(ExecutionEnvironment.getExecutionContext()));
        ShardExecutionContextImpl restored = (ShardExecutionContextImpl) serializer.deserialize(saved);
        assertThat(restored.getShardContext()).isEqualTo(shard);
        assertThat(ExecutionEnvironment.inExecutionContext(restored).call(() -> service.count(company))).isZero();
    }

    @Test
    void shardedEntitySetupRemovesTheMappingWhenTheActionFails() {
        List<String> mappings = new ArrayList<>();
        // Stub that logs each add as "+" and each remove as "-" followed by the shard value, so
        // the order of calls can be checked.
        DataMappingShardingService recording = new DataMappingShardingService() {
            @Override
            public void addShardMapping(ShardContext<?> shardContext, BasicLocation location) {
                mappings.add("+" + shardContext.getValueAsString());
            }

            @Override
            public void removeShardMapping(ShardContext<?> shardContext) {
                mappings.add("-" + shardContext.getValueAsString());
            }
        };
        ShardedEntitySetup<Integer> setup = new ShardedEntitySetup<>(byteStringIdGenerator, recording);

        // A successful action adds a mapping and keeps it. A failing one adds a mapping and then
        // removes it, and its IOException is wrapped in a BusinessConsoleException, which gives +,
        // + and then -.
        assertThat(setup.newShardedEntity(company, () -> service.count(company), ShardExecutionContextImpl::new)).isZero();
        assertThatThrownBy(() -> setup.newShardedEntity(company, () -> {
            throw new java.io.IOException("signup failed");
        }, ShardExecutionContextImpl::new)).isInstanceOf(BusinessConsoleException.class);
        String hex = shard.getValueAsString();
        assertThat(mappings).containsExactly("+" + hex, "+" + hex, "-" + hex);
    }

    @Test
    void idGeneratorsAndFilterExpressions() {
        // Byte-string ids are 16 bytes, and two calls give different ids.
        assertThat(byteStringIdGenerator.generate().size()).isEqualTo(16);
        assertThat(byteStringIdGenerator.generate()).isNotEqualTo(byteStringIdGenerator.generate());
        assertThat(uuidGenerator.generate()).isNotEqualTo(uuidGenerator.generate());

        // The "in:" prefix selects the IN operator, and the comma-separated values are converted
        // by Long::valueOf in order.
        Filter<Long> filter = new Filter<>("in:1,2,3", Long::valueOf);
        assertThat(filter.getOperator()).isEqualTo(FilterOperator.IN);
        assertThat(filter.getValues()).containsExactly(1L, 2L, 3L);
        assertThat(new Filter<>("5", Long::valueOf).getValue()).isEqualTo(5L);
    }
}
