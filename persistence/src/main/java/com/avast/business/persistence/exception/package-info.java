/**
 * Marks parameters and return values in this package as non-null by default.
 */
@NonNullApi
package com.avast.business.persistence.exception;

import org.springframework.lang.NonNullApi;
