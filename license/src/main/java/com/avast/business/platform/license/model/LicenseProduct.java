/*
 * Product editions, each tied to the brands it may be used with; FREE is the only constant that
 * lists both brands.
 */
package com.avast.business.platform.license.model;

import com.avast.business.branding.Brand;
import com.google.common.collect.Sets;

import java.util.Set;

public enum LicenseProduct {

	FREE(Brand.AVAST, Brand.AVG),
	EDITION_1(Brand.AVAST),
	EDITION_2(Brand.AVAST),
	EDITION_3(Brand.AVAST),
	PATCH(Brand.AVAST),
	AVG_1(Brand.AVG),
	AVG_2(Brand.AVG),
	AVG_3(Brand.AVG),
	AVG_4(Brand.AVG),
	AVG_PATCH(Brand.AVG),
	;

	private final Set<Brand> brands;

	LicenseProduct(Brand... brands) {
		this.brands = Sets.newHashSet(brands);
	}

	/**
	 * True only when the brand was passed to this constant's constructor.
	 */
	public boolean supportsBrand(Brand brand) {
		return brands.contains(brand);
	}
}
