/*
 * Holds one shared, preconfigured Jackson ObjectMapper and offers object-to-string and
 * string-to-object conversion that wraps Jackson failures in BusinessConsoleException. ByteString
 * values use the Base64 serializer pair, and UUIDs are read from either canonical or Base64 text.
 */
package com.avast.business.json;

import com.avast.business.assertion.ArgumentAssertion;
import com.avast.business.exception.BusinessConsoleException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.UUID;

import javax.inject.Named;

@Named
public class JsonMapper {

	private final ObjectMapper objectMapper;

	public JsonMapper() {
		objectMapper = new ObjectMapper();
		// Adds every Jackson module discoverable on the classpath through ServiceLoader, before
		// the custom module below is registered.
		objectMapper.findAndRegisterModules();
		// Unknown JSON fields are ignored instead of failing the read, so extra fields in input
		// don't break mapping.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		var simpleModule = new SimpleModule();
		simpleModule.addSerializer(ByteString.class, new ByteStringSerializer());
		simpleModule.addDeserializer(ByteString.class, new ByteStringDeserializer());
		// Only reading is customized for UUID; writing uses Jackson's default canonical UUID
		// string.
		simpleModule.addDeserializer(UUID.class, new UUIDDeserializer());
		objectMapper.registerModule(simpleModule);
	}

	public String map(Object obj) {
		ArgumentAssertion.mustNotBeNull(obj, "Obj");
		try {
			return objectMapper.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new BusinessConsoleException(String.format("Unable to deserialize object. [%s]", obj), e);
		}
	}

	public <T> T map(String value, Class<T> clazz) {
		ArgumentAssertion.mustNotBeNull(value, "Value");
		ArgumentAssertion.mustNotBeNull(clazz, "Clazz");
		try {
			return objectMapper.readValue(value, clazz);
		} catch (IOException e) {
			throw new BusinessConsoleException(String.format("Unable to serialize object. [%s]", value), e);
		}
	}

	/**
	 * This is the same instance both map methods use, so changing its configuration affects every
	 * later call.
	 */
	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
