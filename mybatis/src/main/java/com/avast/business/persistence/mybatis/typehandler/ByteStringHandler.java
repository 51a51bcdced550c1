/*
 * Converts protobuf ByteString values to and from binary JDBC columns for MyBatis. Writes bind the
 * value's bytes with setBytes. Each of the three read paths fetches the column as a byte array and
 * wraps it through byteArrayToByteString, so a SQL NULL comes back as an empty ByteString rather
 * than null.
 */
package com.avast.business.persistence.mybatis.typehandler;

import com.google.protobuf.ByteString;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class ByteStringHandler extends BaseTypeHandler<ByteString> {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, ByteString parameter, JdbcType jdbcType)
		throws SQLException {

		ps.setBytes(i, byteStringToByteArray(parameter));
	}

	@Override
	public ByteString getNullableResult(ResultSet rs, String columnName)
		throws SQLException {

		return byteArrayToByteString(rs.getBytes(columnName));
	}

	@Override
	public ByteString getNullableResult(ResultSet rs, int columnIndex)
		throws SQLException {

		return byteArrayToByteString(rs.getBytes(columnIndex));
	}

	@Override
	public ByteString getNullableResult(CallableStatement cs, int columnIndex)
		throws SQLException {

		return byteArrayToByteString(cs.getBytes(columnIndex));
	}


	/**
	 * A null argument yields a zero-length array instead of throwing.
	 */
	protected static byte[] byteStringToByteArray(ByteString parameter) {
		if (parameter == null) {
			return new byte[0];
		}

		return parameter.toByteArray();
	}

	protected static ByteString byteArrayToByteString(byte[] bytes) {
		if (bytes == null) {
			// A SQL NULL reads as ByteString.EMPTY, so NULL and empty columns cannot be told apart
			// after reading.
			return ByteString.EMPTY;
		}

		return ByteString.copyFrom(bytes);
	}

}
