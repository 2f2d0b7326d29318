/*
 * Holds two sets of error-code strings. Each set is sorted in place when it is set and is returned
 * as an empty array rather than null when it is unset.
 */
package net.privatra.commons.jdbc.core;

import java.util.Arrays;

/**
 * Holder for SQL error codes.
 * 
 *
 */
public class SQLErrorCodes {

	/** Error codes used in this configuration */
	private String[] badSqlGrammarCodes = null;

	/** Error codes used in this configuration */
	private String[] dataIntegrityViolationCodes = null;



	public void setBadSqlGrammarCodes(String[] badSqlGrammarCodes) {
		this.badSqlGrammarCodes = badSqlGrammarCodes;
		if (badSqlGrammarCodes != null) {
			// This sorts the caller's own array, because the field holds that same reference; for
			// example, {"942","1"} becomes {"1","942"}.
			Arrays.sort(badSqlGrammarCodes);
		}
	}

	public String[] getBadSqlGrammarCodes() {
		if (badSqlGrammarCodes == null) {
			// An empty array is stored on first access, so callers can iterate without a null
			// check, and later calls return the same array.
			badSqlGrammarCodes = new String[0];
		}
		return badSqlGrammarCodes;
	}

	public void setDataIntegrityViolationCodes(String[] dataIntegrityViolationCodes) {
		this.dataIntegrityViolationCodes = dataIntegrityViolationCodes;
		if (dataIntegrityViolationCodes != null) {
			Arrays.sort(dataIntegrityViolationCodes);
		}
	}

	public String[] getDataIntegrityViolationCodes() {
		if (dataIntegrityViolationCodes == null) {
			dataIntegrityViolationCodes = new String[0];
		}
		return dataIntegrityViolationCodes;
	}

}
