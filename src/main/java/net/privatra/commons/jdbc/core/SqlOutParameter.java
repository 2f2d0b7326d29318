package net.privatra.commons.jdbc.core;

/**
 * An output parameter of a stored procedure. When the driver returns it as a result set (a
 * cursor), its rows go to the row callback handler.
 */
public class SqlOutParameter extends SqlParameter {

	private RowCallbackHandler rowCallbackHandler;

	public SqlOutParameter(String name, int sqlType) {
		super(name, sqlType);
	}

	public SqlOutParameter(String name, int sqlType, RowCallbackHandler rch) {
		super(name, sqlType);
		this.rowCallbackHandler = rch;
	}

	/**
	 * Whether the value comes back as a result set whose rows go to the handler.
	 */
	public boolean isResultSetSupported() {
		// Set only by the three-argument constructor. Without a handler, a result-set value is put
		// in the output map as returned.
		return rowCallbackHandler != null;
	}

	public RowCallbackHandler getRowCallbackHandler() {
		return rowCallbackHandler;
	}
}
