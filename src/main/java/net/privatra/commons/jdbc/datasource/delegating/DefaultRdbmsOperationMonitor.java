/*
 * No-op RdbmsOperationMonitor; each of the six connection and execution hooks returns without
 * doing anything.
 */
package net.privatra.commons.jdbc.datasource.delegating;

public class DefaultRdbmsOperationMonitor implements RdbmsOperationMonitor {
	public DefaultRdbmsOperationMonitor() {
		super();
	}
	public void afterCloseConnection() {
	}

	public void afterExecute() {
	}

	public void afterNewConnection() {
	}

	public void beforeCloseConnection() {
	}

	public void beforeExecute() {
	}

	public void beforeNewConnection() {
	}

}
