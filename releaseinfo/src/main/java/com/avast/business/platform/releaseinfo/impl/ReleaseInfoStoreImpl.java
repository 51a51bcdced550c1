/*
 * Keeps the latest known release info for each brand, device platform and classifier in concurrent
 * maps, and refreshes them on a daemon timer that starts only after the database reports it is
 * initialized. Each timer run fetches both provider lists and walks the configured required
 * versions. An entry without a product name is looked up in the installer list; an entry with a
 * product name is matched against the product list. A typed release info is built and put into the
 * map chosen by brand and platform. The latest* readers query these maps and substitute defaults
 * for a missing brand or platform. Entries are overwritten on later runs but never removed.
 */
package com.avast.business.platform.releaseinfo.impl;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.branding.Brand;
import com.avast.business.eventbus.EventBus;
import com.avast.business.persistence.sharding.impl.DatabaseInitializedListener;
import com.avast.business.platform.releaseinfo.ReleaseInfoStore;
import com.avast.business.platform.releaseinfo.config.settings.ReleaseInfoSettings;
import com.avast.business.platform.releaseinfo.connector.JsonReleaseInfoProvider;
import com.avast.business.platform.releaseinfo.connector.ReleaseInfoProvider;
import com.avast.business.platform.releaseinfo.event.ReleaseInfoLoadedEvent;
import com.avast.business.platform.releaseinfo.model.AbstractReleaseInfo;
import com.avast.business.platform.releaseinfo.model.AgentReleaseInfo;
import com.avast.business.platform.releaseinfo.model.AntivirusReleaseInfo;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;
import com.avast.business.platform.releaseinfo.model.VpsReleaseInfo;
import com.avast.business.platform.releaseinfo.model.connector.InstallerInfo;
import com.avast.business.platform.releaseinfo.model.connector.InstallerInfoList;
import com.avast.business.platform.releaseinfo.model.connector.ReleaseInfoList;
import com.avast.business.platform.releaseinfo.model.connector.ReleaseInfoProduct;
import com.avast.business.platform.releaseinfo.model.connector.ReleaseInfoVersion;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;

/**
 * Stores latest versions of various products and reloads them periodically from the release info providers.
 */
