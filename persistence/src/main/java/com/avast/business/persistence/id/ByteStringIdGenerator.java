/*
 * Produces ByteString identifiers by asking the injected UUID generator for a fresh UUID and
 * converting it to bytes through UUIDByteStringMapper.
 */
package com.avast.business.persistence.id;

import com.avast.business.id.UUIDByteStringMapper;
import com.google.protobuf.ByteString;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public final class ByteStringIdGenerator implements IdGenerator<ByteString> {

    private final IdGenerator<UUID> uuidGenerator;

    @Inject
    public ByteStringIdGenerator(IdGenerator<UUID> uuidGenerator) {
        this.uuidGenerator = uuidGenerator;
    }

    @Override
    public ByteString generate() {
        // Each call draws a new UUID, so how unique the result is depends on the injected
        // generator.
        UUID uuid = uuidGenerator.generate();
        return UUIDByteStringMapper.uuidToByteString(uuid);
    }
}
