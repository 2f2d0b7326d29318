package net.privatra.commons.jdbc.core;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Callback interface for mapping parameters.
 * 
 *
 */
public interface ParameterMapper {

	/**
	 * Create a parameter map. The given Connection can be used
	 * to determine vendor-specific support.
	 */
	Map createMap(Connection con) throws SQLException;
}
