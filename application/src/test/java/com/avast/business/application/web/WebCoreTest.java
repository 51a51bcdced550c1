/*
 * Starts the application on a random port with a default page size of 25 and calls the test
 * controllers over HTTP to check the web layer. Config swaps in a sharding service that sends
 * shards ending in 02 to a second data centre and treats shards ending in 03 as unknown, while
 * other shards stay local. Config also puts the scheme check on /test/scheme and adds monitored
 * pools plus a configurator for extra Tomcat connectors. The tests check execution contexts,
 * redirects, paging, error mapping, logging keys, scheme rules and pool timers. The last two tests
 * work on pools directly, checking that the extra connectors' pool grows and that a stopped pool
 * releases its JMX name and monitor threads. The helper get sends headers given as name/value
 * pairs, and endpoint reserves a free port.
 */
package com.avast.business.application.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.bc.sharding.DataCenterShardingService;
import com.avast.bc.sharding.ShardedItemNotFound;
import com.avast.bc.sharding.global.GlobalShardOnlyShardingService;
import com.avast.bc.sharding.model.DataCenter;
import com.avast.bc.sharding.model.NetworkAddress;
import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.persistence.sharding.ShardAwareId;
import com.avast.business.web.configuration.scheme.SchemeValidatorInterceptor;
import com.avast.business.web.configuration.thread.MonitoredThreadPool;
import com.avast.business.web.core.sharding.CookieBasedRedirectHeadersSetter;
import com.avast.business.web.core.sharding.DataCenterRedirection;

import com.avast.business.web.configuration.settings.EndpointSettings;
import com.avast.business.web.configuration.thread.ThreadPoolConfiguration;
import com.avast.business.web.configuration.tomcat.ConnectorFactory;
import com.avast.business.web.configuration.tomcat.TomcatConnectorConfigurator;

import io.micrometer.core.instrument.MeterRegistry;

import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.management.ObjectName;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "web.pagination.default-page-size=25")
class WebCoreTest {

    /**
     * The second UUID is the shard; LOCAL's shard string is all zeros ending in 01, which the stub
     * lookup keeps in the local data centre.
     */
    static final ShardAwareId LOCAL = ShardAwareId.create(UUID.randomUUID(), UUID.fromString("00000000-0000-0000-0000-000000000001"));
    static final ShardAwareId REMOTE = ShardAwareId.create(UUID.randomUUID(), UUID.fromString("00000000-0000-0000-0000-000000000002"));
    static final ShardAwareId UNKNOWN = ShardAwareId.create(UUID.randomUUID(), UUID.fromString("00000000-0000-0000-0000-000000000003"));
    /**
     * Its host and port are the base of every expected redirect to the second data centre.
     */
    static final DataCenter REMOTE_DC = new DataCenter("remote", new NetworkAddress("dc2.localhost", 9443));

    /**
     * A second data centre for the shard ...02, no data centre for ...03; the scheme check on /test/scheme; a
     * monitored pool for Tomcat's request threads; a caller's extra connectors.
     */
    @TestConfiguration
    static class Config implements WebMvcConfigurer {

        @Bean
        @Primary
        DataCenterShardingService twoDataCenters(GlobalShardOnlyShardingService global) {
            return new DataCenterShardingService() {
                @Override
                public DataCenter getLocalDataCenter() {
                    return global.getLocalDataCenter();
                }

                @Override
                public DataCenter lookupDataCenter(ShardContext<?> shardContext) {
                    // The decision rests only on the shard string's last two characters: 02 goes
                    // to the second centre, 03 throws ShardedItemNotFound, which becomes a 404,
                    // and anything else stays local.
                    String hex = shardContext.getValueAsString();
                    if (hex.endsWith("02")) {
                        return REMOTE_DC;
                    }
                    if (hex.endsWith("03")) {
                        throw new ShardedItemNotFound(hex);
                    }
                    return global.getLocalDataCenter();
                }
            };
        }

        @Bean
        MonitoredThreadPool tomcatRequestThreads() {
            // Named http-nio so request timers on Tomcat's own threads carry that tag, which a
            // test reads back.
            return pool("http-nio", "test:type=tomcat");
        }

        @Bean
        MonitoredThreadPool extraHttpThreads() {
            return pool("extra-http", "test:type=extra-http");
        }

