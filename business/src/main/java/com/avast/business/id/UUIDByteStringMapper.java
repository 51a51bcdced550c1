package com.avast.business.id;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Maps a UUID to its 16 bytes and back: the most significant bits first, then the least
 * significant, both big-endian, as {@link IdUtil} reads them.
 */
public final class UUIDByteStringMapper {

	private UUIDByteStringMapper() {
	}

	public static ByteString uuidToByteString(UUID uuid) {
		ByteBuffer buffer = ByteBuffer.allocate(IdUtil.UUID_BYTES_LENGTH);
		buffer.putLong(uuid.getMostSignificantBits());
		buffer.putLong(uuid.getLeastSignificantBits());
		return ByteString.copyFrom(buffer.array());
	}

	public static UUID byteStringToUUID(ByteString byteString) {
		ByteBuffer buffer = byteString.asReadOnlyByteBuffer();
		return new UUID(buffer.getLong(), buffer.getLong());
	}
}
