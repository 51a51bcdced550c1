/*
 * Looks up localized strings and objects in resource bundles, optionally through a given class
 * loader, and offers a brand override. Every lookup goes through one of the two getResourceBundle
 * methods. These pass a single shared control, built with the UTF-8 encoding name, to
 * ResourceBundle.getBundle, so locale fallback and caching follow the standard ResourceBundle
 * rules. The brand-aware methods consult a separate brand bundle first, but only for AVG, and
 * otherwise fall back to the default bundle.
 */
package com.avast.business.util;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.branding.Brand;

import java.util.Locale;
import java.util.ResourceBundle;

public class Internationalization {

	private static final String DEFAULT_ENCODING = "UTF-8";
	private static final ResourceBundle.Control DEFAULT_CONTROL = new EncodedResourceBundleControl(DEFAULT_ENCODING);

	public static String getLocalizedString(String resourceBundleName, String key, Locale locale) {
		ArgumentAssertion.mustNotBeNull(resourceBundleName, "ResourceBundleName");
		ArgumentAssertion.mustNotBeNull(key, "Key");
		ArgumentAssertion.mustNotBeNull(locale, "Locale");

		ResourceBundle resourceBundle = getResourceBundle(resourceBundleName, locale);
		// getString throws MissingResourceException when the key is absent from the bundle and all
		// its parents.
		return resourceBundle.getString(key);
	}

	public static String getLocalizedStringForBrand(String defaultResourceBundleName, String brandResourceBundleName, String key, Locale locale, Brand brand) {
		ArgumentAssertion.mustNotBeNull(defaultResourceBundleName, "defaultResourceBundleName");
		ArgumentAssertion.mustNotBeNull(brandResourceBundleName, "brandResourceBundleName");
		ArgumentAssertion.mustNotBeNull(key, "Key");
		ArgumentAssertion.mustNotBeNull(locale, "Locale");
		ArgumentAssertion.mustNotBeNull(brand, "Brand");

		// The default bundle is loaded before the brand check, so it must exist even when the
		// brand bundle would supply the key.
		ResourceBundle resourceBundle = getResourceBundle(defaultResourceBundleName, locale);
		// Only AVG gets the override; any other brand reads straight from the default bundle.
		if (Brand.AVG.equals(brand)) {
			ResourceBundle brandResourceBundle = getResourceBundle(brandResourceBundleName, locale);
			// containsKey also searches parent bundles, so a key present only in the brand
			// bundle's base file still overrides the default.
			if (brandResourceBundle.containsKey(key)) {
				return brandResourceBundle.getString(key);
			}
		}
		return resourceBundle.getString(key);
	}

	/**
	 * Same as the three-argument lookup, but it loads the bundle through the given class loader
	 * instead of the caller's.
	 */
	public static String getLocalizedString(String resourceBundleName, String key, Locale locale, ClassLoader classLoader) {
		ArgumentAssertion.mustNotBeNull(resourceBundleName, "ResourceBundleName");
		ArgumentAssertion.mustNotBeNull(key, "Key");
		ArgumentAssertion.mustNotBeNull(locale, "Locale");
		ArgumentAssertion.mustNotBeNull(classLoader, "ClassLoader");

		ResourceBundle resourceBundle = getResourceBundle(resourceBundleName, locale, classLoader);
		return resourceBundle.getString(key);
	}

	/**
	 * Class-loader counterpart of the brand lookup, with the same order: the default bundle first,
	 * then the brand bundle only for AVG.
	 */
	public static String getLocalizedStringForBrand(String defaultResourceBundleName, String brandResourceBundleName, String key, Locale locale, ClassLoader classLoader, Brand brand) {
		ArgumentAssertion.mustNotBeNull(defaultResourceBundleName, "defaultResourceBundleName");
		ArgumentAssertion.mustNotBeNull(brandResourceBundleName, "brandResourceBundleName");
		ArgumentAssertion.mustNotBeNull(key, "Key");
		ArgumentAssertion.mustNotBeNull(locale, "Locale");
		ArgumentAssertion.mustNotBeNull(brand, "Brand");
		ArgumentAssertion.mustNotBeNull(classLoader, "ClassLoader");

		ResourceBundle resourceBundle = getResourceBundle(defaultResourceBundleName, locale, classLoader);
		if (Brand.AVG.equals(brand)) {
			ResourceBundle brandResourceBundle = getResourceBundle(brandResourceBundleName, locale, classLoader);
			if (brandResourceBundle.containsKey(key)) {
				return brandResourceBundle.getString(key);
			}
		}
		return resourceBundle.getString(key);
	}

	/**
	 * getObject also returns non-string resources, such as values from a ListResourceBundle. A
	 * missing key throws MissingResourceException.
	 */
	public static Object getLocalizedObject(String resourceBundleName, String key, Locale locale) {
		ArgumentAssertion.mustNotBeNull(resourceBundleName, "ResourceBundleName");
		ArgumentAssertion.mustNotBeNull(key, "Key");
		ArgumentAssertion.mustNotBeNull(locale, "Locale");

		ResourceBundle resourceBundle = getResourceBundle(resourceBundleName, locale);
		return resourceBundle.getObject(key);
	}

	public static Object getLocalizedObject(String resourceBundleName, String key, Locale locale, ClassLoader classLoader) {
		ArgumentAssertion.mustNotBeNull(resourceBundleName, "ResourceBundleName");
		ArgumentAssertion.mustNotBeNull(key, "Key");
		ArgumentAssertion.mustNotBeNull(locale, "Locale");
		ArgumentAssertion.mustNotBeNull(classLoader, "ClassLoader");

		ResourceBundle resourceBundle = getResourceBundle(resourceBundleName, locale, classLoader);
		return resourceBundle.getObject(key);
	}

	/**
	 * A bundle that cannot be found for the name and locale surfaces as MissingResourceException
	 * from getBundle.
	 */
	public static ResourceBundle getResourceBundle(String resourceBundleName, Locale locale) {
		ArgumentAssertion.mustNotBeNull(resourceBundleName, "ResourceBundleName");
		ArgumentAssertion.mustNotBeNull(locale, "Locale");

		return ResourceBundle.getBundle(resourceBundleName, locale, DEFAULT_CONTROL);
	}

	public static ResourceBundle getResourceBundle(String resourceBundleName, Locale locale, ClassLoader classLoader) {
		ArgumentAssertion.mustNotBeNull(resourceBundleName, "ResourceBundleName");
		ArgumentAssertion.mustNotBeNull(locale, "Locale");
		ArgumentAssertion.mustNotBeNull(classLoader, "ClassLoader");

		return ResourceBundle.getBundle(resourceBundleName, locale, classLoader, DEFAULT_CONTROL);
	}
}
