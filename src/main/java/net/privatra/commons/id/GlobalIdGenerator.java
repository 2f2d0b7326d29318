/*
 * Implements the generator interface, but generate always returns null.
 */
package net.privatra.commons.id;

import java.io.Serializable;

import net.privatra.commons.id.ecception.IdException;

/**
 * 全局编号产生器
 * <br>
 */
public class GlobalIdGenerator implements IdentifierGenerator {

	public GlobalIdGenerator() {

	}

	public Serializable generate() throws IdException {
		return null;
	}
}
