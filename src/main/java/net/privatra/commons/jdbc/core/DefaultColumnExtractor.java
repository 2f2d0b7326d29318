/*
 * Reads one column of the current ResultSet row as a requested Java type. Both public overloads
 * pass their arguments to one private method. That method picks a typed getter from the requested
 * class and finds the column by name when a name is given, otherwise by its index.
 */
package net.privatra.commons.jdbc.core;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Default implementation to extract values from result set. This class can be used
 * to get values from ResultSet.
 * 
 *
 */
public class DefaultColumnExtractor implements ColumnExtractor {
	
	public Object extractColumn(String fieldName, Class requiredType, ResultSet rs)
		throws SQLException {
		return extractColumn(fieldName, -1, requiredType, rs);
	}

	public Object extractColumn(int index, Class requiredType, ResultSet rs)
		throws SQLException {
		return extractColumn(null, index, requiredType, rs);
	}
	
	/**
	 * A non-null fieldName takes precedence, so index is read only when the name is null.
	 */
	private Object extractColumn(String fieldName, int index, Class requiredType, ResultSet rs)
		throws SQLException {
		Object value = null;
		
		// Primitive getters return 0 for SQL NULL, so Integer, Long and Float results are never
		// null.
		if (requiredType.equals(Integer.class) || requiredType.equals(int.class)) {
			value =	new Integer(	
					fieldName!=null ?
							rs.getInt(fieldName) :
							rs.getInt(index)
			);
		}
		
		else if (requiredType.equals(BigDecimal.class)) {
			value =	fieldName!=null ?
							rs.getBigDecimal(fieldName) :
							rs.getBigDecimal(index);
		}
	
		else if (requiredType.equals(Date.class) || requiredType.equals(java.sql.Date.class)) {
			value =	fieldName!=null ?
							rs.getDate(fieldName) :
							rs.getDate(index);
		}
		
		else if (requiredType.equals(Long.class) || requiredType.equals(long.class)) {
			value =	new Long(fieldName!=null ?
							rs.getLong(fieldName) :
							rs.getLong(index));
		}
		
		else if (requiredType.equals(float.class) || requiredType.equals(Float.class)) {
			value = new Float(
				fieldName!=null ?
					rs.getFloat(fieldName) :
					rs.getFloat(index)
			);
		}
		
		else if (requiredType.equals(Boolean.class) || requiredType.equals(boolean.class)) {
			value = fieldName!=null ?
					rs.getObject(fieldName) :
					rs.getObject(index);
			// Drivers that report flags as text are mapped case-insensitively: "TRUE", "t" or "Y"
			// give true, and anything else, such as "no", gives false. Non-string values,
			// including null, pass through unchanged.
			if (value instanceof String) {
				String sval = ((String)value).toLowerCase();
				value = new Boolean(
						("true".equals(sval) || 
						 "t".equals(sval) ||
						 "y".equals(sval))
				);
			}
		}
		
		else {
			// Any other requested type gets the driver's own object with no conversion.
			value = fieldName!=null ?
						rs.getObject(fieldName) :
						rs.getObject(index);
		}
		
		return value;
	}

}