@Primary
@Named
@Profile("!offline")
public class ReleaseInfoStoreImpl extends TimerTask implements ReleaseInfoStore, DatabaseInitializedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReleaseInfoStoreImpl.class);
    private final ReleaseInfoSettings releaseInfoSettings;
    private final ReleaseInfoProvider prodUpdBasedReleaseInfoProvider;
    private final JsonReleaseInfoProvider cuckooBasedReleaseInfoProvider;
    private final EventBus eventBus;

    @Resource(name = "requiredVersions")
    private List<RequiredReleaseInfo> requiredVersions;

    /**
     * Maps brand to platform to classifier to the latest info. It is used whenever a platform is
     * given. The maps are concurrent because the timer thread writes while other threads read.
     */
    private Map<Brand, Map<DevicePlatform, Map<ReleaseInfoClassifier, AbstractReleaseInfo>>> brandedPlatformSpecificStore = Maps.newConcurrentMap();
    /**
     * Maps brand to classifier to the latest info. It is used when the platform is null, so
     * entries required without a platform land here.
     */
    private Map<Brand, Map<ReleaseInfoClassifier, AbstractReleaseInfo>> brandedGlobalStore = Maps.newConcurrentMap();

    @Inject
    public ReleaseInfoStoreImpl(ReleaseInfoSettings releaseInfoSettings,
                                ReleaseInfoProvider prodUpdBasedReleaseInfoProvider,
                                JsonReleaseInfoProvider cuckooBasedReleaseInfoProvider,
                                @Qualifier("guava") EventBus eventBus) {
        this.releaseInfoSettings = releaseInfoSettings;
        this.prodUpdBasedReleaseInfoProvider = prodUpdBasedReleaseInfoProvider;
        this.cuckooBasedReleaseInfoProvider = cuckooBasedReleaseInfoProvider;
        this.eventBus = eventBus;
        // Pre-fills every map so that later stores and lookups find a map for any brand and
        // platform.
        init();
    }

    public ReleaseInfoStoreImpl(ReleaseInfoSettings releaseInfoSettings,
                                List<RequiredReleaseInfo> requiredVersions,
                                ReleaseInfoProvider prodUpdBasedReleaseInfoProvider,
                                JsonReleaseInfoProvider cuckooBasedReleaseInfoProvider,
                                EventBus eventBus) {
        this.releaseInfoSettings = releaseInfoSettings;
        this.requiredVersions = requiredVersions;
        this.prodUpdBasedReleaseInfoProvider = prodUpdBasedReleaseInfoProvider;
        this.cuckooBasedReleaseInfoProvider = cuckooBasedReleaseInfoProvider;
        this.eventBus = eventBus;
        init();
    }

    @Override
    public void onInitialized() {
        // A missing settings object or a refresh period of 0 disables loading entirely. In that
        // case the maps stay empty and every latest* call returns an empty Optional.
        if (releaseInfoSettings == null || releaseInfoSettings.getRefreshPeriodInMinutes() == 0) {
            return;
        }
        // The thread is a daemon, so it does not keep the JVM alive at shutdown.
        Timer timer = new Timer("BC-release-info-thread", true);
        // An initial delay of 0 loads immediately, and the period is converted to milliseconds;
        // for example, 15 minutes gives 900000 ms. A TimerTask can be scheduled only once, so
        // calling this method a second time would throw IllegalStateException.
        timer.scheduleAtFixedRate(this, 0, TimeUnit.MINUTES.toMillis(releaseInfoSettings.getRefreshPeriodInMinutes()));
    }

    /**
     * Creates the global map for every Brand, and the platform map for every Brand and
     * DevicePlatform pair. putIfAbsent keeps any map that already exists.
     */
    private void init() {
        for (Brand brand : Brand.values()) {
            brandedGlobalStore.putIfAbsent(brand, Maps.newConcurrentMap());
            brandedPlatformSpecificStore.putIfAbsent(brand, Maps.newConcurrentMap());

            Map<DevicePlatform, Map<ReleaseInfoClassifier, AbstractReleaseInfo>> map = brandedPlatformSpecificStore.get(brand);

            for (DevicePlatform platform : DevicePlatform.values()) {
                map.putIfAbsent(platform, Maps.newConcurrentMap());
            }
        }
    }

    /**
     * This method is run by the timer, it fetches release info and stores it
     */
    @Override
    public void run() {
        // Both lists are fetched before anything is stored, so a provider failure stores nothing
        // from this run and leaves the previous values in place. All exceptions are caught,
        // because an exception escaping a TimerTask kills the Timer thread and would end all
        // future refreshes.
        try {
            inspectReleaseInfoList(prodUpdBasedReleaseInfoProvider.getReleaseInfo(), cuckooBasedReleaseInfoProvider.getReleaseInfo());
            LOGGER.info("Release info reloaded successfully");
            // The event is published only after a pass finishes without an exception, even if some
            // required entries found nothing to store.
            eventBus.publish(new ReleaseInfoLoadedEvent());
        } catch (Exception e) {
            LOGGER.warn("An error occurred during processing of the release info!", e);
        }
    }

    @Override
    public Optional<VpsReleaseInfo> latestVPS(DevicePlatform platformType, ReleaseInfoClassifier classifier) {
        // The brand argument does not exist here; latest receives null, which resolves to AVAST.
        // The platform is mandatory, so VPS info is never read from the global map.
        if (platformType == null || classifier == null) {
            return Optional.empty();
        }

        // The classifier must be declared for exactly this release info class; otherwise the
        // result is empty rather than a failed cast.
        if (!classifier.getClazz().equals(VpsReleaseInfo.class)) {
            return Optional.empty();
        }

        return Optional.ofNullable((VpsReleaseInfo) latest(null, platformType, classifier));
    }

    @Override
    public Optional<AntivirusReleaseInfo> latestAntivirus(@Nullable Brand brand, @Nullable DevicePlatform platformType, ReleaseInfoClassifier classifier) {
        // Brand and platform may be null. getBrandedPlatformMap then uses AVAST and the brand's
        // global map.
        if (classifier == null) {
            return Optional.empty();
        }

        if (!classifier.getClazz().equals(AntivirusReleaseInfo.class)) {
            return Optional.empty();
        }

        return Optional.ofNullable((AntivirusReleaseInfo) latest(brand, platformType, classifier));
    }

    @Override
    public Optional<AgentReleaseInfo> latestAgent(@Nullable Brand brand, @Nullable DevicePlatform platformType, ReleaseInfoClassifier classifier) {
        if (classifier == null) {
            return Optional.empty();
        }

        if (!classifier.getClazz().equals(AgentReleaseInfo.class)) {
            return Optional.empty();
        }

        return Optional.ofNullable((AgentReleaseInfo) latest(brand, platformType, classifier));
    }

    private void inspectReleaseInfoList(ReleaseInfoList xmlBasedReleaseInfoList, InstallerInfoList cuckooBasedReleaseInfoList) {
        // The product name decides the source: null goes to the installer list, and non-null goes
        // to the product list.
        for (RequiredReleaseInfo requiredReleaseInfo : requiredVersions) {
            if (requiredReleaseInfo.getProductName() == null) {
                inspectCuckooBasedReleaseInfoItem(requiredReleaseInfo, cuckooBasedReleaseInfoList);
            } else {
                inspectXmlBasedReleaseInfoItem(requiredReleaseInfo, xmlBasedReleaseInfoList);
            }
        }
    }

    private void inspectCuckooBasedReleaseInfoItem(RequiredReleaseInfo requiredReleaseInfo, InstallerInfoList releaseInfoList) {
        for (Brand brand : requiredReleaseInfo.getBrands()) {
            inspectCuckooBasedReleaseInfoItem(brand, requiredReleaseInfo, releaseInfoList);
        }
    }

    private void inspectCuckooBasedReleaseInfoItem(Brand brand, RequiredReleaseInfo requiredReleaseInfo, InstallerInfoList releaseInfoList) {
        // An entry without a platform is searched for as WIN. storeReleaseInfo, however, uses the
        // same empty platform as null, so the result is stored in the brand's global map.
        Optional<InstallerInfo> installerInfo = releaseInfoList.find(brand, requiredReleaseInfo.getDevicePlatform().orElse(DevicePlatform.WIN), requiredReleaseInfo.getClassifier());
        // When nothing is found for the brand, no store happens and the value from an earlier run
        // remains.
        installerInfo.ifPresent(info -> storeReleaseInfo(brand, requiredReleaseInfo, info));
    }

    private void inspectXmlBasedReleaseInfoItem(RequiredReleaseInfo requiredReleaseInfo, ReleaseInfoList releaseInfoList) {
        for (Brand brand : requiredReleaseInfo.getBrands()) {
            inspectXmlBasedReleaseInfoItem(brand, requiredReleaseInfo, releaseInfoList);
        }
    }

    /**
     * Retrieves info about product specified by the requiredReleaseInfo and stores it to the store.
     */
    private void inspectXmlBasedReleaseInfoItem(Brand brand, RequiredReleaseInfo requiredReleaseInfo, ReleaseInfoList releaseInfoList) {
        List<ReleaseInfoProduct> releaseInfoProducts = releaseInfoList.getReleaseInfoProducts();
        // A null product list means there is nothing to match for any brand.
        if (releaseInfoProducts == null) {
            return;
        }

        // The first product that matches the name and builds successfully wins, and the scan stops
        // there. A matching product that fails, for example one without version parts, lets the
        // loop try the next product.
        for (ReleaseInfoProduct releaseInfoProduct : releaseInfoProducts) {
            if (inspectXmlBasedReleaseInfoItem(brand, requiredReleaseInfo, releaseInfoProduct)) {
                // success
                return;
            }
        }
    }

    private boolean inspectXmlBasedReleaseInfoItem(Brand brand, RequiredReleaseInfo requiredReleaseInfo, ReleaseInfoProduct releaseInfoProduct) {
        if (releaseInfoProduct == null || releaseInfoProduct.getName() == null) {
            return false;
        }

        // skip all products with names that do not fit the required one
        if (!releaseInfoProduct.getName().equalsIgnoreCase(requiredReleaseInfo.getProductName())) {
            // Names are compared case-insensitively, so "AVAST" matches "avast".
            return false;
        }

        DevicePlatform platform = requiredReleaseInfo.getDevicePlatform().orElse(null);
        ReleaseInfoClassifier classifier = requiredReleaseInfo.getClassifier();

        // An unparseable release time becomes 0 instead of aborting the item.
        long rtime = mapRtime(releaseInfoProduct.getRtime());
        String version = releaseInfoProduct.getLatest();

        ReleaseInfoVersion riv = releaseInfoProduct.getVersion();

        AbstractReleaseInfo releaseInfo;
        // The release info type is chosen by the classifier's class. VPS needs only the version
        // string and the time.
        if (classifier.getClazz().equals(VpsReleaseInfo.class)) {
            releaseInfo = new VpsReleaseInfo(version, rtime);
        } else if (classifier.getClazz().equals(AntivirusReleaseInfo.class)) {
            // Antivirus and agent infos need the structured version, so a product without one
            // counts as not found.
            if (riv == null) {
                return false;
            }

            releaseInfo = new AntivirusReleaseInfo(version, rtime, riv.getMajor(), riv.getMinor(), riv.getRevision(), riv.getBuild());
        } else if (classifier.getClazz().equals(AgentReleaseInfo.class)) {
            if (riv == null) {
                return false;
            }

            releaseInfo = new AgentReleaseInfo(version, rtime, riv.getMajor(), riv.getMinor(), riv.getBuild());
        } else {
            // A classifier whose class is none of the three supported types is never stored.
            return false;
        }

        // A null platform selects the brand's global map.
        storeReleaseInfo(brand, platform, classifier, releaseInfo);

        return true;
    }

    private void storeReleaseInfo(@Nullable Brand brand, RequiredReleaseInfo requiredReleaseInfo, InstallerInfo releaseInfoProduct) {
        DevicePlatform platform = requiredReleaseInfo.getDevicePlatform().orElse(null);
        ReleaseInfoClassifier classifier = requiredReleaseInfo.getClassifier();

        // The creation time is in milliseconds and is truncated to seconds; for example,
        // 1577836800123 becomes 1577836800.
        long releaseTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(releaseInfoProduct.getCreateTime());
        String versionRaw = releaseInfoProduct.getVersionRaw();

        // Without a raw version nothing is built, and the earlier value for this key is kept.
        if (versionRaw == null) {
            return;
        }

        AbstractReleaseInfo releaseInfo;
        if (classifier.getClazz().equals(VpsReleaseInfo.class)) {
            releaseInfo = new VpsReleaseInfo(versionRaw, releaseTimeSeconds);
        } else if (classifier.getClazz().equals(AntivirusReleaseInfo.class)) {
            // Mac versions are built from the raw version only, other platforms from the version parts.
            if (platform == DevicePlatform.MAC) {
                releaseInfo = new AntivirusReleaseInfo(platform, versionRaw, releaseTimeSeconds);
            } else {
                // A non-numeric major or minor makes parseInt throw NumberFormatException. That
                // exception escapes to run and ends the pass for every remaining required entry.
                InstallerInfo.InstallerInfoVersion versionComponents = releaseInfoProduct.getVersion();
                releaseInfo = new AntivirusReleaseInfo(versionRaw,
                        releaseTimeSeconds,
                        Integer.parseInt(versionComponents.getMajor()),
                        Integer.parseInt(versionComponents.getMinor()),
                        versionComponents.getRevision() == null ? null : Integer.valueOf(versionComponents.getRevision()),
                        versionComponents.getBuild());
            }
        } else if (classifier.getClazz().equals(AgentReleaseInfo.class)) {
            // The agent version uses only major, minor and build; the revision is ignored.
            InstallerInfo.InstallerInfoVersion versionComponents = releaseInfoProduct.getVersion();
            releaseInfo = new AgentReleaseInfo(versionRaw,
                    releaseTimeSeconds,
                    Integer.parseInt(versionComponents.getMajor()),
                    Integer.parseInt(versionComponents.getMinor()),
                    versionComponents.getBuild());
        } else {
            return;
        }

        storeReleaseInfo(brand, platform, classifier, releaseInfo);
    }

    /**
     * Puts the info under its classifier, replacing any earlier value. A null brand resolves to
     * AVAST. Exceptions are logged here rather than rethrown, so one failing store does not stop
     * the pass.
     */
    private void storeReleaseInfo(@Nullable Brand brand, @Nullable DevicePlatform platform, ReleaseInfoClassifier classifier, AbstractReleaseInfo releaseInfo) {
        try {
            Map<ReleaseInfoClassifier, AbstractReleaseInfo> map = getBrandedPlatformMap(brand, platform);

            // The map can be missing only for a brand or platform that init did not pre-create.
            if (map == null) {
                LOGGER.warn("Store map not found! Cannot store version. {} with classifier [{}]: {}",
                        platform, classifier, releaseInfo);
                return;
            }

            map.put(classifier, releaseInfo);

            LOGGER.debug("Loaded version. {} with classifier [{}]: {}",
                    platform, classifier, releaseInfo);
        } catch (Exception e) {
            LOGGER.error("Failed to save latest agent version. Platform [{}] classifier [{}] release info [{}]",
                    platform, classifier, releaseInfo, e);
        }
    }

    /**
     * Returns epoch seconds, or 0 when Iso8601Util throws for any reason.
     */
    private long mapRtime(String rtime) {
        try {
            return Iso8601Util.timestamp(rtime);
        } catch (Exception e) {
            LOGGER.warn("Converting release time of product failed. [{}]", rtime, e);
        }
        return 0L;
    }

    @Nullable
    private AbstractReleaseInfo latest(@Nullable Brand brand, @Nullable DevicePlatform platformType, ReleaseInfoClassifier classifier) {
        // Returns null either when no map exists for the brand and platform, or when nothing has
        // been stored yet under the classifier.
        Map<ReleaseInfoClassifier, AbstractReleaseInfo> platformRelatedMap = getBrandedPlatformMap(brand, platformType);

        if (platformRelatedMap == null) {
            return null;
        }

        return platformRelatedMap.get(classifier);
    }

    @Nullable
    private Map<ReleaseInfoClassifier, AbstractReleaseInfo> getBrandedPlatformMap(@Nullable Brand brand, @Nullable DevicePlatform platformType) {
        // A null brand is treated as AVAST for both storing and reading, so entries stored without
        // a brand and reads without a brand meet in the same maps.
        Brand brandToGet = brand == null ? Brand.AVAST : brand;

        // A null platform reads the brand-wide map, which is separate from every platform-specific
        // map. A platform-specific lookup never falls back to it.
        if (platformType == null) {
            return brandedGlobalStore.get(brandToGet);
        }

        Map<DevicePlatform, Map<ReleaseInfoClassifier, AbstractReleaseInfo>> map = brandedPlatformSpecificStore.get(brandToGet);

        // This is null only for a brand that init did not pre-create.
        if (map == null) {
            return null;
        }

        return map.get(platformType);
    }
}
