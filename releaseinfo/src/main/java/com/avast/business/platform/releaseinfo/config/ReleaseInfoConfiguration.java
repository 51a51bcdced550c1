/*
 * Declares, as one Spring bean, the list of platform and classifier pairs for which release
 * information is required. The entries are grouped as VPS, antivirus, Windows XP, Business 2015
 * and agent releases. The antivirus and agent groups each start with one entry per classifier and
 * no platform, then repeat the classifiers per platform. Coverage is uneven: MAC gets only the
 * LATEST and RELEASE antivirus classifiers, has AGENT_RELEASE listed among the antivirus entries,
 * and has no AGENT_BETA entry. The string third argument appears only on the VPS, Windows XP and
 * Business 2015 entries, and MAC has two VPS classifiers, each with its own string.
 */
package com.avast.business.platform.releaseinfo.config;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.platform.releaseinfo.impl.RequiredReleaseInfo;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;

import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring reads this class for bean definitions. requiredVersions has the default singleton scope,
 * so its list is built once per application context and the same instance reaches every consumer
 * that injects it by name. Arrays.asList keeps the order written below, so a consumer that
 * iterates the list sees the VPS entries first and the MAC agent entries last; adding an entry in
 * the middle of a group shifts what such a consumer meets afterwards.
 */
@Configuration
public class ReleaseInfoConfiguration {

    /**
     * Lists the platform and classifier combinations under the "requiredVersions" bean name;
     * consumers inject the list by that name. Some entries name only a classifier, and some add a
     * string as a third argument.
     */
    @Bean(name = "requiredVersions")
    public List<RequiredReleaseInfo> requiredVersions() {
        // Arrays.asList gives a fixed-size list. Calling add or remove on the returned bean throws
        // UnsupportedOperationException, though set still works.
        return Arrays.asList(

                // VPS product releases
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.VPS_LATEST, "AvastVPS12"),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.VPS_LATEST, "AvastVPS12"),
                new RequiredReleaseInfo(DevicePlatform.MAC, ReleaseInfoClassifier.VPS_LATEST, "Mac_VPS9"),
                new RequiredReleaseInfo(DevicePlatform.MAC, ReleaseInfoClassifier.VPS_MAC_VPS5, "Mac_VPS"),

                // Antivirus releases
                new RequiredReleaseInfo(ReleaseInfoClassifier.ANTIVIRUS_LATEST),
                new RequiredReleaseInfo(ReleaseInfoClassifier.ANTIVIRUS_STABLE),
                new RequiredReleaseInfo(ReleaseInfoClassifier.ANTIVIRUS_RELEASE),
                new RequiredReleaseInfo(ReleaseInfoClassifier.ANTIVIRUS_BETA),

                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_LATEST),
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_STABLE),
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_RELEASE),
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_BETA),

                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.ANTIVIRUS_LATEST),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.ANTIVIRUS_STABLE),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.ANTIVIRUS_RELEASE),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.ANTIVIRUS_BETA),

                new RequiredReleaseInfo(DevicePlatform.MAC, ReleaseInfoClassifier.ANTIVIRUS_LATEST),
                new RequiredReleaseInfo(DevicePlatform.MAC, ReleaseInfoClassifier.ANTIVIRUS_RELEASE),

                new RequiredReleaseInfo(DevicePlatform.MAC, ReleaseInfoClassifier.AGENT_RELEASE),

                // Windows XP releases
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_WIN_XP, "AvastBusinessXP"),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.ANTIVIRUS_WIN_XP, "AvastBusinessXP"),

                // Business 2015 releases
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.ANTIVIRUS_WIN_2K15, "AvastBusiness2015"),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.ANTIVIRUS_WIN_2K15, "AvastBusiness2015"),

                // Agent releases
                new RequiredReleaseInfo(ReleaseInfoClassifier.AGENT_LATEST),
                new RequiredReleaseInfo(ReleaseInfoClassifier.AGENT_STABLE),
                new RequiredReleaseInfo(ReleaseInfoClassifier.AGENT_RELEASE),
                new RequiredReleaseInfo(ReleaseInfoClassifier.AGENT_BETA),

                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.AGENT_LATEST),
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.AGENT_STABLE),
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.AGENT_RELEASE),
                new RequiredReleaseInfo(DevicePlatform.WIN, ReleaseInfoClassifier.AGENT_BETA),

                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.AGENT_LATEST),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.AGENT_STABLE),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.AGENT_RELEASE),
                new RequiredReleaseInfo(DevicePlatform.WIN_SERVER, ReleaseInfoClassifier.AGENT_BETA),

                new RequiredReleaseInfo(DevicePlatform.MAC, ReleaseInfoClassifier.AGENT_LATEST),
                new RequiredReleaseInfo(DevicePlatform.MAC, ReleaseInfoClassifier.AGENT_STABLE),
                new RequiredReleaseInfo(DevicePlatform.MAC, ReleaseInfoClassifier.AGENT_RELEASE)

        );
    }

}
