package com.avast.business.id;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public final class IdUtil {

	public static final int UUID_BYTES_LENGTH = 16;

	public static String idAsHexString(ByteString id) {
		if (id == null) {
			return null;
		}
		return Hex.encodeHexString(id.toByteArray());
	}

	public static ByteString idAsByteString(String id) {
		if (id == null) {
			return null;
		}
		if (id.isEmpty()) {
			return idEmpty();
		}
		// Accepts the dashed UUID text form; an empty string maps to an empty id instead of
		// failing UUID parsing.
		return UUIDByteStringMapper.uuidToByteString(UUID.fromString(id));
	}

	public static ByteString idAsByteString(UUID id) {
		if (id == null) {
			return null;
		}
		return UUIDByteStringMapper.uuidToByteString(id);
	}

	/**
	 * Returns the UUID string of the taken ByteString, or its hexadecimal string when it is not 16 bytes long.
	 */
	public static String idAsString(ByteString id) {
		if (id == null) {
			return null;
		}
		ByteBuffer byteBuffer = id.asReadOnlyByteBuffer();
		// Only 16-byte ids are read as UUIDs; any other length, including empty, is rendered as
		// hex instead.
		if (id.size() != UUID_BYTES_LENGTH) {
			return idAsHexString(id);
		}
		// ByteBuffer reads big-endian by default, so the first eight bytes become the most
		// significant bits.
		long firstLong = byteBuffer.getLong();
		long secondLong = byteBuffer.getLong();
		return new UUID(firstLong, secondLong).toString();
	}

	/**
	 * Returns the URL-friendly string (Base64) of the taken ByteString.
	 */
	public static String byteStringIdAsWebId(ByteString id) {
		if (id == null) {
			return null;
		}
		if (id.isEmpty()) {
			return "";
		}
		byte[] rawValue = id.toByteArray();
		// URL-safe alphabet without padding: a 16-byte id becomes a 22-character string.
		return Base64.encodeBase64URLSafeString(rawValue);
	}

	/**
	 * Returns the byte array containing the decoded URL-friendly string (from Base64 to byte array).
	 */
	public static ByteString webIdAsByteStringId(String id) {
		if (id == null) {
			return null;
		}
		// The decoder accepts both URL-safe and standard alphabets, so output of
		// byteStringIdAsWebId decodes back to the same bytes.
		byte[] bytes = Base64.decodeBase64(id);
		return ByteString.copyFrom(bytes);
	}

	/**
	 * Returns object UUID.
	 */
	public static UUID idAsUuid(ByteString id) {
		if (id == null) {
			return null;
		}
		return UUIDByteStringMapper.byteStringToUUID(id);
	}

	/**
	 * Returns the ByteString containing empty string.
	 */
	public static ByteString idEmpty() {
		return ByteString.copyFrom("".getBytes());
	}

	public static String uuidToBase64(String str) {
		UUID uuid = UUID.fromString(str);
		ByteBuffer bb = ByteBuffer.wrap(new byte[UUID_BYTES_LENGTH]);
		bb.putLong(uuid.getMostSignificantBits());
		bb.putLong(uuid.getLeastSignificantBits());
		// Produces the same 22-character form that byteStringIdAsWebId gives for the 16 bytes of
		// this UUID.
		return Base64.encodeBase64URLSafeString(bb.array());
	}

	public static boolean isValid(ByteString id) {
		if (id == null) {
			return false;
		}
		return id.size() == UUID_BYTES_LENGTH;
	}

}
