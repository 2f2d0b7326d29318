package net.privatra.commons.jdbc.core;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Extract column from result set. This optional value allows to get column value
 * from result set.
 * 
 *
 */
public interface ColumnExtractor {
	
	/**
	 * Reads one column by name or by index and converts it to requiredType.
	 */
	public Object extractColumn(String fieldName, Class requiredType, ResultSet rs) throws SQLException;
	public Object extractColumn(int index, Class requiredType, ResultSet rs) throws SQLException;

}
