/*
 * Exception carrying the data center that owns the requested shard; DataCenterLocationInterceptor
 * throws it when that data center is not the local one.
 */
package com.avast.business.web.core.sharding;

import com.avast.bc.sharding.model.DataCenter;
import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.exception.BusinessConsoleException;

public class DataCenterRedirectException extends BusinessConsoleException {

    private final DataCenter dataCenter;

    public DataCenterRedirectException(DataCenter homeDataCenter) {
        // The message is built before the null check because super must be called first; a null
        // argument only produces "null" in the text and is rejected on the next line.
        super("Go to home: [" + homeDataCenter + "]");

        ArgumentAssertion.mustNotBeNull(homeDataCenter, "DataCenter");

        this.dataCenter = homeDataCenter;
    }

    public DataCenter getDataCenter() {
        return dataCenter;
    }

    public String getDataCenterId() {
        // The cast assumes a String id; any other id type throws ClassCastException.
        return (String) dataCenter.getId();
    }

}
