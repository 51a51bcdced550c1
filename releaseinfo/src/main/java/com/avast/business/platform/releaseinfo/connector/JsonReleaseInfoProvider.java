package com.avast.business.platform.releaseinfo.connector;

import com.avast.business.platform.releaseinfo.model.connector.InstallerInfoList;

/**
 * Source of the installer infos that the store searches by brand, platform and classifier.
 */
public interface JsonReleaseInfoProvider {

    /**
     * @return list of installer infos of products
     */
    InstallerInfoList getReleaseInfo();
}
