/*
 * Serves fixed release records from code rather than from a loaded store. Each lookup switches
 * first on the platform and then on the classifier, and returns a record built from literal
 * version strings and parsed timestamps, or empty when nothing matches. The only shared state is
 * the logger, so calls can come in any order. The antivirus and agent lookups treat a null
 * platform as WIN, while the VPS lookup does not.
 */
package com.avast.business.platform.releaseinfo.impl;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.branding.Brand;
import com.avast.business.platform.releaseinfo.ReleaseInfoStore;
import com.avast.business.platform.releaseinfo.model.AgentReleaseInfo;
import com.avast.business.platform.releaseinfo.model.AntivirusReleaseInfo;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;
import com.avast.business.platform.releaseinfo.model.VpsReleaseInfo;

import java.text.ParseException;
import java.util.Optional;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;

/**
 * <code>ReleaseInfoStore</code> dummy implementation used in the offline profile.
 */
@Named
@Profile("offline")
public class ReleaseInfoStoreDummy implements ReleaseInfoStore {
    /**
     * Used only in the ParseException handlers.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ReleaseInfoStoreDummy.class);

    /**
     * Fixed values by platform. Any other platform or classifier gives an empty result.
     */
    @Override
    public Optional<VpsReleaseInfo> latestVPS(DevicePlatform platformType, ReleaseInfoClassifier classifier) {
        try {
            // A null platform or classifier throws NullPointerException, which the ParseException
            // handler does not catch.
            switch (platformType) {
                case MAC:
                    switch (classifier) {
                        case VPS_LATEST: return Optional.of(new VpsReleaseInfo("16022600", Iso8601Util.timestamp("20160226T1004Z")));
                        // Both MAC classifiers share one version string and differ only in their
                        // timestamp.
                        case VPS_MAC_VPS5: return Optional.of(new VpsReleaseInfo("16022600", Iso8601Util.timestamp("20160226T1019Z")));
                    }
                    // This break exits the platform switch. Without it, a MAC call with any other
                    // classifier would fall through into the Windows cases and could return
                    // Windows values.
                    break;
                case WIN:
                // WIN and WIN_SERVER share these labels, so they get identical records.
                case WIN_SERVER:
                    switch (classifier) {
                        case VPS_LATEST: return Optional.of(new VpsReleaseInfo("16022600", Iso8601Util.timestamp("20160226T1034Z")));
                    }
                    break;
            }
            // Reached for any platform without a case here, or for a classifier the inner switch
            // does not match.
            return Optional.empty();
        } catch (ParseException e) {
            // Reached only if a hard-coded timestamp stops matching the pattern Iso8601Util
            // expects.
            LOGGER.error("Parsing of VPS version failed.", e);
            return Optional.empty();
        }
    }

    /**
     * The brand is ignored, so every brand gets the same values.
     */
    @Override
    public Optional<AntivirusReleaseInfo> latestAntivirus(Brand brand, DevicePlatform platformType, ReleaseInfoClassifier classifier) {
        try {
            // A null platform defaults to WIN, but a null classifier still throws
            // NullPointerException in the inner switch.
            switch (platformType == null ? DevicePlatform.WIN : platformType) {
                case MAC:
                    switch (classifier) {
                        case ANTIVIRUS_LATEST:
                            // The version string and its numeric parts must be kept in step when
                            // editing these literals.
                            return Optional.of(new AntivirusReleaseInfo("45814-11.7", Iso8601Util.timestamp("20160215T1704Z"), 11, 7, 45814L));
                    }
                    // As in latestVPS, this break keeps a MAC call from falling into the Windows
                    // cases.
                    break;
                case WIN_SERVER:
                case WIN:
                    switch (classifier) {
                        case ANTIVIRUS_LATEST:
                            // The numbers 11, 1 and 2510 repeat the last three dot-separated parts
                            // of "2016.11.1.2510".
                            return Optional.of(new AntivirusReleaseInfo("2016.11.1.2510", Iso8601Util.timestamp("20160218T1849Z"), 11, 1, 2510L));
                        case ANTIVIRUS_WIN_XP:
                            return Optional.of(new AntivirusReleaseInfo("18.8.2509", Iso8601Util.timestamp("20160211T1319Z"), 18, 8, 2509L));
                        case ANTIVIRUS_WIN_2K15:
                            // XP and 2K15 share a timestamp and the trailing number 2509. Only
                            // their version strings and leading numbers differ.
                            return Optional.of(new AntivirusReleaseInfo("2015.10.4.2509", Iso8601Util.timestamp("20160211T1319Z"), 10, 4, 2509L));
                    }
                    break;
            }
            return Optional.empty();
        } catch (ParseException e) {
            // Handled as in latestVPS: log and return empty.
            LOGGER.error("Parsing of antivirus version failed.", e);
            return Optional.empty();
        }
    }

    /**
     * The brand is ignored here too. Only the AGENT_STABLE classifier yields a value.
     */
    @Override
    public Optional<AgentReleaseInfo> latestAgent(Brand brand, DevicePlatform platformType, ReleaseInfoClassifier classifier) {
        try {
            switch (platformType == null ? DevicePlatform.WIN : platformType) {
                case MAC:
                    switch (classifier) {
                        case AGENT_STABLE:
                            // The numbers 6, 1 and 100 repeat the parts of "6.1.100".
                            return Optional.of(new AgentReleaseInfo("6.1.100", Iso8601Util.timestamp("20190215T1704Z"), 6, 1, 100L));
                    }
                    break;
                case WIN:
                case WIN_SERVER:
                    switch (classifier) {
                        case AGENT_STABLE:
                            return Optional.of(new AgentReleaseInfo("4.4.0.660", Iso8601Util.timestamp("20160215T1704Z"), 4, 4, 660L));
                    }
                    break;
            }
            // For example, WIN with ANTIVIRUS_LATEST ends here with an empty result, because only
            // AGENT_STABLE is matched.
            return Optional.empty();
        } catch (ParseException e) {
            LOGGER.error("Parsing of agent version failed.", e);
            return Optional.empty();
        }
    }
}
