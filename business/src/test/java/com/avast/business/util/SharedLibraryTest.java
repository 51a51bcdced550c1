/*
 * Exercises many small shared helpers with one test per area: JSON mapping, error codes,
 * assertions, brands and links, UTF-8 bundles with brand overrides, text and time helpers, and
 * waiting plus executor shutdown. Each test pins behavior with fixed inputs and the exact expected
 * outputs. Requests are faked with a dynamic proxy, and protected link-building methods are
 * reached through small subclasses.
 */
package com.avast.business.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.assertion.StateAssertion;
import com.avast.business.async.Wait;
import com.avast.business.branding.Brand;
import com.avast.business.concurrent.ThreadTerminator;
import com.avast.business.encryption.EncryptionUtil;
import com.avast.business.exception.BusinessConsoleErrorCode;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCause;
import com.avast.business.exception.ErrorCodeImpl;
import com.avast.business.http.Request;
import com.avast.business.json.JsonMapper;
import com.avast.business.link.AnalyticLinkParameters;
import com.avast.business.link.AbstractLinkGenerator;
import com.avast.business.link.AbstractRelativeLinkGenerator;
import com.avast.business.link.LinkGeneratorSettings;
import com.avast.business.link.RelativeLink;
import com.avast.business.time.Duration;
import com.avast.business.version.Version;
import com.google.protobuf.ByteString;

import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;
import org.slf4j.event.Level;

class SharedLibraryTest {

    @Test
    void jsonCarriesByteStringAndUuidIds() {
        // A ByteString written inside a map must read back equal into Holder, and a UUID travels
        // as its string form.
        JsonMapper jsonMapper = new JsonMapper();
        UUID id = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
        ByteString bytes = ByteString.copyFrom(new byte[] {1, 2, 3});
        String json = jsonMapper.map(Map.of("bytes", bytes));
        assertThat(jsonMapper.map(json, Holder.class).bytes).isEqualTo(bytes);
        assertThat(jsonMapper.map("{\"id\":\"" + id + "\"}", Holder.class).id).isEqualTo(id);
        // Truncated JSON is expected to surface as BusinessConsoleException, not as a
        // parser-specific exception.
        assertThatThrownBy(() -> jsonMapper.map("{\"id\":", Holder.class)).isInstanceOf(BusinessConsoleException.class);
    }

    /**
     * Static so the mapper can create it without an enclosing test instance; its public fields are
     * filled directly.
     */
    public static class Holder {
        public ByteString bytes;
        public UUID id;
    }

    @Test
    void errorCodesDecideStatusLevelAndMessage() {
        // INVALID_INPUT is expected to give HTTP 400 and INFO logging, and a numeric code with
        // UNKNOWN cause is expected to give 500.
        ErrorCodeImpl invalid = new ErrorCodeImpl("InvalidThing", ErrorCause.INVALID_INPUT);
        assertThat(invalid.getHttpStatusCode()).isEqualTo(400);
        assertThat(invalid.getLogLevel()).isEqualTo(Level.INFO);
        assertThat(new ErrorCodeImpl(7, ErrorCause.UNKNOWN).getHttpStatusCode()).isEqualTo(500);

        BusinessConsoleException exception = new BusinessConsoleException(invalid, "Boom");
        // The message appends cause, error code and shard context ("unknown" when there is none)
        // to the given text, and must match character for character.
        assertThat(exception.getMessage()).isEqualTo("Boom - [cause: INVALID_INPUT, errorCode: InvalidThing,shardContext: unknown]");
        assertThat(exception.getDetails()).isEmpty();

        // Numbers are registered on construction and a second use of the same number throws, so
        // 4321 must not already be taken when this test runs.
        new BusinessConsoleErrorCode(4321, "first");
        assertThatThrownBy(() -> new BusinessConsoleErrorCode(4321, "second")).hasMessage("Error code 4321 already used!");
    }

