/*
 * Trims and/or truncates strings to a character limit, where a limit of 0 means no truncation.
 */
package com.avast.business.util;

/**
 * Utility methods for strings.
 * 
 */
public class StringUtil {

	public static String trimcrop(final String input, final int maxChars) {
		if (input == null)
			return null;

		final String stripped = input.trim();

		if (maxChars == 0)
			return stripped;

		// For example, trimcrop("  abcdef ", 3) gives "abc". maxChars must not be negative, or
		// substring throws.
		return stripped.substring(0, Math.min(stripped.length(), maxChars));
	}

	public static String crop(final String input, final int maxChars) {
		if (input == null)
			return null;

		if (maxChars == 0)
			return input;

		return input.substring(0, Math.min(input.length(), maxChars));
	}
}
