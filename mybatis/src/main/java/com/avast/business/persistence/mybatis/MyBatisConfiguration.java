/*
 * Loads a MyBatis XML configuration file and builds SqlSessionFactory instances from it, each
 * given JDBC and connection-pool properties from the injected settings plus a caller's URL,
 * credentials and pool name. At startup, init first builds one factory with placeholder connection
 * values only to get the parsed Configuration. It then indexes that configuration's result maps by
 * id and property name. Every factory re-reads the file through the stored URL, gets a default
 * statement timeout in whole seconds and registers a ByteString type handler. init must run before
 * the other methods, since they read the URL and Configuration it sets.
 */
package com.avast.business.persistence.mybatis;

import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.persistence.DataSourceConfiguration;
import com.avast.business.persistence.mybatis.settings.DbConnectionPoolSettings;
import com.avast.business.persistence.mybatis.settings.MyBatisSettings;
import com.avast.business.persistence.mybatis.typehandler.UUIDByteStringTypeHandler;
import com.avast.business.persistence.pool.PoolName;
import com.avast.business.persistence.pool.SimplePoolName;
import com.google.common.collect.Maps;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * Managed as an injected bean, so the container calls the constructor with both settings objects
 * and then runs init.
 */
@Named
public class MyBatisConfiguration extends DataSourceConfiguration {
    private Logger LOGGER = LoggerFactory.getLogger(MyBatisConfiguration.class);

    /**
     * Configuration keys
     */
    private static final String DB_DRIVER_KEY = "driver";
    private static final String DB_JDBC_URL_KEY = "url";
    private static final String JDBC_URL_PATTERN = "jdbc:%s://%s";
    private static final String DB_USERNAME_KEY = "username";
    private static final String DB_PASSWORD_KEY = "password";
    private static final String POOL_NAME_KEY = "dataSourceName";
    private static final String POOL_MAX_ACTIVE_CONNECTIONS_KEY = "poolMaximumActiveConnections";
    private static final String POOL_MAX_IDLE_CONNECTIONS_KEY = "poolMaximumIdleConnections";
    private static final String POOL_ACQUIRE_INCREMENT = "poolAcquireIncrement";
    private static final String POOL_MAX_CHECKOUT_TIME_KEY = "poolMaximumCheckoutTime";
    private static final String POOL_MAX_CONNECTION_IDLE_TIME = "poolMaximumConnectionIdleTime";

    /**
     * Local parameters
     */
    private MyBatisSettings myBatisSettings;
    private DbConnectionPoolSettings dbConnectionPoolSettings;
    private URL configurationFilePathUrl;
    private Configuration configuration;
    /**
     * Filled by init: result map id to a map from property name to its ResultMapping, with both
     * levels read-only views. Null until init has run.
     */
    private Map<String, Map<String, ResultMapping>> resultMapPropertyMapping;

    @Inject
    public MyBatisConfiguration(MyBatisSettings myBatisSettings, DbConnectionPoolSettings dbConnectionPoolSettings) {
        this.myBatisSettings = myBatisSettings;
        this.dbConnectionPoolSettings = dbConnectionPoolSettings;
    }

    @PostConstruct
    public synchronized void init() throws Exception {
        initializeMyBatis();
        initializeResultMapPropertyMappingCache();
    }

    public Collection<ResultMap> getResultMaps(){
        // Reads the Configuration stored by init, so calling this earlier fails with a
        // NullPointerException.
        return configuration.getResultMaps();
    }

    /**
     * Initializes MyBatis mapping XML files.
     */
    private void initializeMyBatis() throws IOException {
        LOGGER.debug("Initializing MyBatis with configuration " + myBatisSettings.getConfigurationFilePath());
        // ResourceUtils resolves the settings path, such as a classpath: or file location, to a
        // URL that is kept for every later factory build.
        configurationFilePathUrl = ResourceUtils.getURL(myBatisSettings.getConfigurationFilePath());

        // Obtain SqlSessionFactory only to load the MyBatis configuration; the DB properties are not used
        Properties notUsedDbProperties = getDbProperties("", "", "", SimplePoolName.newInstance("configurationLoader"));
        SqlSessionFactory sqlSessionFactory = getSqlSessionFactory(notUsedDbProperties);

        // Ask MyBatis session manager to provide MyBatis configuration
        configuration = sqlSessionFactory.getConfiguration();
    }

    /**
     * Initialize cache for accessing to {@link ResultMapping} properties, keyed by result map id and property name.
     */
    private void initializeResultMapPropertyMappingCache() {
        Map<String, Map<String, ResultMapping>> mapping = Maps.newHashMap();
        final Collection<?> resultMaps = configuration.getResultMaps();
        for (Object resultMapObject : resultMaps) {
            // Entries of any other type are skipped rather than cast.
            if (!(resultMapObject instanceof ResultMap)) continue;
            ResultMap resultMap = (ResultMap) resultMapObject;
            final List<ResultMapping> resultMappings = resultMap.getResultMappings();
            Map<String, ResultMapping> propertyMapping = Maps.newHashMap();
            for (ResultMapping resultMapping : resultMappings) {
                // If two mappings share a property name, the later one replaces the earlier;
                // HashMap also accepts a null property as a key.
                propertyMapping.put(resultMapping.getProperty(), resultMapping);
            }
            // Keyed by the result map's own id, so the same map listed twice just overwrites its
            // entry.
            mapping.put(resultMap.getId(), Collections.unmodifiableMap(propertyMapping));
        }
        resultMapPropertyMapping = Collections.unmodifiableMap(mapping);
    }

