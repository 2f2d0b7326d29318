/*
 * Provides static helpers that turn a type name into a Long, Integer or Short class and box a long
 * into that class. Any other name or class is rejected with IdException.
 */
package net.privatra.commons.id;

import net.privatra.commons.id.ecception.IdException;

public class IdentifierGeneratorFactory {
	public static Number createNumber(long result, Class clazz)
			throws IdException {
		if (clazz == Long.class) {
			return new Long(result);
		} else if (clazz == Integer.class) {
			// The cast keeps only the low 32 bits, so 4294967297L becomes 1.
			return new Integer((int) result);
		} else if (clazz == Short.class) {
			// The cast keeps only the low 16 bits, so 65537 becomes 1.
			return new Short((short) result);
		} else {
			throw new IdException(
					"this id generator generates long, integer, short");
		}
	}

	public static Class getNumberClass(String classType) throws IdException {
		if ("Long".equals(classType)) {
			return Long.class;
		} else if ("Integer".equals(classType)) {
			return Integer.class;
		} else if ("Short".equals(classType)) {
			return Short.class;
		} else {
			throw new IdException(
					"this id generator generates classType is not long, integer, short");
		}
	}

}
