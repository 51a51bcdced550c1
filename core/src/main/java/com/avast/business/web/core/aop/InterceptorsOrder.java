package com.avast.business.web.core.aop;

/**
 * Holder of order values for aspect weaving
 */
public class InterceptorsOrder {
	/**
	 * Order value for ExecutionContextInterceptor
	 */
	public static final int EXECUTION_CONTEXT = 0;

	/**
	 * Order value for LocationInterceptor
	 */
	public static final int LOCATION_CHECK = 1;
}
