/*
 * Describes one release the store must keep current: the classifier to store it under, an optional
 * product name, an optional device platform, and the brands it applies to. A product name routes
 * the entry to name matching in the product list; no product name routes it to an installer lookup
 * by brand, platform and classifier. Except for the varargs constructor, every constructor covers
 * all Brand values. Instances are immutable once built.
 */
package com.avast.business.platform.releaseinfo.impl;

import com.avast.business.api.device.DevicePlatform;
import com.avast.business.branding.Brand;
import com.avast.business.platform.releaseinfo.model.ReleaseInfoClassifier;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Binds product name with classifier under which it shall be stored in the {@code ReleaseInfoStore}.
 */
public class RequiredReleaseInfo {
    /**
     * When null, the entry is stored in each brand's global map, and the installer lookup falls
     * back to WIN.
     */
    private final DevicePlatform devicePlatform;
    /**
     * When null, the installer list is used instead of product-name matching.
     */
    private final String productName;
    private final ReleaseInfoClassifier classifier;
    /**
     * This is a fixed-size list from Arrays.asList, so add and remove throw
     * UnsupportedOperationException.
     */
    private final List<Brand> brands;

    public RequiredReleaseInfo(ReleaseInfoClassifier classifier) {
        this.devicePlatform = null;
        this.productName = null;
        this.classifier = classifier;
        this.brands = Arrays.asList(Brand.values());
    }

    public RequiredReleaseInfo(ReleaseInfoClassifier classifier, String productName) {
        this.devicePlatform = null;
        this.productName = productName;
        this.classifier = classifier;
        this.brands = Arrays.asList(Brand.values());
    }

    /**
     * Passing no brands gives an empty list, so the entry is never looked up or stored.
     */
    public RequiredReleaseInfo(DevicePlatform devicePlatform, ReleaseInfoClassifier classifier, Brand... brands) {
        this.devicePlatform = devicePlatform;
        this.productName = null;
        this.classifier = classifier;
        this.brands = Arrays.asList(brands);
    }

    public RequiredReleaseInfo(DevicePlatform devicePlatform, ReleaseInfoClassifier classifier) {
        this.devicePlatform = devicePlatform;
        this.productName = null;
        this.classifier = classifier;
        this.brands = Arrays.asList(Brand.values());
    }

    public RequiredReleaseInfo(DevicePlatform devicePlatform, ReleaseInfoClassifier classifier, String productName) {
        this.devicePlatform = devicePlatform;
        this.productName = productName;
        this.classifier = classifier;
        this.brands = Arrays.asList(Brand.values());
    }

    /**
     * Wraps the nullable platform so that callers choose a default: WIN for the installer lookup
     * and null for storing.
     */
    Optional<DevicePlatform> getDevicePlatform() {
        return Optional.ofNullable(devicePlatform);
    }

    public String getProductName() {
        return productName;
    }

    public ReleaseInfoClassifier getClassifier() {
        return classifier;
    }

    public List<Brand> getBrands() {
        return brands;
    }

}
