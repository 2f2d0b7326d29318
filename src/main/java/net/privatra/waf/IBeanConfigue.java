/*
 * Contract for beans that, once their properties are set, load extra XML bean definitions into a
 * given Spring application context.
 */
package net.privatra.waf;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;

public interface IBeanConfigue  extends InitializingBean{
	public void loadXmlConfig(AbstractXmlApplicationContext ctx);
	public void loadXmlConfig(ConfigurableApplicationContext ctx);
	
}
