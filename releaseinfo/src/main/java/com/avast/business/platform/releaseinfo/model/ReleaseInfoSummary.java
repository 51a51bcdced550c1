/*
 * Immutable holder of the agent and antivirus release info, the newer fields keyed by device
 * platform. Lombok generates the constructor, getters, equals and hashCode, and @NonFinal leaves
 * the class open to subclassing.
 */
package com.avast.business.platform.releaseinfo.model;

import com.avast.business.api.device.DevicePlatform;

import java.util.Map;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class ReleaseInfoSummary {

    @Deprecated
    ReleaseInfo latestAgent;
    @Deprecated
    ReleaseInfo betaAgent;
    @Deprecated
    Map<DevicePlatform, ReleaseInfo> latestAntivirus;

    Map<DevicePlatform, ReleaseInfo> latestAgentMap;
    Map<DevicePlatform, ReleaseInfo> betaAgentMap;

    Map<DevicePlatform, ReleaseInfo> latestAntivirusMap;
    Map<DevicePlatform, ReleaseInfo> betaAntivirusMap;
}
