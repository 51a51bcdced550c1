/*
 * A ResourceBundle.Control that reads .properties bundles through a reader in the configured
 * charset; other formats use the default loading.
 */
package com.avast.business.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads .properties bundles in the given encoding instead of ISO-8859-1.
 */
public class EncodedResourceBundleControl extends ResourceBundle.Control {

	private final String encoding;

	public EncodedResourceBundleControl(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		// The "java.class" format, and any other non-properties format, is loaded the standard
		// way.
		if (!"java.properties".equals(format)) {
			return super.newBundle(baseName, locale, format, loader, reload);
		}
		// For example, base name "i18n.messages" with locale cs becomes the bundle name
		// "i18n.messages_cs" and then the resource "i18n/messages_cs.properties".
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		InputStream stream = loader.getResourceAsStream(resourceName);
		if (stream == null) {
			// Returning null tells ResourceBundle to try the next candidate locale or format.
			return null;
		}
		// An unknown charset name throws UnsupportedEncodingException, which is an IOException.
		// Closing the reader also closes the stream.
		try (InputStreamReader reader = new InputStreamReader(stream, encoding)) {
			return new PropertyResourceBundle(reader);
		}
	}
}
