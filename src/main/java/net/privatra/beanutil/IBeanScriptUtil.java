/*
 * Adds setValue, which writes a value under a key, to the key-based reads of IPropertyUtil.
 */
package net.privatra.beanutil;

public interface IBeanScriptUtil extends IPropertyUtil{	
	public String getValueByKey(Object object,String key);
	
	public Object getObjectByKey(Object object,String key);
	
	public void setValue(Object object,String key,Object value);
}
