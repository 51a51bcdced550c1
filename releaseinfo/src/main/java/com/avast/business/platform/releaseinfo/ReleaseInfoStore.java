/*
 * Declares lookups of the newest VPS, antivirus or agent release for a classifier, each returned
 * as an Optional. Brand and platform may be null for antivirus and agent lookups, and
 * ReleaseInfoService passes a null platform to fetch agent releases that apply to no single
 * platform.
 */
package com.avast.business.platform.releaseinfo;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.branding.Brand;
import com.avast.business.platform.releaseinfo.model.AgentReleaseInfo;
import com.avast.business.platform.releaseinfo.model.AntivirusReleaseInfo;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;
import com.avast.business.platform.releaseinfo.model.VpsReleaseInfo;

import java.util.Optional;

import javax.annotation.Nullable;

public interface ReleaseInfoStore {

    Optional<VpsReleaseInfo> latestVPS(DevicePlatform platform, ReleaseInfoClassifier classifier);

    Optional<AntivirusReleaseInfo> latestAntivirus(@Nullable Brand brand, @Nullable DevicePlatform platform, ReleaseInfoClassifier classifier);

    Optional<AgentReleaseInfo> latestAgent(@Nullable Brand brand, @Nullable DevicePlatform platform, ReleaseInfoClassifier classifier);
}
