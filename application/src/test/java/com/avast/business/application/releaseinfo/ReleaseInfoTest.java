/*
 * Feeds two hand-written release catalogues into the running application and checks what the store
 * and service answer. Before the context starts, feeds writes a products XML and an installers
 * JSON to a temporary folder and points the products and installers URL properties at their file
 * URIs, so the load at start reads them. The store loads in the background, so the first test
 * polls until the last expected entry appears. The second test reloads by hand while listening on
 * the Guava-qualified bus, and checks that a failed load posts no event and keeps the previous
 * catalogue.
 */
package com.avast.business.application.releaseinfo;

import static org.assertj.core.api.Assertions.assertThat;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.branding.Brand;
import com.avast.business.eventbus.EventBus;
import com.avast.business.platform.releaseinfo.ReleaseInfoService;
import com.avast.business.platform.releaseinfo.ReleaseInfoStore;
import com.avast.business.platform.releaseinfo.config.settings.ReleaseInfoSettings;
import com.avast.business.platform.releaseinfo.event.ReleaseInfoLoadedEvent;
import com.avast.business.platform.releaseinfo.impl.ReleaseInfoStoreImpl;
import com.avast.business.platform.releaseinfo.model.ReleaseInfo;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoSummary;
import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class ReleaseInfoTest {

    /**
     * The two VPS products give the Windows and Mac VPS answers, and AvastBusinessXP gives the
     * Windows XP antivirus answer.
     */
    private static final String PRODUCTS = "<Products>"
            + "<Product name=\"AvastVPS12\" latest=\"16022600\" rtime=\"20160226T1034Z\"/>"
            + "<Product name=\"Mac_VPS9\" latest=\"16022601\" rtime=\"20160226T1004Z\"/>"
            + "<Product name=\"AvastBusinessXP\" latest=\"18.8.2509\" rtime=\"20160211T1319Z\">"
            + "<Version><Major>18</Major><Minor>8</Minor><Build>2509</Build></Version></Product>"
            + "</Products>";
    /**
     * As the assertions show, ONLINE installers give agent versions and FULL ones give Windows
     * antivirus versions. The CONSUMER entry, 99.9.9999, is the highest full stable Windows build,
     * yet the expected answer is 21.3.2459, so consumer installers must be ignored.
     */
    private static final String INSTALLERS = "["
            + installer("CCAGENT", "STABLE", "ONLINE", "WIN", "4.4.660")
            + "," + installer("CCAGENT", "STABLE", "ONLINE", "WIN_AVG", "4.5.700")
            + "," + installer("CCAGENT", "BETA", "ONLINE", "WIN", "4.6.800")
            + "," + installer("CCAGENT", "STABLE", "FULL", "WIN", "21.3.2459")
            + "," + installer("CCAGENT", "BETA", "FULL", "WIN", "21.4.2500")
            + "," + installer("ANTIVIRUS", "STABLE", "ONLINE", "MAC", "45814-11.7")
            + "," + "{\"productFamily\":\"CCAGENT\",\"installationType\":\"CONSUMER\",\"build\":\"STABLE\",\"installerType\":\"FULL\","
            + "\"platform\":\"WIN\",\"version\":\"99.9.9999\",\"createTime\":1456481040999}"
            + "]";

    /**
     * Builds one BUSINESS installer record with a shared creation time; only family, build,
     * installer type, platform and version vary.
     */
    private static String installer(String family, String build, String type, String platform, String version) {
        return String.format("{\"productFamily\":\"%s\",\"installationType\":\"BUSINESS\",\"build\":\"%s\",\"installerType\":\"%s\","
                + "\"platform\":\"%s\",\"version\":\"%s\",\"createTime\":1456481040999}", family, build, type, platform, version);
    }

    @DynamicPropertySource
    static void feeds(DynamicPropertyRegistry registry) throws IOException {
        Path folder = Files.createTempDirectory("release-info");
        // writeString returns the written path, which is turned into a file: URI string for the
        // URL property.
        String products = Files.writeString(folder.resolve("products.xml"), PRODUCTS).toUri().toString();
        String installers = Files.writeString(folder.resolve("installers.json"), INSTALLERS).toUri().toString();
        // Registered before the context is built, so the store's load at start reads these files.
        registry.add("release-info.products-url", () -> products);
        registry.add("release-info.installers-url", () -> installers);
    }

    @Autowired
    private ReleaseInfoStore store;
    @Autowired
    private ReleaseInfoService service;
    @Autowired
    private ReleaseInfoSettings settings;
    @Autowired
    @Qualifier("guava")
    private EventBus guavaEventBus;

    @Test
    void feedsAreLoadedAtStartAndAnswerTheNewestReleases() throws InterruptedException {
        // The Windows agent beta is among the last releases that a load stores.
        for (int i = 0; i < 100 && store.latestAgent(Brand.AVAST, DevicePlatform.WIN, ReleaseInfoClassifier.AGENT_BETA).isEmpty(); i++) {
            // At most 100 waits of 50 ms, about five seconds; if the load has not finished by
            // then, the get() calls below throw on an empty Optional.
            Thread.sleep(50);
        }
        assertThat(store.latestVPS(DevicePlatform.WIN, ReleaseInfoClassifier.VPS_LATEST).get().getVersion()).isEqualTo("16022600");
        assertThat(store.latestVPS(DevicePlatform.MAC, ReleaseInfoClassifier.VPS_LATEST).get().getReleaseTime()).isEqualTo(1456481040L);
        // AVG is answered from the WIN_AVG installer, 4.5.700, while Avast keeps the plain WIN
        // one, 4.4.660.
        assertThat(store.latestAgent(Brand.AVG, DevicePlatform.WIN, ReleaseInfoClassifier.AGENT_STABLE).get().getVersion()).isEqualTo("4.5.700");

        assertThat(service.antivirus(Brand.AVAST, DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_LATEST))
                .isEqualTo(ReleaseInfo.releaseInfo("21.3.2459", 1456481040000L));
        assertThat(service.antivirus(Brand.AVAST, DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_WIN_XP).getVersion()).isEqualTo("18.8.2509");
        // The installer version 45814-11.7 is shown as 11.7 (45814): the part after the dash comes
        // first, and the part before it goes in brackets.
        assertThat(service.antivirus(Brand.AVAST, DevicePlatform.MAC, ReleaseInfoClassifier.ANTIVIRUS_LATEST).getVersion()).isEqualTo("11.7 (45814)");
        assertThat(service.agent(Brand.AVAST, DevicePlatform.WIN, ReleaseInfoClassifier.AGENT_BETA).getVersion()).isEqualTo("4.6.800");

        ReleaseInfoSummary summary = service.summary(Brand.AVAST);
        // Windows Server has no installer of its own here and takes the Windows full stable
        // version.
        assertThat(summary.getLatestAntivirusMap().get(DevicePlatform.WIN_SERVER).getVersion()).isEqualTo("21.3.2459");
        assertThat(summary.getBetaAntivirusMap().get(DevicePlatform.WIN).getVersion()).isEqualTo("21.4.2500");
        assertThat(summary.getLatestAgentMap().get(DevicePlatform.WIN).getVersion()).isEqualTo("4.4.660");
        assertThat(summary.getBetaAgentMap().get(DevicePlatform.WIN).getVersion()).isEqualTo("4.6.800");
        assertThat(summary.getLatestAgent().getVersion()).isEqualTo("4.4.660");
    }

    @Test
    void aReloadTellsTheBusAndAnUnreadableFeedKeepsTheLastCatalogue() throws InterruptedException {
        // Reused to make sure the load at start has finished before listening begins.
        feedsAreLoadedAtStartAndAnswerTheNewestReleases();
        // A concurrent list, since the bus may deliver on another thread while the test reads it.
        List<Object> loaded = new CopyOnWriteArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void on(ReleaseInfoLoadedEvent event) {
                loaded.add(event);
            }
        };
        guavaEventBus.subscribe(listener);
        String productsUrl = settings.getProductsUrl();
        try {
            // The load at start may still be telling the bus; its event is not this test's.
            for (int i = 0; i < 20 && loaded.isEmpty(); i++) {
                // Waits at most 20 × 50 ms, about one second; if the start's event never arrives,
                // the loop simply ends.
                Thread.sleep(50);
            }
            // Drops any event from the load at start, so the count below belongs to the manual run
            // alone.
            loaded.clear();
            ((ReleaseInfoStoreImpl) store).run();
            // Checked right after run returns, so the reload must have posted its event by then.
            assertThat(loaded).hasSize(1);

            // Points the products property at a file that does not exist, which makes the next
            // load fail.
            settings.setProductsUrl(productsUrl + ".missing");
            ((ReleaseInfoStoreImpl) store).run();
            // Still one, because the failed load posts no event.
            assertThat(loaded).hasSize(1);
            // The Windows VPS still answers from the earlier load.
            assertThat(store.latestVPS(DevicePlatform.WIN, ReleaseInfoClassifier.VPS_LATEST)).isPresent();
        } finally {
            // Settings and bus are beans of the cached test context; a broken URL or a leftover
            // listener would affect later tests that share it.
            settings.setProductsUrl(productsUrl);
            guavaEventBus.unsubscribe(listener);
        }
    }
}
