/*
 * A static, JVM-wide map from a key to a map of bean definitions. ComponentFactory looks it up by
 * servlet context name and skips loading sub-configurations when an entry exists.
 */
package net.privatra.waf;

import java.util.HashMap;
import java.util.Map;

public class BeanDefinitionsHolder {
	
	private static Map all = new HashMap();

	public static Map getBeanDefinitions(String key){
		// Returns null for an unknown key, which tells ComponentFactory to load
		// sub-configurations.
		return (Map) BeanDefinitionsHolder.all.get(key);
	}
	
	public static void setBeanDefinitions(String key, Map definitions){
		BeanDefinitionsHolder.all.put(key,definitions);
	}
}
