/*
 * Declares lookups over named enumerations: a value's description, the lists of values,
 * descriptions or value-description pairs, and whether a name exists.
 */
package net.privatra.waf.ext.service.enums;

import java.util.List;
import java.util.Map;

public interface EnumService {
	public String getDescByValue(String enumName, String value);
	public String[] getValues(String enumName);
	public String[] getDescs(String enumName);
  public Map getValueDescs(String enumName);
	public boolean contains(String enumName);
  public List getValueDescsList(String enumName);
}
