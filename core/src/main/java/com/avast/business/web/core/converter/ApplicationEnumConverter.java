/*
 * Spring converter that turns a request string into an Application by delegating to
 * Application.fromString.
 */
package com.avast.business.web.core.converter;

import com.avast.business.platform.account.Application;

import javax.inject.Named;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a request string value into {@link com.avast.business.platform.account.Application}
 */
@Named
public class ApplicationEnumConverter implements Converter<String, Application> {
	@Override
	public Application convert(String stringValue) {
		// Handling of null or unknown strings is left to fromString.
		return Application.fromString(stringValue);
	}
}
