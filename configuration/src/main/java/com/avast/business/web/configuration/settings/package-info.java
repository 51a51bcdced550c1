/**
 * Marks this package's parameters and return values as non-null by default.
 */
@NonNullApi
package com.avast.business.web.configuration.settings;

import org.springframework.lang.NonNullApi;
