/*
 * Builds a brand's release summary by asking ReleaseInfoStore for the newest antivirus and agent
 * releases under several classifiers. Each release becomes a ReleaseInfo holding a display version
 * and a release time in milliseconds. summary calls latestMap once per per-platform classifier,
 * and latestMap tries every DevicePlatform value. The stable and beta agent entries are fetched
 * once with a null platform. A null or empty store result turns into a null ReleaseInfo rather
 * than an exception.
 */
package com.avast.business.platform.releaseinfo;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.branding.Brand;
import com.avast.business.platform.releaseinfo.model.AgentReleaseInfo;
import com.avast.business.platform.releaseinfo.model.AntivirusReleaseInfo;
import com.avast.business.platform.releaseinfo.model.ProductVersion;
import com.avast.business.platform.releaseinfo.model.ReleaseInfo;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoSummary;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class ReleaseInfoService {
    private final ReleaseInfoStore releaseInfoStore;

    @Inject
    public ReleaseInfoService(ReleaseInfoStore releaseInfoStore) {
        this.releaseInfoStore = releaseInfoStore;
    }

    public ReleaseInfoSummary summary(Brand brand) {
        Map<DevicePlatform, ReleaseInfo> latestAntivirusMap = latestMap(brand, ReleaseInfoClassifier.ANTIVIRUS_LATEST);
        Map<DevicePlatform, ReleaseInfo> betaAntivirusMap = latestMap(brand, ReleaseInfoClassifier.ANTIVIRUS_BETA);
        Map<DevicePlatform, ReleaseInfo> latestAgentMap = latestMap(brand, ReleaseInfoClassifier.AGENT_LATEST);
        Map<DevicePlatform, ReleaseInfo> betaAgentMap = latestMap(brand, ReleaseInfoClassifier.AGENT_BETA);

        // The latest antivirus map fills two argument positions, so both share one map instance;
        // the two leading agent entries may be null.
        return new ReleaseInfoSummary(
                agent(brand, null, ReleaseInfoClassifier.AGENT_STABLE),
                agent(brand, null, ReleaseInfoClassifier.AGENT_BETA),
                latestAntivirusMap,
                latestAgentMap,
                betaAgentMap,
                latestAntivirusMap,
                betaAntivirusMap
        );
    }

    /**
     * Each platform maps to agent or antivirus by the classifier's class, and platforms without a
     * release are dropped, because Collectors.toMap throws on null values. For example, if only
     * two platforms have a release, the map has two entries.
     */
    private Map<DevicePlatform, ReleaseInfo> latestMap(Brand brand, ReleaseInfoClassifier classifier) {
        return Arrays.stream(DevicePlatform.values())
                .map(p -> new ReleaseInfoAwarePlatform(AgentReleaseInfo.class.equals(classifier.getClazz())
                        ? agent(brand, p, classifier) : antivirus(brand, p, classifier), p))
                .filter(p -> p.releaseInfo != null)
                .collect(Collectors.toMap(ReleaseInfoAwarePlatform::getPlatform, ReleaseInfoAwarePlatform::getReleaseInfo));
    }

    /**
     * The store's release time in seconds becomes milliseconds, so 1,000 seconds becomes
     * 1,000,000, and the version is formatted per platform.
     */
    public ReleaseInfo antivirus(Brand brand, DevicePlatform platform, ReleaseInfoClassifier classifier) {
        Optional<AntivirusReleaseInfo> maybeAntivirusReleaseInfo = releaseInfoStore.latestAntivirus(brand, platform, classifier);
        // Both a null Optional and an empty one give null, which latestMap filters out.
        if (maybeAntivirusReleaseInfo == null || maybeAntivirusReleaseInfo.isEmpty()) {
            return null;
        }
        AntivirusReleaseInfo antivirusReleaseInfo = maybeAntivirusReleaseInfo.get();
        return ReleaseInfo.releaseInfo(ProductVersion.toDisplayString(platform, antivirusReleaseInfo.getProductVersion()), TimeUnit.SECONDS.toMillis(antivirusReleaseInfo.getReleaseTime()));
    }

    public ReleaseInfo agent(Brand brand, DevicePlatform platform, ReleaseInfoClassifier classifier) {
        Optional<AgentReleaseInfo> maybeAgentReleaseInfo = releaseInfoStore.latestAgent(brand, platform, classifier);
        if (maybeAgentReleaseInfo == null || maybeAgentReleaseInfo.isEmpty()) {
            return null;
        }
        AgentReleaseInfo agentReleaseInfo = maybeAgentReleaseInfo.get();
        // Unlike antivirus, the version string is built from the whole agent record and not from
        // the platform.
        return ReleaseInfo.releaseInfo(AgentReleaseInfo.toUnifiedString(agentReleaseInfo), TimeUnit.SECONDS.toMillis(agentReleaseInfo.getReleaseTime()));
    }

    /**
     * Pairs a platform with its possibly null release, so that latestMap can filter on the release
     * and still key the map by platform.
     */
    private static class ReleaseInfoAwarePlatform {
        private ReleaseInfo releaseInfo;
        private DevicePlatform platform;

        private ReleaseInfoAwarePlatform(ReleaseInfo releaseInfo, DevicePlatform platform) {
            this.releaseInfo = releaseInfo;
            this.platform = platform;
        }

        public ReleaseInfo getReleaseInfo() {
            return releaseInfo;
        }

        public DevicePlatform getPlatform() {
            return platform;
        }
    }
}
