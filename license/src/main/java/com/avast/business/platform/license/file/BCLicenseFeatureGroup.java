/*
 * Protection areas, one of which each BCLicenseFeature is assigned to.
 */
package com.avast.business.platform.license.file;

public enum BCLicenseFeatureGroup {

    LFG_GENERAL,
    LFG_SYSTEM_PROTECTION,
    LFG_WEB_PROTECTION,
    LFG_NETWORK_PROTECTION,
    LFG_SERVER_PROTECTION,
    LFG_TOOLS_PROTECTION
}
