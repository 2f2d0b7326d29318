/*
 * Maps a forward name to a Spring bean name through the mappings properties, fetches that bean
 * from the application context on every call, and runs it as a command after recording the bean
 * name as the current command name. setApplicationContext must have run before forward(), since ac
 * starts as null.
 */
package net.privatra.waf.mvc;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 提供请求跳转，可以转向任意的Command,同一个Command之间也可以跳转。
 */
public class CommandForward implements IForward,ApplicationContextAware {
	protected ApplicationContext ac = null;
	private static Log log =     LogFactory.getLog(CommandForward.class);
	private Properties mappings;

	public void forward( final String forward)throws Exception {
		String beanName = mappings.getProperty(forward);
		if (beanName == null) {
			throw new RuntimeException("forward:" + forward + "没有对应的bean配置!");
		}
		// The bean is fetched per call, so its Spring scope decides whether each forward gets a
		// fresh command or a shared one; an unknown bean name makes Spring throw.
		Object object = ac.getBean(beanName);
		if (!(object instanceof ICommand)) {
			throw new RuntimeException("bean:" + forward + "对应的bean没有实现ICommand接口!");
		} else {
			ICommand Command = (ICommand) object;
				ServletCommandContext.setCommandName(beanName);
			Command.execute();
			return;
		}
	}

	public void afterPropertiesSet() throws Exception {
		if (mappings == null)
			throw new RuntimeException("没有正确配置forword");

	}

	/**
	 * @return 返回 mappings。
	 */
	public Properties getMappings() {
		return mappings;
	}
	/**
	 * @param mappings 要设置的 mappings。
	 */
	public void setMappings(Properties mappings) {
		this.mappings = mappings;
	}

	public void setApplicationContext(ApplicationContext arg0) throws BeansException {
		this.ac = arg0;
	}
}
