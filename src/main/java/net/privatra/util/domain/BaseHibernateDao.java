/*
 * Spring bean base whose callback after properties are set does nothing, so subclasses may
 * override it freely.
 */
package net.privatra.util.domain;

import org.springframework.beans.factory.InitializingBean;

public class BaseHibernateDao implements InitializingBean{

    public void afterPropertiesSet() throws Exception {
    }

}
