/*
 * Hands out one shared IPropertyUtil for "ognl" or "prop", created on the first request and kept
 * in the static map.
 */
package net.privatra.beanutil;

import java.util.HashMap;
import java.util.Map;

public class PropertyUtilFactory {
	
	public static Map map = new HashMap();
	
	public static IPropertyUtil getInstance(String key){
		IPropertyUtil util = null;
		if(map.containsKey(key)){
			return (IPropertyUtil)map.get(key);
		}
		
		if(key.equals("ognl")){
			util = new OgnlBeanScriptUtil(); 
			map.put("ognl", util);
		}else if(key.equals("prop")){
			util = new PropertyTool(); 
			map.put("prop", util);
		}
		// Any other key gets null, and nothing is cached for it.
		return util;
	}

}
