package com.avast.business.web.core.errorhandling;

import com.avast.bc.sharding.model.NetworkAddress;
import com.avast.business.exception.BusinessConsoleException;
import com.avast.business.exception.ErrorCause;
import com.avast.business.exception.ErrorCodeImpl;
import com.avast.business.execution.ExecutionEnvironment;
import com.avast.business.persistence.exception.EntityNotFoundException;
import com.avast.business.persistence.exception.ShardContextMismatchException;
import com.avast.business.web.core.context.ServiceBridgeExecutionContext;
import com.avast.business.web.core.request.ServletRequestInfo;
import com.avast.business.web.core.sharding.DataCenterLocationInterceptor;
import com.avast.business.web.core.sharding.DataCenterProperties;
import com.avast.business.web.core.sharding.DataCenterRedirectException;
import com.avast.business.web.exception.ApiError;
import com.avast.business.web.exception.ControllerExceptionHandler;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Global exception handler for all controllers
 */
@Deprecated
@ControllerAdvice
@Order(-3)
public class ShardedControllerExceptionHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(ShardedControllerExceptionHandler.class);

	private final DataCenterProperties dataCenterProperties;
	private final ControllerExceptionHandler controllerExceptionHandler;

	@Inject
	public ShardedControllerExceptionHandler(DataCenterProperties dataCenterProperties, ControllerExceptionHandler controllerExceptionHandler) {
		this.dataCenterProperties = dataCenterProperties;
		this.controllerExceptionHandler = controllerExceptionHandler;
	}

	/**
	 * Transforms {@link DataCenterRedirectException} into redirection URL. Path and query are reused, the scheme is taken
	 * from the data center properties and host:port from the target data center
	 *
	 * @param e       Redirection exception with target data center
	 * @param request Http request which was rejected from processing
	 * @return Http response with redirection URL
	 */
	@ExceptionHandler(DataCenterRedirectException.class)
	public ResponseEntity<?> handleDataCenterRedirect(DataCenterRedirectException e, HttpServletRequest request) {
		// Only scheme, host and port change. For example, a request for "/x?y=1" keeps "/x?y=1" on
		// the target data center's address.
		NetworkAddress address = e.getDataCenter().getServiceNetworkAddress();

		String redirectedUrl = UriComponentsBuilder.newInstance()
				.scheme(dataCenterProperties.getScheme())
				.host(address.getHost())
				.port(address.getPort())
				.path(request.getRequestURI())
				.query(request.getQueryString())
				.build()
				.toString();

		final HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Location", redirectedUrl);
		// A 307 is used so the client repeats the same method and body against the target data
		// center.
		return ResponseEntity.status(HttpStatus.TEMPORARY_REDIRECT).headers(httpHeaders).build();
	}

	/**
	 * Handle all unhandled exceptions which are of type {@link EntityNotFoundException}
	 *
	 * @param request the http request
	 * @param exc     the exception
	 * @return the error object containing the HTTP error code and exception message
	 */
	@ResponseStatus(HttpStatus.NOT_FOUND)
	@ExceptionHandler(EntityNotFoundException.class)
	public @ResponseBody
	ApiError handleNotFound(HttpServletRequest request, EntityNotFoundException exc) {
		// Logging happens inside the error logging context. The flush sits in finally so entries
		// are written even if logging throws.
		try {
			ExecutionEnvironment.runInErrorLoggingContext(() ->
					LOGGER.info("Entity not found when processing request URL {}: {}", request.getRequestURI(), exc.getMessage(), exc));
		} finally {
			ExecutionEnvironment.flush();
		}
		return new ApiError(exc, request);
	}

	/**
	 * Handle all unhandled exceptions which are of type {@link DataCenterLocationInterceptor.ShardedItemHttpNotFound}
	 *
	 * @param request the http request
	 * @param exc     the exception
	 * @return the error object containing the HTTP error code and exception message
	 */
	@ResponseStatus(HttpStatus.NOT_FOUND)
	@ExceptionHandler(DataCenterLocationInterceptor.ShardedItemHttpNotFound.class)
	public @ResponseBody
	ApiError handleNotFound(HttpServletRequest request, DataCenterLocationInterceptor.ShardedItemHttpNotFound exc) {
		try {
			ExecutionEnvironment.runInErrorLoggingContext(() ->
					LOGGER.info("Sharded item not found when processing request URL {}: {}", request.getRequestURI(), exc.getMessage(), exc));
		} finally {
			ExecutionEnvironment.flush();
		}
		// A fixed error code with cause ENTITY_NOT_FOUND is used, and the exception itself is not
		// passed to ApiError.
		return new ApiError(new ErrorCodeImpl("ShardedItemHttpNotFound", ErrorCause.ENTITY_NOT_FOUND), request.getRequestURI(), null);
	}

	/**
	 * Handle all unhandled exceptions which are of type {@link ShardContextMismatchException}
	 *
	 * @param request the http request
	 * @param exc     the exception
	 * @return the error object containing the HTTP error code and exception message
	 */
	@ResponseStatus(HttpStatus.FORBIDDEN)
	@ExceptionHandler(ShardContextMismatchException.class)
	public @ResponseBody
	ApiError handleForbidden(HttpServletRequest request, ShardContextMismatchException exc) {
		try {
			ExecutionEnvironment.runInErrorLoggingContext(() ->
					LOGGER.info("Shard context mismatch when processing request URL {}: {}", request.getRequestURI(), exc.getMessage(), exc));
		} finally {
			ExecutionEnvironment.flush();
		}
		return new ApiError(exc, request);
	}

	/**
	 * Default exception handler: a business exception is answered by {@link ControllerExceptionHandler}, any other is
	 * logged with all details and rethrown
	 *
	 * @param request the http request
	 * @param exc     the exception
	 */
	@ExceptionHandler(value = Exception.class)
	public ResponseEntity<ApiError> handleException(HttpServletRequest request, Exception exc) throws Exception {
		// This handler is consulted first, so the other business exceptions are answered as the
		// controller exception handler answers them.
		if (exc instanceof BusinessConsoleException) {
			return controllerExceptionHandler.handleKnownException(request, (BusinessConsoleException) exc);
		}
		// Any other exception is logged with the request details and then rethrown.
		try {
			ExecutionEnvironment.runInErrorLoggingContext(() -> {
				// Request details are put into the MDC inside the error logging context so they go
				// with this error entry.
				addDefaultLoggerParameters(request);

				LOGGER.error(exc.getMessage(), exc);
			});
		} finally {
			ExecutionEnvironment.flush();
		}
		throw exc;
	}


	/**
	 * A null request adds nothing to the MDC.
	 */
	private static void addDefaultLoggerParameters(HttpServletRequest request) {
		if (request == null) {
			return;
		}

		ControllerExceptionHandler.addDefaultLoggerParameters(request);

		// The header fills the ServiceBridge version key only when no execution context has set
		// it, so a value from the context is never overwritten.
		if (MDC.get(ServiceBridgeExecutionContext.MDC_SB_VERSION) == null && request.getHeader(ServletRequestInfo.HEADER_SB_VERSION) != null) {
			MDC.put(ServiceBridgeExecutionContext.MDC_SB_VERSION, request.getHeader(ServletRequestInfo.HEADER_SB_VERSION));
		}
	}
}
