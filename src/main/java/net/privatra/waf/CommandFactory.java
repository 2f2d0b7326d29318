package net.privatra.waf;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.waf.mvc.ICommand;

/**
 * Resolves a command name to the Spring bean of that id.
 */
public class CommandFactory {

	public static ICommand getCommand(String name) {
		Object command;
		try {
			command = ComponentFactory.getBean(name);
		} catch (RuntimeException e) {
			throw new BaseRuntimeException("没有名为[" + name + "]的Command", e);
		}
		// A null bean also fails here, since instanceof is false for null, so callers never
		// receive null.
		if (!(command instanceof ICommand)) {
			throw new BaseRuntimeException("bean[" + name + "]没有实现ICommand接口");
		}
		return (ICommand) command;
	}
}
