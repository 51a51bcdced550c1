package com.avast.business.region;

import java.util.List;
import java.util.Optional;

/**
 * Service for manage region informations and switching.
 *
 * @see RegionInfo
 * @see RegionItem
 */
public interface RegionService {
    /**
     * Get region information including user location preselection based on its IP address.
     *
     * @return region info
     */
    RegionInfo allWithUserLocation(Optional<String> userIP);

    /**
     * Returns all regions without any lookup of the user's location.
     */
    List<RegionItem> all();
}