    /**
     * Returns a thread-safe SqlSessionFactory instance.
     *
     * @return thread-safe SqlSessionFactory instance
     */
    public SqlSessionFactory getSqlSessionFactory(String dbUrl, String username, String password, PoolName poolName) {
        // Each call builds a new factory from a fresh read of the configuration file; nothing is
        // cached here, so repeated calls repeat the parse.
        Properties dbProperties = getDbProperties(dbUrl, username, password, poolName);

        return getSqlSessionFactory(dbProperties);
    }

    private SqlSessionFactory getSqlSessionFactory(Properties dbProperties) {
        SqlSessionFactory sqlSessionFactory;

        // Requires init to have set configurationFilePathUrl; try-with-resources closes the stream
        // even if building fails.
        try (InputStream configurationIs = configurationFilePathUrl.openStream()) {
            final SqlSessionFactoryBuilder factoryBuilder = new SqlSessionFactoryBuilder();
            sqlSessionFactory = factoryBuilder.build(configurationIs, dbProperties);
            // The timeout is truncated to whole seconds: 2500 ms becomes 2, and any value below
            // 1000 ms becomes 0.
            sqlSessionFactory.getConfiguration().setDefaultStatementTimeout((int) TimeUnit.MILLISECONDS.toSeconds(myBatisSettings.getStatementTimeoutMillis()));
        } catch (IOException e) {
            // An IOException from opening or closing the stream is rethrown as this unchecked
            // exception, so callers never see an IOException.
            throw new BusinessConsoleException("MyBatis configuration file could not be found.");
        }

        // Registers the handler under the runtime class of an actual ByteString instance, which
        // can be a subclass of the abstract ByteString, so values of that class are matched; this
        // runs on each newly built factory.
        sqlSessionFactory.getConfiguration().getTypeHandlerRegistry().register((Class<ByteString>) ByteString.copyFromUtf8("a").getClass(), new UUIDByteStringTypeHandler());

        return sqlSessionFactory;
    }

    /**
     * Builds DB connection and pool properties.
     */
    private Properties getDbProperties(String dbUrl, String username, String password, PoolName poolName) {
        // Configure database properties
        Properties dbProperties = new Properties();
        dbProperties.setProperty(DB_DRIVER_KEY, myBatisSettings.getDbDriver());
        dbProperties.setProperty(DB_JDBC_URL_KEY, getDbJdbcUrl(dbUrl));
        dbProperties.setProperty(DB_USERNAME_KEY, username);
        dbProperties.setProperty(DB_PASSWORD_KEY, password);
        String maximumActiveConnections = String.valueOf(dbConnectionPoolSettings.getMaximumActiveConnections());
        dbProperties.setProperty(POOL_MAX_ACTIVE_CONNECTIONS_KEY, maximumActiveConnections);
        String maximumIdleConnections = String.valueOf(dbConnectionPoolSettings.getMaximumIdleConnections());
        dbProperties.setProperty(POOL_MAX_IDLE_CONNECTIONS_KEY, maximumIdleConnections);
        String acquireIncrement = String.valueOf(dbConnectionPoolSettings.getAcquireIncrement());
        dbProperties.setProperty(POOL_ACQUIRE_INCREMENT, acquireIncrement);
        // Checkout time is passed on unchanged in milliseconds.
        String maximumCheckoutTime = String.valueOf(dbConnectionPoolSettings.getMaximumCheckoutTimeMillis());
        dbProperties.setProperty(POOL_MAX_CHECKOUT_TIME_KEY, maximumCheckoutTime);
        // Idle time is converted to seconds by integer division, so 90500 ms becomes 90.
        String maximumConnectionIdleTime = String.valueOf(dbConnectionPoolSettings.getMaximumConnectionIdleTimeMillis() / 1000);
        dbProperties.setProperty(POOL_MAX_CONNECTION_IDLE_TIME, maximumConnectionIdleTime);
        dbProperties.setProperty(POOL_NAME_KEY, poolName.name());
        return dbProperties;
    }

    /**
     * Returns fill JDBC URL according to {@link #JDBC_URL_PATTERN} for a database with name {@link MyBatisSettings#getDbType()} and host from dbUrl.
     * @param dbUrl database host
     * @return fill JDBC URL according to {@link #JDBC_URL_PATTERN}
     */
    public String getDbJdbcUrl(String dbUrl) {
        // String.format fills in the type and then the host; a null dbUrl yields the literal text
        // null.
        return String.format(JDBC_URL_PATTERN, myBatisSettings.getDbType(), dbUrl);
    }

    public Map<String, Map<String, ResultMapping>> getResultMapPropertyMapping() {
        return resultMapPropertyMapping;
    }
}
