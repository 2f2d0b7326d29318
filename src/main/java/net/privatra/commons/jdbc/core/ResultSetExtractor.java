package net.privatra.commons.jdbc.core;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Receives the whole ResultSet. The extractor moves through the rows itself.
 */
public interface ResultSetExtractor {
	
	/**
	 * Read data from the result set and store in the internal buffer.
	 * @param rs the result set
	 * @throws SQLException if there is any problem
	 */
	void extractData(ResultSet rs) throws SQLException;
	
	
	/**
	 * get how much data that is extracted 
	 * @return data size
	 */
	int getDataLength();

}
