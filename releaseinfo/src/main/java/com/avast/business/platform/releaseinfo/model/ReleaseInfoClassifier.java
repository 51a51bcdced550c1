/*
 * Names the release channels and variants that release info is kept for, and ties each to the
 * class that models it: antivirus entries map to AntivirusReleaseInfo, VPS entries to
 * VpsReleaseInfo and agent entries to AgentReleaseInfo, exposed through getClazz.
 */
package com.avast.business.platform.releaseinfo.model;

public enum ReleaseInfoClassifier {

    // antivirus 
    ANTIVIRUS_LATEST(AntivirusReleaseInfo.class),
    ANTIVIRUS_BETA(AntivirusReleaseInfo.class),
    ANTIVIRUS_RELEASE(AntivirusReleaseInfo.class),
    ANTIVIRUS_STABLE(AntivirusReleaseInfo.class),
    ANTIVIRUS_WIN_XP(AntivirusReleaseInfo.class),
    ANTIVIRUS_WIN_2K15(AntivirusReleaseInfo.class),
    
    // vps
    VPS_LATEST(VpsReleaseInfo.class),
    VPS_MAC_VPS5(VpsReleaseInfo.class),
    
    // agent
    AGENT_LATEST(AgentReleaseInfo.class),
    AGENT_BETA(AgentReleaseInfo.class),
    AGENT_RELEASE(AgentReleaseInfo.class),
    AGENT_STABLE(AgentReleaseInfo.class);

    
    private final Class<?> clazz;

    private ReleaseInfoClassifier(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
