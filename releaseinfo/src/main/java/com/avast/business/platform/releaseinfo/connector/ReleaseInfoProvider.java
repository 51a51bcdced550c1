package com.avast.business.platform.releaseinfo.connector;

import com.avast.business.platform.releaseinfo.model.connector.ReleaseInfoList;

/**
 * Source of product version infos, which the store matches by product name.
 */
public interface ReleaseInfoProvider {

    /**
     * @return list of version infos of products
     */
    ReleaseInfoList getReleaseInfo();
}
