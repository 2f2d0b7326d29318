/*
 * Supplies a single string of values and may throw any exception.
 */
package net.privatra.waf.mvc;

public interface IParameters {
	
	public String getValues() throws Exception;

}
