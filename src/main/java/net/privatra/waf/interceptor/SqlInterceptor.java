/*
 * Hands the subclass's SQL to the command context and returns null, so the chain continues past
 * it.
 */
package net.privatra.waf.interceptor;

import net.privatra.waf.mvc.CommandContext;

public abstract class SqlInterceptor implements IInterceptor
{
    public String intercepter()
    {
        CommandContext.getContext().setSqlInInterceptor(getSql());
        return null;
    }

    public abstract String getSql();

}
