/**
 * Parameters and return values in this package default to non-null.
 */
@NonNullApi
package com.avast.business.web.ui.security.csrf;

import org.springframework.lang.NonNullApi;
