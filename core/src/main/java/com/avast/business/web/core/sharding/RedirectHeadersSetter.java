/*
 * Callback that writes redirect headers for a chosen target data center.
 */
package com.avast.business.web.core.sharding;

import com.avast.bc.sharding.model.DataCenter;

public interface RedirectHeadersSetter {
    void setRedirectHeadersInContextHolderResponse(DataCenter targetDc);
}
