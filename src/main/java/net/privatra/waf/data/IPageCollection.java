/*
 * Returns one Page of results for a select id, page number, page size and parameters.
 */
package net.privatra.waf.data;

import java.util.Map;

import net.privatra.util.Page;

public interface IPageCollection {
	public Page getCollection(String selectid,int pageNo,int pageSize,Map params);
}
