package net.privatra.commons.jdbc.datasource.delegating;

import java.sql.Connection;

import net.privatra.commons.jdbc.datasource.ExtendedConnection;

/**
 * A connection handed out by a DelegatingDataSource. It carries the data source's bean name as the
 * extended property "dataSource", which the SQL log prints.
 */
public class DelegatingConnection extends ExtendedConnection {

	public DelegatingConnection(Connection conn, DelegatingDataSource dataSource) {
		super(conn);
		// With no bean name the property is left unset rather than stored as null.
		if (dataSource.getBeanName() != null) {
			setExtendedProperty("dataSource", dataSource.getBeanName());
		}
	}
}
