/*
 * Source of a whole collection fetched with no arguments, as in CacheCollection and
 * EnumCollection.
 */
package net.privatra.waf.data;

import java.util.Collection;

public interface ICollection {
	public Collection getCollection();
}
