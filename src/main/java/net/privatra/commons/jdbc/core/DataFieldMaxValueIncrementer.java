package net.privatra.commons.jdbc.core;

import net.privatra.commons.dao.DataAccessException;

/**
 * Interface that defines contract for incrementing a data column by the maximum value of
 * the column. Uses like an Oracle sequence or a MySQL AUTO_INCREMENT.
 */
public interface DataFieldMaxValueIncrementer {

	/**
	 * @return the next int value in the sequence
	 * @throws DataAccessException if the value can not be retrieved 
	 */
	int nextIntValue() throws DataAccessException;
	
	/**
	 * @return the next long value in the sequence
	 * @throws DataAccessException if the value can not be retrieved 
	 */
	long nextLongValue() throws DataAccessException;
	
	/**
	 * @return the next double value in the sequence
	 * @throws DataAccessException if the value can not be retrieved 
	 */
	double nextDoubleValue() throws DataAccessException;
	
	/**
	 * @return the next string representation of the long value in the sequence.
	 * This string value can be used for concatenated keys like "abc" + incr.nextStringValue().
	 * @throws DataAccessException if the value can not be retrieved 
	 */
	String nextStringValue() throws DataAccessException;

	/**
	 * @return the next value in the sequence, cast to the requested type.
	 * Useful for low-level generic access. For a typical nextLongValue call,
	 * this method should be invoked with a requiredType of Long.class.
	 * @throws DataAccessException if the value can not be retrieved 
	 */
	public Object nextValue(Class requiredType) throws DataAccessException;
}
