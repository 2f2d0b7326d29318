/*
 * Turns each JDBC row into a HashMap from column name to a String. SQL NULL becomes an empty
 * string, and TIMESTAMP and TIME columns go through DateUtil.parse with pattern "yyyy-MM-dd
 * HH:mm". DATE columns use java.sql.Date.toString, and any other value uses String.valueOf.
 */
package org.ld.dao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import net.privatra.util.DateUtil;

import org.springframework.jdbc.core.RowMapper;

/**
 * 桥接Jdbc数据结果到Map
 */
public class MapRowMaper implements RowMapper {
	public Object mapRow(ResultSet rs, int num) throws SQLException {
		Map map = new HashMap();
		ResultSetMetaData metadata = rs.getMetaData();
		int n = metadata.getColumnCount();
		for (int i = 1; i <= n; i++) {
			Object strValue = null;
			Object value = null;
			// Columns that share a name overwrite each other in the map, so the last one wins.
			String name = metadata.getColumnName(i);
			value = rs.getObject(i);
			if (value == null) {
				strValue = "";
			} else {
				int t = metadata.getColumnType(i);
				if (t == Types.TIMESTAMP || t == Types.TIME) {
					strValue = DateUtil.parse(rs.getTimestamp(i), "yyyy-MM-dd HH:mm");

				} else if (metadata.getColumnType(i) == Types.DATE) {
					strValue = rs.getDate(i).toString();
				} else {
					strValue = String.valueOf(value);
				}
			}
			map.put(name, strValue);
		}
		return map;
	}
}
