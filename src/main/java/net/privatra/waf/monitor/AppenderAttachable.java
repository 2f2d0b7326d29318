/*
 * Declares how appenders are added, listed, found by name, checked and removed, one at a time, by
 * name or all together.
 */
package net.privatra.waf.monitor;

import java.util.Enumeration;

import net.privatra.waf.monitor.support.Appender;

/**
 * Something that appenders can be attached to.
 */
public interface AppenderAttachable {

	void addAppender(Appender newAppender);

	Enumeration getAllAppenders();

	Appender getAppender(String name);

	boolean isAttached(Appender appender);

	void removeAllAppenders();

	void removeAppender(Appender appender);

	void removeAppender(String name);
}
