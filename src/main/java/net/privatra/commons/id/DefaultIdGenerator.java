/*
 * Holds a data source, a table name and a key-info map, all set through bean setters. generate
 * writes these three values to the debug log and then returns the constant string "1", whatever
 * has been configured. No other method here reads the configured values.
 */
package net.privatra.commons.id;

import java.io.Serializable;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.id.ecception.IdException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultIdGenerator implements IdentifierGenerator {
	/**
	 * One logger is shared by all instances; generate only logs at debug level.
	 */
	private static Log log = LogFactory.getLog(DefaultIdGenerator.class);
	private DataSource dataSource = null;
	private String tableName = null;
	/**
	 * This raw map is read only by the getter and by the debug log in generate.
	 */
	private Map keyInfos = null;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map getKeyInfos() {
		return keyInfos;
	}

	public void setKeyInfos(Map keyInfos) {
		this.keyInfos = keyInfos;
	}

	public Serializable generate() throws IdException {
		log.debug(" tableName=" + tableName);
		log.debug(" dataSource=" + dataSource);
		log.debug(" keyInfos=" + keyInfos);
		// Every call returns the same String, so ids from this generator are not distinct.
		return "1";
	}

	/**
	 * @return Returns the dataSource.
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * @param dataSource
	 *            The dataSource to set.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
