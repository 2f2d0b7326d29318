/*
 * Returns a list for a select id and a parameter map.
 */
package net.privatra.waf.data;

import java.util.List;
import java.util.Map;

public interface IListCollection {
	public List getCollection(String selectid,Map params);
}
