/*
 * Reads and writes values on a root object through OGNL expressions. Each call pushes the root
 * onto a new OgnlValueStack, so no stack state carries over between calls. main writes a key of a
 * small map, then reads an expression over it.
 */
package net.privatra.beanutil;

import java.util.HashMap;
import java.util.Map;

import net.privatra.ognl.util.OgnlValueStack;

import ognl.OgnlException;

public class OgnlBeanScriptUtil implements IBeanScriptUtil {
	
	public static void main(String[] args) throws OgnlException {
		Map map = new HashMap();
		map.put("name", "111"); 
		map.put("code", "222"); 		 
	 
		OgnlBeanScriptUtil beanScriptUtil = new OgnlBeanScriptUtil();
		beanScriptUtil.setValue(map, "name", "9999999");
		
		System.out.println(map);
		System.out.println("value=" + beanScriptUtil.getValueByKey(map, "code*code") );
		
	}
	
	public String getValueByKey(Object root, String ognlExpression) {
		OgnlValueStack stack = new OgnlValueStack();
		stack.push(root);
		Object obj = stack.findValue(ognlExpression);
		// A null result comes back as the text "null", not as an empty string.
		return String.valueOf(obj);
	}

	public Object getObjectByKey(Object root, String ognlExpression) {
		OgnlValueStack stack = new OgnlValueStack();
		stack.push(root);
		Object obj = stack.findValue(ognlExpression);
		return obj;
	}

	/**
	 * The change lands on the root object itself, as main shows by printing the map after the
	 * call.
	 */
	public void setValue(Object root, String ognlExpression, Object value) {
		OgnlValueStack stack = new OgnlValueStack();
		stack.push(root);
		stack.setValue( ognlExpression, value);
	}

}