        @Bean
        ExtraConnectors extraConnectors(ConnectorFactory connectorFactory) throws Exception {
            // Calling extraHttpThreads() inside a configuration class returns the same pool bean,
            // so the extra HTTP connector's timers are tagged extra-http.
            return new ExtraConnectors(connectorFactory, extraHttpThreads());
        }

        @Override
        public void addInterceptors(InterceptorRegistry registry) {
            registry.addInterceptor(new SchemeValidatorInterceptor()).addPathPatterns("/test/scheme/**");
        }
    }

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private DataCenterRedirection dataCenterRedirection;
    @Autowired
    private CookieBasedRedirectHeadersSetter cookieBasedRedirectHeadersSetter;
    @Autowired
    private MeterRegistry meterRegistry;
    @Autowired
    private ExtraConnectors extraConnectors;

    /**
     * Headers come as name, value, name, value; an odd count fails on the missing last value.
     * TestRestTemplate returns error statuses as entities instead of throwing, so tests can read
     * 307, 400 or 404 from the result.
     */
    private ResponseEntity<Map<String, Object>> get(String path, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(httpHeaders), new ParameterizedTypeReference<Map<String, Object>>() {
        });
    }

    @Test
    void callsRunInTheContextNamedByTheirRequest() {
        // The correlation and forwarded-for headers show up as the context's correlation id and
        // remote address.
        Map<String, Object> api = get("/test/api/context/" + LOCAL.asWebId(), "X-correlation-id", "c-1", "X-forwarded-for", "client").getBody();
        assertThat(api).containsEntry("type", "ApiExecutionContext").containsEntry("shard", "00000000000000000000000000000001")
                .containsEntry("correlationId", "c-1").containsEntry("remoteAddress", "client");

        assertThat(get("/test/api/anonymous", "X-correlation-id", "c-2").getBody())
                .containsEntry("type", "AnonymousExecutionContext").containsEntry("correlationId", "c-2");

        // The X-sb-version header fills the service bridge version.
        assertThat(get("/test/sb/context/" + LOCAL.asWebId(), "X-sb-version", "2.0").getBody())
                .containsEntry("type", "ServiceBridgeExecutionContext").containsEntry("serviceBridgeVersion", "2.0");
    }

    @Test
    void otherDataCentresRedirectUnknownShardsAreMissingAndBadIdsAreRefused() {
        // A shard ending in 02 gets a temporary redirect to the second centre, keeping path and
        // query, including the plus sign.
        ResponseEntity<Map<String, Object>> redirect = get("/test/api/context/" + REMOTE.asWebId() + "?q=a+b");
        assertThat(redirect.getStatusCodeValue()).isEqualTo(307);
        assertThat(redirect.getHeaders().getLocation()).hasToString(
                "https://dc2.localhost:9443/test/api/context/" + REMOTE.asWebId() + "?q=a+b");

        assertThat(get("/test/api/context/" + UNKNOWN.asWebId()).getStatusCodeValue()).isEqualTo(404);
        // A path value that cannot be parsed as an id is refused with 400.
        assertThat(get("/test/api/context/not*an*id").getStatusCodeValue()).isEqualTo(400);
    }

    @Test
    void pagingHasItsNamesAndCapAndParametersConvert() {
        // A size of 50000 is cut to the configured 25, page 2 passes unchanged, and CloudCare
        // converts to CLOUD_CARE.
        assertThat(get("/test/api/paged?page=2&size=50000&application=CloudCare").getBody())
                .containsEntry("page", 2).containsEntry("size", 25).containsEntry("application", "CLOUD_CARE");
        // A value with no matching application fails conversion and gives 400.
        assertThat(get("/test/api/paged?application=Nothing").getStatusCodeValue()).isEqualTo(400);

        // The generated docs must list the sort parameter with the name,desc example, the size
        // parameter, and the filter description followed by its filter-expression text.
        String docs = rest.getForObject("/v2/api-docs", String.class);
        assertThat(docs).contains("\"name\":\"sort\"", "name,desc", "\"name\":\"size\"", "Name of the item. Filter expression");
    }

    @Test
    void redirectUrlsKeepPathAndQueryAndTakeTheTargetAddress() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/devices/1");
        request.setServerName("local.example");
        request.setServerPort(8080);
        request.setQueryString("q=a%20b&x=1");
        request.addHeader("host", "public.example:8443");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The redirection beans read the current request from RequestContextHolder, so a mock
        // request is bound here and reset in finally to keep it from leaking into other tests on
        // this thread.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
        try {
            // The redirect takes scheme, host and port from the target centre but path and query
            // from the request; a local shard gives an empty Optional.
            assertThat(dataCenterRedirection.getRedirectUrl(REMOTE.getShardAwareId())).contains("https://dc2.localhost:9443/devices/1?q=a%20b&x=1");
            assertThat(dataCenterRedirection.getRedirectUrl(LOCAL.getShardAwareId())).isEmpty();
            assertThat(dataCenterRedirection.getDataCenterUrl(REMOTE.getShardAwareId())).isEqualTo("https://dc2.localhost:9443");

            // Here Location is built from the request's Host header with http and the same path
            // and query, and a cookie names the target centre.
            cookieBasedRedirectHeadersSetter.setRedirectHeadersInContextHolderResponse(REMOTE_DC);
            assertThat(response.getHeader("Location")).isEqualTo("http://public.example:8443/devices/1?q=a%20b&x=1");
            assertThat(response.getHeader("Set-cookie")).isEqualTo("location=remote");
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }

    @Test
    void businessErrorsComeBackAsApiErrors() {
        // A business error becomes a 400 body holding its error code and the request path.
        ResponseEntity<Map<String, Object>> invalid = get("/test/api/fail/business", "X-correlation-id", "c-3");
        assertThat(invalid.getStatusCodeValue()).isEqualTo(400);
        assertThat(invalid.getBody()).containsEntry("errorCode", "TestInvalidInput").containsEntry("path", "/test/api/fail/business");

        assertThat(get("/test/api/fail/not-found").getStatusCodeValue()).isEqualTo(404);
        // Not-found maps to 404 and a shard mismatch to 403.
        assertThat(get("/test/api/fail/mismatch").getStatusCodeValue()).isEqualTo(403);
    }

    @Test
    void theLogContextCarriesTheRequest() {
        // The logging filter puts correlation id, remote address, path and method in the MDC for
        // the whole request.
        assertThat(get("/test/api/log", "X-correlation-id", "c-4", "X-forwarded-for", "client").getBody())
                .containsEntry("correlationId", "c-4").containsEntry("remoteAddress", "client")
                .containsEntry("requestPath", "/test/api/log").containsEntry("requestMethod", "GET");
    }

    @Test
    void plainHttpReachesOnlyControllersThatAllowItAndRequestsAreTimedPerPool() {
        // The test client calls over plain HTTP, so the secure-only controller answers 404 and the
        // plain one answers.
        assertThat(rest.getForEntity("/test/scheme/secure", String.class).getStatusCodeValue()).isEqualTo(404);
        assertThat(rest.getForEntity("/test/scheme/plain", String.class).getBody()).isEqualTo("plain");

        // At least one request was timed on the pool tagged http-nio.
        assertThat(meterRegistry.get("com.avast.bc.pool").tag("http-nio", "request").timer().count()).isPositive();
    }

    @Test
    void extraConnectorsServePlainAndSecureCallsOnAGrowingPool() throws Exception {
        // The extra HTTP connector listens on its own free port and times requests on the
        // extra-http pool.
        EndpointSettings http = extraConnectors.http;
        assertThat(read(new URL("http://localhost:" + http.getPort() + "/test/scheme/plain").openConnection())).isEqualTo("plain");
        assertThat(meterRegistry.get("com.avast.bc.pool").tag("extra-http", "request").timer().count()).isPositive();

        // Trust comes only from the keystore generated for the HTTPS connector, so the secure call
        // succeeds only if that connector serves this certificate.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(extraConnectors.keyStore.toFile())) {
            trusted.load(in, "secret1".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection secure = (HttpsURLConnection) new URL("https://localhost:" + extraConnectors.https.getPort() + "/test/scheme/secure").openConnection();
        secure.setSSLSocketFactory(sslContext.getSocketFactory());
        assertThat(read(secure)).isEqualTo("secure");

        ThreadPoolExecutor pool = (ThreadPoolExecutor) http.getThreadPool();
        // Six tasks of 400 ms each keep the pool busy so it has a reason to grow.
        for (int i = 0; i < 6; i++) {
            pool.execute(() -> {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        // Polls for at most 60 × 100 ms = 6 s, stopping as soon as the core size leaves one.
        for (int i = 0; i < 60 && pool.getCorePoolSize() == 1; i++) {
            Thread.sleep(100);
        }
        assertThat(pool.getCorePoolSize()).isGreaterThan(1);
    }

    @Test
    void aPoolReportsFailedSubmitsAndReleasesItsMonitorsWhenItStops() throws Exception {
        // Threads that exist before the test are recorded so only monitors started here are
        // checked later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        EndpointSettings endpoint = endpoint();
        endpoint.setThreadPoolConfiguration(new ThreadPoolConfiguration(1, 2, 10, 20, 60, pool("stopping", "test:type=stopping")));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) endpoint.getThreadPool();
        Runnable failing = () -> {
            throw new IllegalStateException("task fails");
        };
        // A failing task reaches the caller as an ExecutionException whose cause is the thrown
        // exception.
        assertThatThrownBy(() -> pool.submit(failing).get()).hasCauseInstanceOf(IllegalStateException.class);

        pool.setKeepAliveTime(30, TimeUnit.SECONDS);
        pool.shutdown();
        // After shutdown the pool must end within 5 s and its JMX name must no longer be
        // registered.
        assertThat(pool.awaitTermination(5, TimeUnit.SECONDS)).isTrue();
        assertThat(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("test:type=stopping"))).isFalse();
        // Only new, live threads whose names start with cloudthreadpool- count, so monitors of
        // other pools do not affect the result.
        BooleanSupplier monitorsRun = () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> !before.contains(t) && t.isAlive() && t.getName().startsWith("cloudthreadpool-"));
        // Waits up to 50 × 100 ms = 5 s for those monitor threads to end.
        for (int i = 0; i < 50 && monitorsRun.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(monitorsRun.getAsBoolean()).isFalse();
    }

    /**
     * A caller's configurator: an extra HTTP connector on its own monitored pool and an HTTPS one with a keystore
     * made here.
     */
    static class ExtraConnectors implements TomcatConnectorConfigurator {

        /**
         * Each endpoint gets a free port when the configurator is built.
         */
        final EndpointSettings http = endpoint();
        final EndpointSettings https = endpoint();
        final Path keyStore = Path.of("target", "extra-connectors.p12").toAbsolutePath();
        private final ConnectorFactory connectorFactory;

        ExtraConnectors(ConnectorFactory connectorFactory, MonitoredThreadPool pool) throws Exception {
            this.connectorFactory = connectorFactory;
            // A keystore left from an earlier run is removed first, since keytool -genkeypair
            // fails when the alias already exists.
            Files.deleteIfExists(keyStore);
            // Runs keytool from the running JDK; the certificate names localhost in CN and SAN so
            // the client's host check for localhost succeeds.
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-alias", "test", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "secret1").inheritIO().start();
            // A non-zero exit fails bean creation, so the context never starts with a missing
            // keystore.
            assertThat(keytool.waitFor()).isZero();
            http.setThreadPoolConfiguration(new ThreadPoolConfiguration(1, 4, 100, 20, 60, pool));
            EndpointSettings.SslSettings ssl = new EndpointSettings.SslSettings();
            ssl.setKeyStorePath(keyStore.toString());
            ssl.setKeyStorePassword("secret1");
            https.setSsl(ssl);
        }

        @Override
        public void createConnector(TomcatServletWebServerFactory factory) {
            // Both connectors are built by the context's factory from these settings and added
            // beside the main one.
            factory.addAdditionalTomcatConnectors(connectorFactory.newInstance(http), connectorFactory.newInstance(https));
        }
    }

    /**
     * Builds a pool that supplies only a name, used as a timer tag, and a JMX name.
     */
    static MonitoredThreadPool pool(String name, String jmxName) {
        return new MonitoredThreadPool() {
            @Override
            public String getThreadPoolName() {
                return name;
            }

            @Override
            public String getJmxName() {
                return jmxName;
            }
        };
    }

    private static EndpointSettings endpoint() throws Exception {
        EndpointSettings endpoint = new EndpointSettings();
        endpoint.setHost("localhost");
        // Binding port 0 lets the operating system pick a free port; the socket is closed so the
        // connector can bind that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            endpoint.setPort(socket.getLocalPort());
        }
        return endpoint;
    }

    /**
     * Reads the whole answer as UTF-8 and closes the stream.
     */
    private static String read(URLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
