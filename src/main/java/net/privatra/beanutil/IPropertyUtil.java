/*
 * Reads a value from an object by key, either as a string or as an object.
 */
package net.privatra.beanutil;

public interface IPropertyUtil {
	public String getValueByKey(Object object,String key);
	
	public Object getObjectByKey(Object object,String key);
}
