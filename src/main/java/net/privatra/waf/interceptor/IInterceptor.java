/*
 * The single hook an interceptor runs; InterceptorForward treats a non-null return as a target
 * path.
 */
package net.privatra.waf.interceptor;

public interface IInterceptor
{
    String intercepter();

}
