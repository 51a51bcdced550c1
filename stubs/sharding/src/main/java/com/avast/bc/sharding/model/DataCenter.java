/*
 * Stand-in for the outside sharding library com.avast.bc.sharding, which no registry serves.
 * Written from the calls this project makes; only those members are here.
 */
package com.avast.bc.sharding.model;

import java.io.Serializable;
import java.util.Objects;

public class DataCenter implements Serializable {

    private final String id;
    private final NetworkAddress serviceNetworkAddress;

    public DataCenter(String id, NetworkAddress serviceNetworkAddress) {
        this.id = id;
        this.serviceNetworkAddress = serviceNetworkAddress;
    }

    public Object getId() {
        return id;
    }

    public NetworkAddress getServiceNetworkAddress() {
        return serviceNetworkAddress;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataCenter && id.equals(((DataCenter) o).id)
                && serviceNetworkAddress.equals(((DataCenter) o).serviceNetworkAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, serviceNetworkAddress);
    }

    @Override
    public String toString() {
        return id + "@" + serviceNetworkAddress;
    }
}
