/*
 * Reads a UUID from JSON text given either in canonical dashed form or as URL-safe Base64 of its
 * 16 bytes, choosing the decoder by length.
 */
package com.avast.business.json;

import com.avast.business.id.IdUtil;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.UUID;

public class UUIDDeserializer extends StdScalarDeserializer<UUID> {

	private final static int MIN_UUID_SERIALIZED_LENGTH = 32;

	protected UUIDDeserializer() {
		super(UUID.class);
	}

	@Override
	public UUID deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
		String serializedId = parser.getText();
		if (serializedId == null) {
			return null;
		}
		// Canonical text is 36 characters, so the 32 cutoff separates it from Base64 forms of 22
		// unpadded or 24 padded characters.
		if (serializedId.length() < MIN_UUID_SERIALIZED_LENGTH) { // Base64 UUID, 22 characters long
			ByteString idBytes = IdUtil.webIdAsByteStringId(serializedId);
			return IdUtil.idAsUuid(idBytes);
		}
		return UUID.fromString(serializedId);
	}

}
