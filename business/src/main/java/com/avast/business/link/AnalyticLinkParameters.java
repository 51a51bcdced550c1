/*
 * Static helpers that pick analytic query parameters out of a map by name alone, ignoring case.
 */
package com.avast.business.link;

import java.util.Map;

import one.util.streamex.EntryStream;

/**
 * Helper class recognizing analytic link parameters (utm tracking codes and cjevent).
 */
public class AnalyticLinkParameters {

	private AnalyticLinkParameters() {
	}

	private static final String UTM_PARAM_PREFIX = "utm";

	private static final String CJ_EVENT_PARAM  = "cjevent";

	private static boolean isUtmParameter(String parameter) {
		// Prefix match on the lowercased name, so UTM_Source and also utmx count.
		return parameter.toLowerCase().startsWith(UTM_PARAM_PREFIX);
	}

	public static boolean isAnalyticParameter(String parameter) {
		return isUtmParameter(parameter) || parameter.equalsIgnoreCase(CJ_EVENT_PARAM);
	}

	public static Map<String, String> filterAnalyticParams(Map<String, String> allParams) {
		// Null keys are dropped first because the name checks would fail on null; the result is a
		// new map.
		return EntryStream.of(allParams)
				.nonNullKeys()
				.filterKeys(AnalyticLinkParameters::isAnalyticParameter)
				.toMap();
	}

}
