/*
 * Keeps an ordered list of appenders with no duplicates, adds and removes them, finds them by
 * name, and hands an object to each one in turn. The list is created on the first add and dropped
 * by removeAllAppenders, so every method allows for it being null.
 */
package net.privatra.waf.monitor;

import java.util.Enumeration;
import java.util.Vector;

import net.privatra.waf.monitor.support.Appender;

/**
 * The appenders of one category, in the order they were added.
 */
public class AppenderAttachableImpl implements AppenderAttachable {

	/**
	 * Null until the first non-null appender is added, and null again after removeAllAppenders.
	 */
	protected Vector appenderList;

	public void addAppender(Appender newAppender) {
		if (newAppender == null) {
			return;
		}
		if (appenderList == null) {
			appenderList = new Vector(1);
		}
		// Vector.contains uses equals, so adding an equal appender a second time does nothing.
		if (!appenderList.contains(newAppender)) {
			appenderList.addElement(newAppender);
		}
	}

	/**
	 * Hands the object to every appender.
	 * @return the number of appenders called
	 */
	public int appendLoopOnAppenders(Object object) {
		if (appenderList == null) {
			return 0;
		}
		// Size is read once, so appenders added during doAppend are not called this round.
		int size = appenderList.size();
		for (int i = 0; i < size; i++) {
			((Appender) appenderList.elementAt(i)).doAppend(object);
		}
		return size;
	}

	/**
	 * Null when no appender was ever added.
	 */
	public Enumeration getAllAppenders() {
		return appenderList == null ? null : appenderList.elements();
	}

	public Appender getAppender(String name) {
		if (appenderList == null || name == null) {
			return null;
		}
		// The first appender with that name wins; an appender with a null name never matches.
		for (int i = 0; i < appenderList.size(); i++) {
			Appender appender = (Appender) appenderList.elementAt(i);
			if (name.equals(appender.getName())) {
				return appender;
			}
		}
		return null;
	}

	public boolean isAttached(Appender appender) {
		return appenderList != null && appender != null && appenderList.contains(appender);
	}

	/**
	 * Closes every appender and forgets them all.
	 */
	public void removeAllAppenders() {
		if (appenderList != null) {
			for (int i = 0; i < appenderList.size(); i++) {
				((Appender) appenderList.elementAt(i)).close();
			}
			// Setting the list to null instead of clearing it makes getAllAppenders return null
			// again.
			appenderList = null;
		}
	}

	public void removeAppender(Appender appender) {
		if (appender != null && appenderList != null) {
			appenderList.removeElement(appender);
		}
	}

	public void removeAppender(String name) {
		Appender appender = getAppender(name);
		if (appender != null) {
			// appenderList is non-null here, since getAppender only returns an appender when the
			// list exists.
			appenderList.removeElement(appender);
		}
	}
}
