/*
 * Jackson serializer that writes a ByteString as one URL-safe Base64 JSON string via IdUtil, so a
 * 16-byte ID travels as a 22-character string without padding; ByteStringDeserializer reverses it.
 */
package com.avast.business.json;

import com.avast.business.id.IdUtil;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonFormatTypes;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonFormatVisitorWrapper;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.protobuf.ByteString;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders byte array to URL-friendly string (Base64).
 */
public class ByteStringSerializer extends StdSerializer<ByteString> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ByteStringSerializer.class);

	public ByteStringSerializer() {
		super(ByteString.class);
	}

	@Override
	public void serialize(ByteString value,
						  JsonGenerator jsonGenerator,
						  SerializerProvider provider) throws IOException, JsonGenerationException {
		// An empty ByteString becomes the empty string rather than a Base64 value; the URL-safe
		// alphabet uses '-' and '_' in place of '+' and '/'.
		String encodedString = IdUtil.byteStringIdAsWebId(value);
		jsonGenerator.writeString(encodedString);
		// Logged after writing, so a write that throws leaves no trace entry.
		LOGGER.trace("Encoded byte string [{}] to string [{}].", IdUtil.idAsString(value), encodedString);
	}

	@Override
	public void acceptJsonFormatVisitor(JsonFormatVisitorWrapper visitor, JavaType typeHint) throws JsonMappingException {
		visitor.expectArrayFormat(typeHint).itemsFormat(JsonFormatTypes.STRING);
	}


}
