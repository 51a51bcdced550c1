package com.avast.business.region;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * View of user region and region switching settings.
 *
 * @see RegionItem
 */
public class RegionInfo {
    /**
     * The list is never null; items are copied in so callers keep no reference to it.
     */
    private final List<RegionItem> regionItems = Lists.newArrayList();
    private final RegionItem selectedRegionItem;

    public RegionInfo(List<RegionItem> regionItems, RegionItem selectedRegionItem) {
        // A null list throws NullPointerException.
        this.regionItems.addAll(regionItems);
        // The selected item may be null, and it need not be an element of the list.
        this.selectedRegionItem = selectedRegionItem;
    }

    /**
     * Get selected region item in country selection form. If there is no region information about user region, returns null.
     *
     * @return region item
     */
    public RegionItem getSelectedRegionItem() {
        return selectedRegionItem;
    }

    /**
     * Get all possible region items.
     *
     * @return list of region item
     */
    public List<RegionItem> getRegionItems() {
        // Each call returns a copy, so callers cannot change this object.
        return Lists.newArrayList(regionItems);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final RegionInfo that = (RegionInfo) o;

        // List equality depends on element order and on RegionItem equals.
        if ((regionItems != null) ? !regionItems.equals(that.regionItems) : (that.regionItems != null)) {
            return false;
        }
        if ((selectedRegionItem != null) ? !selectedRegionItem.equals(that.selectedRegionItem) : (that.selectedRegionItem != null)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = (regionItems != null) ? regionItems.hashCode() : 0;
        result = (31 * result) + ((selectedRegionItem != null) ? selectedRegionItem.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("regionItems", regionItems)
            .add("selectedRegionItem", selectedRegionItem)
            .toString();
    }
}
