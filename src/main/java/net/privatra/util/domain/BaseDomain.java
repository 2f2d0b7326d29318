/*
 * Runs the subclass hook initDomain once Spring has set the bean's properties; afterPropertiesSet
 * is final, so subclasses cannot skip that hook.
 */
package net.privatra.util.domain;

import org.springframework.beans.factory.InitializingBean;

public abstract class BaseDomain implements InitializingBean
{
    protected abstract void initDomain();    

    public final void afterPropertiesSet() throws Exception
    {
        initDomain();
    }

}
