/*
 * Static access point to Spring beans for code that is not itself managed by Spring. Three shared
 * statics are involved: the application context, a flag saying setup has happened, and factory, a
 * parent-linked chain of bean factories built from sub-configuration files. Setup comes through
 * the servlet listener, the Spring-aware setter, or one of the web, classpath or directory init
 * methods; getBean otherwise falls back lazily to Spring's current web context. destroy clears the
 * state so a later init runs again.
 */
package net.privatra.waf;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.waf.ext.service.enums.EnumService;
import net.privatra.waf.mvc.ServletCommandContext;
import net.privatra.web.taglib.util.Global;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 
 * 框架实用类，用于获取容器初始化的bean例如类连接池
 * 
 */
public class ComponentFactory implements ApplicationContextAware {
	
	@SuppressWarnings("hiding")
	private static Log log = LogFactory.getLog(ComponentFactory.class);

	/**
	 * Once true, every init method returns at once and getBean skips its lazy lookup.
	 */
	private static boolean initialized = false;

	private static ApplicationContext applicationContext = null;

	/**
	 * Null until initIncluded seeds it or BaseBeanConfigue replaces it with a newer link of the
	 * chain; public so that class can assign it.
	 */
	public static BeanFactory factory=null;
	
	/**
	 * Real path of the web root, always stored ending in "/".
	 */
	static String webBasePath;
	
