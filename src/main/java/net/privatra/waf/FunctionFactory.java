/*
 * Gets the bean for key through the inherited getBean and casts it to IFunction.
 */
package net.privatra.waf;

public class FunctionFactory extends ComponentFactory {

	public static IFunction getFunction(String key) {
		return (IFunction) getBean(key);
	}

}
