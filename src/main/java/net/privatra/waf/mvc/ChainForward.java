/*
 * Resolves a forward name to a command object held directly in the mappings map and runs that
 * command's execute(); a missing entry or an object that is not an ICommand ends in a
 * RuntimeException.
 */
package net.privatra.waf.mvc;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 	在同一个Command中的Action链接跳转实现类，mappings属性保存目标链接串和作为Action的Command的映射
 */
public class ChainForward implements IForward {
	private static Log log =     LogFactory.getLog(ChainForward.class);
	private Map mappings;

	public void forward(final String forward) throws Exception {
		if (log.isDebugEnabled())
			log.debug("hashcode of ChainForward=" + this.hashCode());
		// Looks up the command object itself, not a bean name; a missing key and a key mapped to
		// null both reach the exception below.
		Object object = mappings.get(forward);
		if (object == null) {
			throw new RuntimeException("forward:" + forward + "没有对应的bean配置!");
		}
		if (log.isDebugEnabled()) {
			log.debug("object.class=" + object.getClass().getName());
		}
		if (!(object instanceof ICommand)) {
			throw new RuntimeException("bean:" + forward + "没有实现ICommand接口!");
		} else {
			ICommand command = (ICommand) object;
			if (log.isDebugEnabled()) {
				log.debug("command=" + command.getClass().getName());
				log.debug("command.hashCode=" + command.hashCode());
			}
			command.execute();
			return;
		}
	}

	/**
	 * Fails when mappings was never set, so a later forward() call does not hit a
	 * NullPointerException instead.
	 */
	public void afterPropertiesSet() throws Exception {
		if (mappings == null)
			throw new RuntimeException("没有正确配置forword");
		
	}

	/**
	 * @return 返回 mappings。
	 */
	public Map getMappings() {
		return mappings;
	}
	/**
	 * @param mappings 要设置的 mappings。
	 */
	public void setMappings(Map mappings) {
		this.mappings = mappings;
	}
}
