/**
 * Makes Spring treat this package's parameters and return values as non-null by default.
 */
@NonNullApi
package com.avast.business.exception;

import org.springframework.lang.NonNullApi;
