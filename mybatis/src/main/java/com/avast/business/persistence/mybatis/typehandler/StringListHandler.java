package com.avast.business.persistence.mybatis.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class StringListHandler extends BaseTypeHandler<List<String>> {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, List<String> parameter, JdbcType jdbcType)
			throws SQLException {
		ps.setString(i, joinList(parameter));
	}

	@Override
	public List<String> getNullableResult(ResultSet rs, String columnName)
			throws SQLException {

		return splitString(rs.getString(columnName));
	}

	@Override
	public List<String> getNullableResult(ResultSet rs, int columnIndex)
			throws SQLException {

		return splitString(rs.getString(columnIndex));
	}

	@Override
	public List<String> getNullableResult(CallableStatement cs, int columnIndex)
			throws SQLException {

		return splitString(cs.getString(columnIndex));
	}

	/**
	 * Split string by ';' using '\' as an escape character.
	 */
	private static List<String> splitString(String serial) {
		List<String> result = new ArrayList<>();
		if (serial != null && !serial.isEmpty())
			// A ';' after an even run of backslashes (escaped backslashes) separates items; empty
			// items, trailing ones too, are kept.
			for (String col : serial.split("(?<=(?<!\\\\)(?:\\\\\\\\){0,1000});", -1)) {
				// Unescapes each part, so "a\;b" becomes "a;b".
				result.add(col.replaceAll("\\\\\\\\", "\\\\").replaceAll("\\\\;", ";"));
			}
		return result;
	}

	/**
	 * Join string items in a list by ';' using '\' as an escaping character.
	 */
	private static String joinList(List<String> listStr) {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (String str : listStr) {
			// The separator goes only between items, with none at the end.
			if (!first)
				result.append(';');
			first = false;
			// Backslashes are doubled before semicolons are escaped. In the other order, the
			// backslash added before ';' would be doubled too. For example, ["a;b","c"] joins to
			// "a\;b;c".
			result.append(str.replaceAll("\\\\", "\\\\\\\\").replaceAll(";", "\\\\;"));
		}
		return result.toString();
	}
}
