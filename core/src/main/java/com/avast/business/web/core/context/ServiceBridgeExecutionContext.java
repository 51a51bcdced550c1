/*
 * Execution context that, on top of the inherited shard context handling, puts an optional device
 * token and ServiceBridge version into the SLF4J MDC on setup and removes both on cleanup.
 */
package com.avast.business.web.core.context;

import com.avast.bc.sharding.model.ShardContext;
import com.avast.business.execution.ShardExecutionContextImpl;

import java.util.UUID;

import org.slf4j.MDC;

/**
 * ExecutionContext for ServiceBridge.
 * Device token and ServiceBridge version can be {@code null}.
 */
public class ServiceBridgeExecutionContext extends ShardExecutionContextImpl {

	private static final String MDC_DEVICE_TOKEN = "deviceToken";

	/**
	 * Public because the exception handler reads this key and fills it from a request header when
	 * setup did not.
	 */
	public static final String MDC_SB_VERSION = "serviceBridgeVersion";

	private final UUID deviceToken;

	private final String serviceBridgeVersion;

	/**
	 * Leaves both extras null, so setup adds no MDC entries for them.
	 */
	public ServiceBridgeExecutionContext(final ShardContext<?> shardContext) {
		super(shardContext);
		this.deviceToken = null;
		this.serviceBridgeVersion = null;
	}

	ServiceBridgeExecutionContext(final ShardContext<?> shardContext, final UUID deviceToken, final String serviceBridgeVersion,
								  final String correlationId,
								  final String remoteAddress) {
		super(shardContext, correlationId, remoteAddress);
		this.deviceToken = deviceToken;
		this.serviceBridgeVersion = serviceBridgeVersion;
	}

	public UUID getDeviceToken() {
		return deviceToken;
	}

	public String getServiceBridgeVersion() {
		return serviceBridgeVersion;
	}

	@Override
	public void setup() {
		super.setup();

		// A null token or version adds no MDC entry.
		if (deviceToken != null) {
			MDC.put(MDC_DEVICE_TOKEN, deviceToken.toString());
		}
		if (serviceBridgeVersion != null) {
			MDC.put(MDC_SB_VERSION, serviceBridgeVersion);
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();

		// Both keys are removed whether or not setup put them, so nothing lingers in the MDC after
		// cleanup.
		MDC.remove(MDC_SB_VERSION);
		MDC.remove(MDC_DEVICE_TOKEN);
	}
}
