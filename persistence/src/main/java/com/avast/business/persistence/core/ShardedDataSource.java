/*
 * Routes every JDBC DataSource call to a per-node pool chosen by the shard context of the current
 * execution. At startup, init asks the sharding service for the database nodes of the configured
 * data center and builds one DataSource per node through the factory, keyed by node in a shared
 * map. Each delegating method then resolves the current ShardExecutionContextImpl's shard context
 * to a node and forwards to that node's pool, so calls only succeed inside such a context. close
 * walks the same map and closes each pool that is Closeable.
 */
package com.avast.business.persistence.core;

import com.avast.bc.sharding.DatabaseShardingService;
import com.avast.bc.sharding.model.DatabaseNode;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.execution.ShardExecutionContextImpl;
import com.avast.business.persistence.sharding.config.settings.ShardingSettings;
import com.google.common.collect.Maps;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class ShardedDataSource implements DataSource, Closeable {

  private static final Logger LOGGER = LoggerFactory.getLogger(ShardedDataSource.class);

  private final ShardingSettings shardingSettings;
  private final DataSourceFactory dataSourceFactory;
  private final DatabaseShardingService databaseShardingService;

  /**
   * Filled once by init and then only read, by routing and by close. Routing works only when the
   * node returned by lookupDatabase is equal to a key stored here.
   */
  private final Map<DatabaseNode, DataSource> dataSources = Maps.newHashMap();

  @Inject
  public ShardedDataSource(ShardingSettings shardingSettings,
                           DataSourceFactory dataSourceFactory,
                           DatabaseShardingService databaseShardingService)
  {
    this.shardingSettings = shardingSettings;
    this.dataSourceFactory = dataSourceFactory;
    this.databaseShardingService = databaseShardingService;
  }

  /**
   * Runs after constructor injection. Before it runs the map is empty, so any routed call fails
   * with the "No DataSource found" error.
   */
  @PostConstruct
  public void init() {
    List<DatabaseNode> databaseNodes = databaseShardingService.lookupDatabasesByDataCenter(shardingSettings.getDataCenterId());

    // Only nodes of the configured data center get a pool, so a shard context resolving to a node
    // elsewhere fails at routing time.
    for (DatabaseNode databaseNode : databaseNodes) {
      DataSource dataSource = dataSourceFactory.create(databaseNode);
      dataSources.put(databaseNode, dataSource);
    }
  }

  /**
   * Returns a read-only view of the map rather than a copy, so callers see the pools created by
   * init but cannot add or remove any.
   */
  public Map<DatabaseNode, DataSource> getDataSourceMapping() {
    return Collections.unmodifiableMap(dataSources);
  }

  @Override
  public Connection getConnection() throws SQLException {
    return getDataSourceForExecutionContext().getConnection();
  }

  @Override
  public Connection getConnection(String username, String password) throws SQLException {
    return getDataSourceForExecutionContext().getConnection(username, password);
  }

  /**
   * These ask the routed node's pool rather than this object, so the answer depends on the shard
   * context of the caller.
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return getDataSourceForExecutionContext().unwrap(iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return getDataSourceForExecutionContext().isWrapperFor(iface);
  }

  @Override
  public PrintWriter getLogWriter() throws SQLException {
    return getDataSourceForExecutionContext().getLogWriter();
  }

  @Override
  public void setLogWriter(PrintWriter out) throws SQLException {
    getDataSourceForExecutionContext().setLogWriter(out);
  }

  @Override
  public void setLoginTimeout(int seconds) throws SQLException {
    getDataSourceForExecutionContext().setLoginTimeout(seconds);
  }

  @Override
  public int getLoginTimeout() throws SQLException {
    return getDataSourceForExecutionContext().getLoginTimeout();
  }

  @Override
  public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return getDataSourceForExecutionContext().getParentLogger();
  }

  @Override
  public void close() throws IOException {
    // An exception from one pool is logged and does not stop the remaining pools from being
    // closed, so close does not throw it.
    for (DatabaseNode databaseNode : dataSources.keySet()) {
      DataSource dataSource = null;
      try {
        dataSource = dataSources.get(databaseNode);
        // Pools that do not implement Closeable are left open.
        if (dataSource instanceof Closeable) {
          ((Closeable) dataSource).close();
        }
      } catch (Exception e) {
        String dataSourceName = null;
        if (dataSource != null) {
          dataSourceName = dataSource.toString();
        }
        LOGGER.warn("An error has occurred while closing DataSource [" + dataSourceName + "]", e);
      }
    }
  }

  /**
   * Resolution has two steps: the shard context is mapped to a node, then the node is mapped to
   * its pool. Each step throws a RuntimeException with a different message, which separates an
   * unknown shard context from a node that has no pool here.
   */
  private DataSource getDataSourceForExecutionContext() {
    ShardExecutionContextImpl executionContext = ExecutionEnvironment.getExecutionContext(ShardExecutionContextImpl.class);

    ShardContext<?> shardContext = executionContext.getShardContext();
    DatabaseNode databaseNode = databaseShardingService.lookupDatabase(shardContext);

    if (databaseNode == null) {
      throw new RuntimeException("No DatabaseNode found for given shardContext[" + shardContext.getValueAsString() + "]");
    }

    DataSource dataSource = dataSources.get(databaseNode);
    if (dataSource == null) {
      throw new RuntimeException("No DataSource found for DatabaseNode[" + databaseNode.getDbUrl() + "] and shardContext[" + shardContext.getValueAsString() + "]");
    }

    return dataSource;
  }

}
