/*
 * Jackson deserializer that turns a Base64 JSON string back into a ByteString through IdUtil, the
 * reverse of ByteStringSerializer.
 */
package com.avast.business.json;

import com.avast.business.id.IdUtil;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.google.protobuf.ByteString;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders URL-friendly string (Base64) back to the byte array.
 */
public class ByteStringDeserializer extends StdScalarDeserializer<ByteString> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ByteStringDeserializer.class);

	public ByteStringDeserializer() {
		super(ByteString.class);
	}

	@Override
	public ByteString deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		// JSON null gives null here, and webIdAsByteStringId passes null straight through, so the
		// result is then null too.
		String stringValue = jp.getValueAsString();
		ByteString result = IdUtil.webIdAsByteStringId(stringValue);
		// idAsString shows a 16-byte result as a UUID and anything else as hex, so the log line
		// stays readable for IDs and other byte strings alike.
		LOGGER.debug("Decoded string [{}] to byte string [{}].", stringValue, IdUtil.idAsString(result));
		return result;
	}

}
