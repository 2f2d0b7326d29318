package net.privatra.waf.monitor.support;

import java.util.List;

/**
 * Writes the command timings that a category logs, a List of CmdLogDataBean, to the CMDLOG table.
 */
public class CmdLogAppender implements Appender {

	private String name;

	private final CmdLogBo cmdLogBo = new CmdLogBo();

	public void doAppend(Object event) {
		// The event must be a List, or the cast throws ClassCastException.
		cmdLogBo.insert((List) event);
	}

	/**
	 * Holds nothing that needs releasing.
	 */
	public void close() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