	/**
	 * 根据bean的id从ApplicationContext获取bean
	 * 
	 * @param id
	 * @return Object
	 */
	public static Object getBean(String id) {
		// 如果没有初始化,首先尝试初始化
		if (!initialized) {
			System.out.println("ComponentFactory没有初始化,尝试初始化");
			// Uses the context Spring's ContextLoader registered for the current web application;
			// outside such an application this is null and the call below fails.
			applicationContext = ContextLoader
					.getCurrentWebApplicationContext();
			if (applicationContext==null){
				throw new RuntimeException("ComponentFactory没有初始化,请先初始化");
			}
			initialized = true;
		}

		// The application context takes priority. The factory chain built from sub-configurations
		// answers for the beans the context does not hold.
		try {
			// With no factory every lookup goes to the context. With a factory, an id the context
			// lacks goes to the chain, which also searches its parents. Any failure, a missing
			// bean included, is printed and rethrown unchecked.
			if (applicationContext!=null && (factory==null || applicationContext.containsBean(id)))
				return applicationContext.getBean(id);
			else{
				return factory.getBean(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获得一个EnumService
	 * 
	 * @return
	 */
	public static EnumService getEnumService(){
	    EnumService e = (EnumService)ComponentFactory.getBean("enumService");
	    return e;
	}
	/**
	 * 获取全局配置参数
	 * 
	 * @param key
	 * @return
	 */
	public static String getGlobalProperties(String key) {
		return Global.getString(key);
	}

	/**
	 * @return ApplicationContext
	 */
	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Seeds factory with the context's own bean factory, then lets each IBeanConfigue bean add its
	 * sub-configurations. Only the IBeanConfigue beans are instantiated here.
	 */
	private static void initIncluded() {
		// 处理子Spring配置文件
		if (applicationContext instanceof ConfigurableApplicationContext) {
			// When the context is not configurable, factory keeps its old value and the casts
			// below throw; the catch logs that.
			factory=((ConfigurableApplicationContext)applicationContext).getBeanFactory();
		}
		// getBeansOfType creates these configurer beans if they do not exist yet.
		Object[] configurers = applicationContext.getBeansOfType(IBeanConfigue.class).values().toArray();
		for (int i = 0; i < configurers.length; i++) {
			Object o = configurers[i];
			if (o instanceof IBeanConfigue) {
				try {
					IBeanConfigue cfg = (IBeanConfigue) o;
					cfg.loadXmlConfig((ConfigurableApplicationContext) applicationContext);
					// Prints the definition count of whatever factory the configurer left behind.
					lookBeans((ConfigurableListableBeanFactory)factory);
				} catch (Throwable e) {
					log.error("加载子配置出错", e);
				}
			}
		}
	}

	/**
	 * 初始化此类 在web环境中启动时使用
	 * 
	 */
	public static synchronized void initApplicationContextInWebContext(ServletContext sc) {
		if (initialized) {
			return;
		}

		// Set before loading, so the getBean("dataSource") call below does not take the lazy
		// lookup path.
		initialized = true;

		log.info("初始化ApplicationContext开始");
		applicationContext = WebApplicationContextUtils.getWebApplicationContext(sc);
		log.info("applicationContext.getClass==="+applicationContext.getClass());
		
		String appName = sc.getServletContextName();
		Map defineMap = BeanDefinitionsHolder.getBeanDefinitions(appName);
		// Sub-configurations are loaded only when no definitions are registered under this
		// application's name.
		if (defineMap == null)
			initIncluded();

		// Forces the dataSource bean to be created at startup; if that fails, the exception leaves
		// this method with initialized already true.
		getBean("dataSource");
		log.info("初始化ApplicationContext完成");
	}

	/**
	 * 从类路径初始化此类
	 * 
	 */
	public static synchronized void initApplicationContextInClassPath() {
		if (initialized) {
			return;
		}
		log.info("初始化ApplicationContext开始");

		if (log.isInfoEnabled()) {
			log.info("从类路径加载conf/applicationContext.xml开始...");
		}
		applicationContext = new ClassPathXmlApplicationContext(
				"conf/applicationContext.xml");

		if (log.isInfoEnabled()) {
			log.info("从类路径加载conf/applicationContext.xml完成");
		}
		// Unlike the web variant, initialized is set only after sub-configurations have been
		// loaded.
		initIncluded();

		initialized = true;
		log.info("初始化ApplicationContext完成");
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * 初始化此类 在使用junit tests第一次使用
	 * 
	 */
	public static synchronized void initApplicationContextInDir(String dir) {
		if (initialized) {
			return;
		}
		log.info("初始化ApplicationContext开始");

		if (log.isInfoEnabled()) {
			log.info("从目录" + dir + "加载conf/applicationContext.xml开始...");
		}
		applicationContext = new DirXMLApplicationContext(dir,
				"conf/applicationContext.xml");

		if (log.isInfoEnabled()) {
			log.info("从目录" + dir + "加载conf/applicationContext.xml完成");
		}
		initIncluded();

		initialized = true;
		log.info("初始化ApplicationContext完成");
	}

	/**
	 * 清空applicationContext 变量，用于junit tests结束调用
	 * 
	 * 
	 */
	public static synchronized void destroy() {
		// Clears the context, the factory chain and the flag, so the next init method loads
		// everything again; webBasePath is left as it is.
		factory=null;
		applicationContext = null;
		initialized = false;

	}

	/**
	 * spring管理 setApplicationContext
	 * 
	 * @param context ApplicationContext
	 */
	public void setApplicationContext(ApplicationContext context) {
		// Called by Spring when a ComponentFactory bean is declared, because the class is
		// ApplicationContextAware. It writes the statics and sets the flag, so initIncluded is not
		// run on this path.
		this.applicationContext = context;
		this.initialized = true;
	}

	/**
	 * 
	 * @param applicationContext
	 */
	public static void setApplicationContext(ServletContext applicationContext) {
	    // An existing context is kept; only an empty slot is filled from the servlet context.
	    if (ComponentFactory.applicationContext == null) {
	        ComponentFactory.applicationContext = WebApplicationContextUtils.getWebApplicationContext(applicationContext);
	    }
	    // A real path of "/srv/app" is stored as "/srv/app/".
	    ComponentFactory.webBasePath = applicationContext.getRealPath("/");
	    if (!ComponentFactory.webBasePath.endsWith("/")) {
	        ComponentFactory.webBasePath = ComponentFactory.webBasePath + "/";
	    }
	    // Marks setup as done without calling initIncluded, so factory stays as it was and later
	    // init methods return early.
	    ComponentFactory.initialized = true;
	}
	
	public static String getWebBasePath() {
		if (webBasePath != null) {
			return webBasePath;
		}
		// Computed from ServletCommandContext's servlet context on first use, then cached.
		webBasePath = ServletCommandContext.getServletContext().getRealPath("/");
		if (!webBasePath.endsWith("/")) {
			webBasePath = webBasePath + "/";
		}
		return webBasePath;
	}
	
	public static HttpServletRequest getRequest()
	{
		return ServletCommandContext.getRequest();
	}
	
	public static HttpServletResponse getResponse()
	{
		return ServletCommandContext.getResponse();
	}

	/**
	 * 输出bean定义的数量
	 * 
	 * @param x
	 */
	public static void lookBeans(ConfigurableListableBeanFactory x) {
		// Only prints the number of bean definitions the factory holds.
		System.out.println(" bean 的数量："+x.getBeanDefinitionCount());
	}
}
