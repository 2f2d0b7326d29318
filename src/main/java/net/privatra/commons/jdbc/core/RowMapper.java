package net.privatra.commons.jdbc.core;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps the current row of a result set to an object; the caller moves through the rows.
 */
public interface RowMapper {

	/**
	 * Each row as an Object[] of its column values, in column order.
	 */
	RowMapper ARRAY = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getObject(i + 1);
			}
			return row;
		}
	};

	Object mapRow(ResultSet rs, int rowNum) throws SQLException;
}
