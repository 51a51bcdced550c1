package com.avast.business.util;

public class HtmlSanitizerUtil {

	/**
	 * Replaces occurrences of '&lt;' and '&gt;' with the entities '&amp;lt;' and '&amp;gt;'
	 *
	 * @param string text to sanitize, may be null
	 * @return sanitized string
	 */
	public static String sanitize(String string) {

		// we need to guard against NPE
		if (string == null) {
			return null;
		}

		String sanitizedText = string.replaceAll("(<)", "&lt;"); // replaces < with &lt;
		sanitizedText = sanitizedText.replaceAll("(>)", "&gt;"); // replaces > with &gt;

		return sanitizedText;
	}
}
