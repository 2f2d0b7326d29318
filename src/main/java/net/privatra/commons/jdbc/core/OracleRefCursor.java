package net.privatra.commons.jdbc.core;

/**
 * Out parameter for an Oracle ref cursor, which returns a result set.
 */
public class OracleRefCursor extends SqlOutParameter {

	/**
	 * Out parameter that is read back as a result set.
	 */
	public OracleRefCursor(String name) {
		// -10 is the driver's type code for a REF CURSOR; it is not a standard java.sql.Types
		// value.
		super(name, -10); // Oracle REF CURSOR type
	}

	public boolean isResultSetSupported() {
		return true;
	}
}
