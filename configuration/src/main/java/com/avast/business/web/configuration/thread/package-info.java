/**
 * Declares parameters and return values in this package non-null by default.
 */
@NonNullApi
package com.avast.business.web.configuration.thread;

import org.springframework.lang.NonNullApi;
