package net.privatra.waf.ext.service.dbmap;

import java.util.Map;

/**
 * The tables of a database schema by name.
 */
public interface DBMapService {

	/**
	 * Table name to Table.
	 */
	Map getTablesHash();
}
