/*
 * A Spring bean holding a list of extra XML bean-definition paths, which it loads on behalf of
 * ComponentFactory. Both loadXmlConfig overloads give each path a leading slash and, inside a
 * WebApplicationContext, a /WEB-INF prefix. A failing file is logged and the loop moves on. The
 * ConfigurableApplicationContext overload chains factories through the static
 * ComponentFactory.factory, so each file's beans can refer to beans loaded before it.
 */
package net.privatra.waf;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.web.context.WebApplicationContext;

public class BaseBeanConfigue implements IBeanConfigue{
   
	@SuppressWarnings("hiding")
	private static Log log = LogFactory.getLog(BaseBeanConfigue.class);
	private String[] mappingResources;

	public String[] getMappingResources() {
		return mappingResources;
	}
	
	public void loadXmlConfig(AbstractXmlApplicationContext ctx) {
		String pre="";
		if (ctx instanceof WebApplicationContext){
			pre="/WEB-INF";
		}
		ConfigurableListableBeanFactory f = ctx.getBeanFactory();
		// Reads mappingResources.length, so afterPropertiesSet must have accepted a non-null list
		// first.
		for (int i = 0; i < mappingResources.length; i++) {
			if (log.isInfoEnabled()) {
				log.info("加载[" + mappingResources[i] + "]开始...");
			}
			try {
				String res=getMappingResources()[i];
				if (!res.startsWith("/")) res="/"+res;
				// "conf/a.xml" in a web context becomes "/conf/a.xml" and then
				// "/WEB-INF/conf/a.xml"; a path already starting with /WEB-INF is kept as is, and
				// outside a web context pre is "" and only the slash is added.
				if (!res.startsWith(pre)) res=pre+res;
				log.info("修改了子配置加载");
				// The path is resolved as a file-system resource, and the context's bean factory
				// is passed as the parent of the new XmlBeanFactory.
				new XmlBeanFactory(new FileSystemResource(res),f);
			} catch (Exception e) {
				log.error("加载[" + mappingResources[i] + "]出错", e);
			}
			if (log.isInfoEnabled()) {
				log.info("加载[" + mappingResources[i] + "]完成");
			}
		}
	}

	public void setMappingResources(String[] strings) {
		this.mappingResources = strings;
	}

	public void afterPropertiesSet() throws Exception {
		// Rejects a missing list, since both loading loops dereference it.
		if (mappingResources==null){
			throw new RuntimeException("BaseBeanConfigue配置错误,属性mappingResources不能为空");
		}
	}

	public void loadXmlConfig(ConfigurableApplicationContext ctx) {
		String pre="";
		if (ctx instanceof WebApplicationContext){
			pre="/WEB-INF";
		}
		ctx.getBeanFactory();
		for (int i = 0; i < mappingResources.length; i++) {
			if (log.isInfoEnabled()) {
				log.info("加载[" + mappingResources[i] + "]开始...");
			}
			try {
				String res=getMappingResources()[i];
				if (!res.startsWith("/")) res="/"+res;
				if (!res.startsWith(pre)) res=pre+res;
				System.out.println("Base...子配置加载: res="+ res);
				// The path is resolved through the context, and the new factory takes the current
				// ComponentFactory.factory as its parent before replacing it. With files a then b,
				// the result is b's factory, whose parent is a's, whose parent is whatever factory
				// held before, normally the context's own.
				XmlBeanFactory x=new XmlBeanFactory(ctx.getResource(res),ComponentFactory.factory);
				ComponentFactory.lookBeans(x);
				ComponentFactory.factory=x;
			} catch (Exception e) {
				// If the constructor throws, factory keeps its previous value, because the
				// assignment comes after it.
				log.error("加载[" + mappingResources[i] + "]出错", e);
			}
			if (log.isInfoEnabled()) {
				log.info("加载[" + mappingResources[i] + "]完成");
			}
		}
	}
}
