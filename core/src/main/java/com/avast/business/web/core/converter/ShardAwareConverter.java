/*
 * Spring converter that turns a request string into a ShardAwareId by delegating to
 * ShardAwareId.fromString.
 */
package com.avast.business.web.core.converter;

import com.avast.business.persistence.sharding.ShardAwareId;

import javax.inject.Named;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a request string value into {@link com.avast.business.persistence.sharding.ShardAwareId}
 */
@Named
public class ShardAwareConverter implements Converter<String, ShardAwareId> {
	@Override
	public ShardAwareId convert(String webShardAwareId) {
		// Parsing rules and malformed input are left to fromString.
		return ShardAwareId.fromString(webShardAwareId);
	}
}
