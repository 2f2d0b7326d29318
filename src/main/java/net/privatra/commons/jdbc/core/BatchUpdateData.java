package net.privatra.commons.jdbc.core;

/**
 * this is used to describe batch update data
 */
public interface BatchUpdateData {
	
	/**
	 * Number of rows. Row indexes passed to getRow run from 0 to this value minus one.
	 */
	public int getRowNum();

	/**
	 * Values for one row, in the order of the declared parameters.
	 */
	public Object[] getRow(int i);
	
}
