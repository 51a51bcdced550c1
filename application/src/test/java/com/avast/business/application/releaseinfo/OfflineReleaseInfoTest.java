/*
 * Starts the application with the offline profile and checks that release info comes from a fixed
 * catalogue. The catalogue gives a latest antivirus version for AVG on Windows and no Avast Mac
 * beta. Its Avast summary has a latest agent, latest antivirus for three platforms and no betas.
 */
package com.avast.business.application.releaseinfo;

import static org.assertj.core.api.Assertions.assertThat;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.branding.Brand;
import com.avast.business.platform.releaseinfo.ReleaseInfoService;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoSummary;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles({"sharding-global", "offline"})
class OfflineReleaseInfoTest {

    @Autowired
    private ReleaseInfoService service;
    // Written with its full package because the simple name ActiveProfiles is already taken by
    // Spring's imported test annotation.
    @Autowired
    private com.avast.business.profile.ActiveProfiles activeProfiles;

    @Test
    void offlineAnswersFromTheFixedCatalogue() {
        assertThat(activeProfiles.isActive("offline")).isTrue();
        // Exactly the two profiles the annotation activates; no further profile is added by
        // default.
        assertThat(activeProfiles.list()).containsExactlyInAnyOrder("sharding-global", "offline");
        assertThat(service.antivirus(Brand.AVG, DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_LATEST).getVersion()).isEqualTo("11.1.2510");
        // The catalogue holds no Mac beta antivirus, and antivirus answers null rather than an
        // empty value when nothing matches.
        assertThat(service.antivirus(Brand.AVAST, DevicePlatform.MAC, ReleaseInfoClassifier.ANTIVIRUS_BETA)).isNull();

        ReleaseInfoSummary summary = service.summary(Brand.AVAST);
        assertThat(summary.getLatestAgent().getVersion()).isEqualTo("4.4.660");
        assertThat(summary.getLatestAntivirusMap()).containsOnlyKeys(DevicePlatform.WIN, DevicePlatform.WIN_SERVER, DevicePlatform.MAC);
        assertThat(summary.getBetaAntivirusMap()).isEmpty();
    }
}
