package net.privatra.commons.jdbc.core;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Called once for each row by the code that moves through the result set.
 */
public interface RowCallbackHandler {
	
	/**
	 * Implementations must implement this method 
	 * to process each row of data in the ResultSet.
	 * 
	 * This method should not call ResultSet next methods,
	 * or perform any JDBC operations on the connection
	 * it should simply process data from the current row
	 * this ResultSet.
	 * 
	 * @param rs the ResultSet, positioned in the current row
	 * 	 
	 * @throws SQLException if there is a JDBC exception (i.e: there is no need to catch SQLException)
	 */
	void processRow(ResultSet rs) throws SQLException;

}
