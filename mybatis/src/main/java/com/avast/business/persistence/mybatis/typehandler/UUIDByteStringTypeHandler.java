/*
 * Maps a ByteString to a textual UUID column and back, using UUIDByteStringMapper for the byte
 * conversion. On writes the bytes become a UUID and its string form, bound as Types.OTHER. On
 * reads the column string is parsed with UUID.fromString and turned back into bytes. The two
 * public static helpers do both conversions and can be called outside MyBatis.
 */
package com.avast.business.persistence.mybatis.typehandler;

import com.avast.business.id.UUIDByteStringMapper;
import com.google.protobuf.ByteString;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

/**
 * TypeHandler which maps between a textual <code>UUID</code> column and ByteString.
 */
@MappedTypes({ByteString.class})
public final class UUIDByteStringTypeHandler extends BaseTypeHandler<ByteString> {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, ByteString parameter, JdbcType jdbcType)
		throws SQLException {

		String textualUuid = uuidStringFromByteString(parameter);
		// bound as Types.OTHER rather than as a plain VARCHAR
		ps.setObject(i, textualUuid, Types.OTHER);
	}

	@Override
	public ByteString getNullableResult(ResultSet rs, String columnName)
		throws SQLException {

		return byteStringFromUuidString(rs.getString(columnName));
	}

	@Override
	public ByteString getNullableResult(ResultSet rs, int columnIndex)
		throws SQLException {

		return byteStringFromUuidString(rs.getString(columnIndex));
	}

	@Override
	public ByteString getNullableResult(CallableStatement cs, int columnIndex)
		throws SQLException {

		return byteStringFromUuidString(cs.getString(columnIndex));
	}

	// A SQL NULL reads as null here, unlike in ByteStringHandler. A string that is not a UUID
	// makes UUID.fromString throw IllegalArgumentException, which propagates out of the read.
	public static ByteString byteStringFromUuidString(String textualUuid) {
		if (textualUuid == null) {
			return null;
		}
		UUID uuid = UUID.fromString(textualUuid);
		return UUIDByteStringMapper.uuidToByteString(uuid);
	}

	// Callers pass a non-null value. From setNonNullParameter that always holds, because
	// BaseTypeHandler binds null parameters itself.
	public static String uuidStringFromByteString(ByteString byteString) {
		UUID uuid = UUIDByteStringMapper.byteStringToUUID(byteString);
		// UUID.toString gives the lowercase, hyphenated 36-character form that fromString parses
		// back.
		return uuid.toString();
	}

}
