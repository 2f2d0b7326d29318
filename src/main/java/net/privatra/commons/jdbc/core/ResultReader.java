package net.privatra.commons.jdbc.core;

import java.util.List;

/**
 * All implementation instances should be used in
 * single thread to provide query result reading feature.
 * 
 *
 */
public interface ResultReader extends RowCallbackHandler {

	/**
	 * Get the search result as a list.
	 */
	public List getResults();
}
