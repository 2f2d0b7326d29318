/*
 * Column heads, parameter names and map-driven row lookup for a list.
 */
package net.privatra.waf.data;

import java.util.List;
import java.util.Map;

public interface IHelpCollection {

	public String[] getHead();

	public List getDetail(Map map);

	public String[] getParameters();

}
