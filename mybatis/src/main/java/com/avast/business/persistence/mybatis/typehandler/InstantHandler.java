/*
 * Stores Instant values as epoch milliseconds in a numeric column and reads them back. Writes bind
 * toEpochMilli with setLong, which drops any sub-millisecond precision. Reads fetch a long and
 * then check wasNull, because getLong returns 0 for SQL NULL; only a real NULL maps to null.
 */
package com.avast.business.persistence.mybatis.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class InstantHandler extends BaseTypeHandler<Instant> {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, Instant parameter, JdbcType jdbcType)
		throws SQLException {

		ps.setLong(i, parameter.toEpochMilli());
	}

	@Override
	public Instant getNullableResult(ResultSet rs, String columnName)
		throws SQLException {

		long timestamp = rs.getLong(columnName);
		// wasNull must follow getLong on the same result set. For example, a stored 1500 yields
		// the instant 1.5 seconds after the epoch, and a stored 0 yields the epoch itself.
		return rs.wasNull() ? null : Instant.ofEpochMilli(timestamp);
	}

	@Override
	public Instant getNullableResult(ResultSet rs, int columnIndex)
		throws SQLException {

		long timestamp = rs.getLong(columnIndex);
		return rs.wasNull() ? null : Instant.ofEpochMilli(timestamp);
	}

	@Override
	public Instant getNullableResult(CallableStatement cs, int columnIndex)
		throws SQLException {

		long timestamp = cs.getLong(columnIndex);
		return cs.wasNull() ? null : Instant.ofEpochMilli(timestamp);
	}
}
