/*
 * Marker interface, with no methods, for beans that FunctionFactory returns.
 */
package net.privatra.waf;

public interface IFunction {
}
