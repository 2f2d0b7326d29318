/*
 * Runs a query and maps each row to a map from column name to string value, and looks up a single
 * column in the first or only matching row.
 */
package net.privatra.commons.jdbc.object;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 对应一个sql语句， 返回一行(或多行)多列的游标集合
 * 
 */
public class Queryer extends MappingSqlQuery {
	public Queryer(DataSource ds, String sql) {
		super(ds, sql);
	}

	public Queryer() {
	}

	protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		Map map = new HashMap();
		ResultSetMetaData metadata = rs.getMetaData();
		int n = metadata.getColumnCount();
		String vString = null;
		Object value = null;
		// A SQL NULL becomes an empty string, so callers cannot tell it from an empty text value;
		// a repeated column name keeps the last column's value.
		for (int i = 1; i <= n; i++) {
			String name = metadata.getColumnName(i);
			value = rs.getObject(i);
			if (value == null)
				vString = "";
			else
				vString = String.valueOf(value);
			map.put(name, vString);
		}
		return map;
	}

	public String getObject(String columnName) {
		// Runs without parameters and reads only the first row; returns null if there are no rows
		// or the column is absent.
		List list = execute();
		Map map = null;
		String value = null;
		if (list.size() > 0) {
			map = (Map) list.get(0);
			value = (String) map.get(columnName);
		}
		return value;
	}
	
	public String getObject(Object[] parameters, String columnName) {
		// Null when no row matches, as for getObject(columnName).
		Map map = (Map)findObject(parameters);
		String value = map == null ? null : (String)map.get(columnName);
		return value;
	}
}