    @Test
    void assertionsRefuseMissingValues() {
        // An empty string and a negative count are both rejected with IllegalArgumentException,
        // while a non-empty list passes. The state check throws IllegalStateException instead,
        // separating caller errors from bad state.
        assertThatThrownBy(() -> ArgumentAssertion.mustNotBeNullOrEmpty("", "name")).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> ArgumentAssertion.mustNotBeNegative(-1, "count")).isInstanceOf(IllegalArgumentException.class);
        ArgumentAssertion.mustNotBeNullOrEmpty(List.of(1), "list");
        assertThatThrownBy(() -> StateAssertion.mustNotBeNull(null, "state")).isInstanceOf(IllegalStateException.class);
    }

    @Test
    void brandsLinksAndAnalyticParameters() {
        // The brand comes from the Host header here; an unrecognised forwarded host is expected to
        // give the other brand constant.
        assertThat(Brand.resolveBrand(request(Map.of("Host", "console.avg.com")))).isEqualTo(Brand.AVG);
        assertThat(Brand.resolveBrand(request(Map.of("X-Forwarded-Host", "somewhere.example")))).isEqualTo(Brand.AVAST);

        // The anonymous subclass exposes the protected generateLink, using scheme, host and port
        // from the settings.
        var absolute = new AbstractLinkGenerator(new LinkGeneratorSettings("https", "console.example", 8443)) {
            String link(RelativeLink link, List<? extends Map.Entry<String, String>> params) {
                return generateLink(link, params);
            }
        };
        // Trace: the path "/devices", then the query "?q=a+b" (the space form-encoded as plus),
        // then the fragment "#/list" after the query; the port is kept because it was given.
        assertThat(absolute.link(new RelativeLink("/devices", "#/list"), List.of(new AbstractMap.SimpleEntry<>("q", "a b"))))
                .isEqualTo("https://console.example:8443/devices?q=a+b#/list");
        // The relative generator emits the path and query only, with no scheme or host.
        assertThat(new RelativePaths().path(new RelativeLink("/signup"), List.of(new AbstractMap.SimpleEntry<>("utm_source", "x"))))
                .isEqualTo("/signup?utm_source=x");

        // Keeps the upper-case UTM key and cjevent and drops the ordinary parameter page.
        assertThat(AnalyticLinkParameters.filterAnalyticParams(Map.of("UTM_SOURCE", "a", "cjevent", "b", "page", "c")))
                .containsOnlyKeys("UTM_SOURCE", "cjevent");
    }

    @Test
    void bundlesAreReadInUtf8WithTheBrandOverride() {
        // The Czech value contains a character outside ISO-8859-1, so it only comes out right if
        // the bundle is read as UTF-8.
        assertThat(Internationalization.getLocalizedString("i18n.messages", "greeting", new Locale("cs"))).isEqualTo("Ahoj ž");
        // For the matching brand, the override bundle's greeting wins; farewell, which the
        // override lacks, falls back to the base bundle; another brand ignores the override
        // entirely.
        assertThat(Internationalization.getLocalizedStringForBrand("i18n.messages", "i18n.avg", "greeting", Locale.ENGLISH, Brand.AVG))
                .isEqualTo("Hello from AVG");
        assertThat(Internationalization.getLocalizedStringForBrand("i18n.messages", "i18n.avg", "farewell", Locale.ENGLISH, Brand.AVG))
                .isEqualTo("Goodbye");
        assertThat(Internationalization.getLocalizedStringForBrand("i18n.messages", "i18n.avg", "greeting", Locale.ENGLISH, Brand.AVAST))
                .isEqualTo("Hello");
    }

    @Test
    void textAndTimeHelpers() {
        // The HMAC-SHA256 of the message under the key is compared with a fixed hex digest.
        assertThat(Hex.encodeHexString(EncryptionUtil.hmacSHA256("The quick brown fox jumps over the lazy dog", "key")))
                .isEqualTo("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8");
        // A single number gives the major version; non-numeric parts are expected to yield 0
        // rather than throw.
        assertThat(Version.parse("7").getMajorVersion()).isEqualTo(7);
        assertThat(Version.parse("1.2.3").getMinorVersion()).isEqualTo(2);
        assertThat(Version.parse("x.y").getMajorVersion()).isZero();
        // 90,061,000 ms is 90,061 s, which is 86,400 s (1 day) plus 3,600 s (1 hour) plus 60 s (1
        // minute) plus 1 s; zero prints "now".
        assertThat(Duration.from(90_061_000L)).hasToString("1 days 1 hours 1 minutes 1 seconds");
        assertThat(Duration.from(0)).hasToString("now");
        // The leading "?" is skipped, and an empty value such as b= maps to null, not to an empty
        // string.
        assertThat(HttpParamUtil.parseQueryString("?a=1&b=&c=3")).containsEntry("a", "1").containsEntry("b", null).containsEntry("c", "3");
        // Markup is escaped, not stripped.
        assertThat(HtmlSanitizerUtil.sanitize("<b>x</b>")).isEqualTo("&lt;b&gt;x&lt;/b&gt;");
        // Trims first, then cuts to 3 characters; a limit of 0 is expected to leave the text
        // unchanged.
        assertThat(StringUtil.trimcrop("  abcdef ", 3)).isEqualTo("abc");
        assertThat(StringUtil.crop("abcdef", 0)).isEqualTo("abcdef");
    }

    @Test
    void waitingRetriesUntilTheConditionAndThreadsAreStopped() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Each retry increments the counter, and the third call returns 3, which meets the
        // condition well within the 10-retry limit.
        Optional<Integer> result = Wait.<Integer>newWait().retryCommand(calls::incrementAndGet).until(n -> n >= 3)
                .withMaxRetries(10).retryIntervalMillis(1).doWait();
        assertThat(result).contains(3);

        ExecutorService quick = Executors.newSingleThreadExecutor();
        // This task finishes at once, so the shutdown is expected to report success.
        quick.submit(() -> calls.incrementAndGet());
        assertThat(ThreadTerminator.tryShutdownExecutor(quick)).isTrue();

        ExecutorService stuck = Executors.newSingleThreadExecutor();
        stuck.submit(() -> {
            // The task returns null so it is a Callable, which may throw the checked
            // InterruptedException from sleep.
            Thread.sleep(60_000);
            return null;
        });
        // 50 ms is too short for a 60-second sleep, so this shutdown reports false. Termination
        // still being expected within 5 s means the sleeping task must have been interrupted.
        assertThat(ThreadTerminator.tryShutdownExecutor(stuck, 50, TimeUnit.MILLISECONDS)).isFalse();
        assertThat(stuck.awaitTermination(5, TimeUnit.SECONDS)).isTrue();
    }

    /**
     * Answers only the three Request methods used; any other call throws, so the test fails loudly
     * if brand resolution starts relying on more. Header lookup is an exact-key Map lookup.
     */
    private static Request request(Map<String, String> headers) {
        return (Request) Proxy.newProxyInstance(Request.class.getClassLoader(), new Class<?>[] {Request.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getHeader":
                    return Optional.ofNullable(headers.get((String) args[0]));
                case "getOrigin":
                    return Optional.empty();
                case "getHost":
                    return "localhost";
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    /**
     * Exposes the protected generatePath for the relative-link assertion.
     */
    private static final class RelativePaths extends AbstractRelativeLinkGenerator {
        String path(RelativeLink link, List<? extends Map.Entry<String, String>> params) {
            return generatePath(link, params);
        }
    }
}
