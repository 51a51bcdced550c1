/*
 * Checks that a 16-byte id round-trips through each form the program uses: UUID, ByteString, plain
 * string, web id and shard context. The first test chains the conversions so that each result must
 * return to the starting value, and it builds a ShardAwareId from an id and a company. The other
 * tests cover web ids that are rejected, and reading an id that sits inside a larger buffer.
 */
package com.avast.business.persistence.sharding;

import static org.assertj.core.api.Assertions.assertThat;

import com.avast.bc.sharding.model.ByteStringShardContext;
import com.avast.bc.sharding.util.UUIDByteStringMapper;
import com.avast.business.id.IdUtil;
import com.avast.business.persistence.sharding.config.settings.GlobalShardingBeanSettings;
import com.google.protobuf.ByteString;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ShardAwareIdTest {

    private static final UUID ID = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
    private static final UUID COMPANY = UUID.fromString("00000000-0000-0000-0000-000000000001");

    @Test
    void idTravelsToWebIdAndShardContextAndBack() {
        ByteString bytes = IdUtil.idAsByteString(ID);
        // A UUID is 128 bits, so its byte form must be exactly 16 bytes long.
        assertThat(bytes.size()).isEqualTo(16);
        // Both mapper classes must produce the same bytes as IdUtil, so ids can move between the
        // two packages.
        assertThat(bytes).isEqualTo(UUIDByteStringMapper.uuidToByteString(ID))
                .isEqualTo(com.avast.business.id.UUIDByteStringMapper.uuidToByteString(ID));
        assertThat(IdUtil.idAsString(bytes)).isEqualTo(ID.toString());
        assertThat(IdUtil.idAsUuid(IdUtil.webIdAsByteStringId(IdUtil.byteStringIdAsWebId(bytes)))).isEqualTo(ID);
        // Sixteen bytes are 128 bits, and at 6 bits per character that needs 22 characters (21.33
        // rounded up), with no padding.
        assertThat(IdUtil.byteStringIdAsWebId(bytes)).isEqualTo(IdUtil.uuidToBase64(ID.toString())).hasSize(22);

        ByteStringShardContext shardContext = new ByteStringShardContext(IdUtil.idAsByteString(COMPANY));
        // The shard context prints as 32 hex digits without dashes, unlike UUID.toString.
        assertThat(shardContext.getValueAsString()).isEqualTo("00000000000000000000000000000001");
        assertThat(ByteStringShardContext.fromString(shardContext.getValueAsString())).isEqualTo(shardContext);
        // A default GlobalShardingBeanSettings must yield this same context.
        assertThat(new GlobalShardingBeanSettings().shardContext()).isEqualTo(shardContext);

        ShardAwareId shardAwareId = ShardAwareId.create(ID, COMPANY);
        String webId = shardAwareId.asWebId();
        // Only letters, digits, '_' and '-' appear, which is the URL-safe Base64 alphabet.
        assertThat(webId).matches("[A-Za-z0-9_-]+");
        assertThat(ShardAwareId.isValidId(webId)).isTrue();
        ShardAwareId back = ShardAwareId.fromString(webId);
        assertThat(back).isEqualTo(shardAwareId);
        assertThat(back.getId()).isEqualTo(ID);
        assertThat(back.getShardContext()).isEqualTo(shardContext);
    }

    @Test
    void malformedWebIdsAreNotValid() {
        assertThat(ShardAwareId.isValidId("not a web id!")).isFalse();
        assertThat(ShardAwareId.isValidId("")).isFalse();
        // A null input gives false rather than throwing.
        assertThat(ShardAwareId.isValidId(null)).isFalse();
    }

    @Test
    void idInsideALargerBufferIsReadByItsOwnSize() {
        ByteString padded = ByteString.copyFrom(new byte[] {9, 9}).concat(IdUtil.idAsByteString(ID))
                .concat(ByteString.copyFrom(new byte[] {9, 9}));
        // substring(2, 18) skips the two leading pad bytes and keeps the 16 id bytes, so the
        // result is a view into a larger buffer.
        ByteString id = ByteString.copyFrom(padded.toByteArray()).substring(2, 18);

        assertThat(IdUtil.isValid(id)).isTrue();
        assertThat(IdUtil.idAsString(id)).isEqualTo(ID.toString());
        // Fifteen zero bytes fail the check: size, not content, decides validity here.
        assertThat(IdUtil.isValid(ByteString.copyFrom(new byte[15]))).isFalse();
        // A two-byte value is not a UUID, so idAsString renders it as plain hex, "0102".
        assertThat(IdUtil.idAsString(ByteString.copyFrom(new byte[] {1, 2}))).isEqualTo("0102");
    }
}
