/*
 * A DataAccessException subtype that only passes its message to the superclass constructor.
 */
package net.privatra.commons.jdbc.datasource.delegating;

import net.privatra.commons.dao.DataAccessException;

public class InvalidEncodingException extends DataAccessException{

	public InvalidEncodingException(String msg) {
		super(msg);
	}

}
