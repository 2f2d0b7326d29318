package net.privatra.waf.monitor;

import java.util.Enumeration;

import net.privatra.waf.monitor.support.Appender;
import org.apache.log4j.helpers.NullEnumeration;

/**
 * Named node in a parent chain; it logs when it or an ancestor reached through additive links has
 * its flag set.
 */
public class Category implements AppenderAttachable{

	protected String name;
    protected boolean flag = false;
    protected Category parent;
    protected Hierarchy h;
    
    //appender 集合。
    AppenderAttachableImpl aai;
    
    //是否同时输出appender中的。
    protected boolean additive = true;

   
    
    /** Create a new category with the give name. */
    protected Category(String name) {
        this.name = name;
    }
    
    
    /**
       Add <code>newAppender</code> to the list of appenders of this
       category instance.
    */
	public synchronized void addAppender(Appender newAppender) {
		if (aai == null) {
			aai = new AppenderAttachableImpl();
		}
		aai.addAppender(newAppender);
	}
	/**
     * Call the <code>appendLoopOnAppenders</code> method of all the appenders
     * contained in hierarchy starting from this category.
     *@param object The object to log.
     */
	public void callAppenders(Object object) {

		// Counts appender writes over the whole walk; zero means no appender took the object,
		// which triggers the hierarchy's warning.
		int writes = 0;
		//向上递归，直到root为止。
		for (Category c = this; c != null; c = c.parent) {
			synchronized (c) {
				//append在这里。
				if (c.aai != null) {
					writes += c.aai.appendLoopOnAppenders(object);
				}
				// A non-additive category ends the upward walk after its own appenders have run.
				if (!c.additive) {
					break;
				}
			}
		}

		if (writes == 0) {
			// Needs setHierarchy to have been called, or this throws when nothing was written.
			h.emitNoAppenderWarning(this);
		}
	}

	/**
	 * Close all attached appenders implementing the AppenderAttachable
	 * interface.
	 */
	synchronized void closeNestedAppenders() {
		Enumeration enums = this.getAllAppenders();
		if (enums != null) {
			while (enums.hasMoreElements()) {
				Appender a = (Appender) enums.nextElement();
				if (a instanceof AppenderAttachable) {
					a.close();
				}
			}
		}
	}

	//打印。
	public void log(Object object) {
		callAppenders(object);
    }
	//先看是否enable了，再看输出appender。
	public boolean isLogEnabled( ) {
		// The first set flag wins; a non-additive category without the flag stops the search with
		// false.
		for (Category c = this; c != null; c = c.parent) {
			synchronized (c) {
				//首先检查自己是否可以log。
				if (c.flag) {
					return true;
				}
				//在向上递归
				if (!c.additive) {
					return false;
				}
			}
		}
		return false;
    }

	/**
	 * Get the additivity flag for this Category instance.
	 */
	public boolean getAdditivity() {
		return additive;
	}
	public boolean getFlag(){
		return flag;
	}
	/**
	 * Get the appenders contained in this category as an {@link Enumeration}.
	 * If no appenders can be found, then a {@link NullEnumeration} is returned.
	 * 
	 * @return Enumeration An enumeration of the appenders in this category.
	 */
	public synchronized Enumeration getAllAppenders() {
		if (aai == null)
			return NullEnumeration.getInstance();
		else
			return aai.getAllAppenders();
	}

	/**
	 * Look for the appender named as <code>name</code>.
	 * <p>
	 * Return the appender with that name if in the list. Return null otherwise.
	 * This method name shadows the {@link AppenderAttachable} interface method
	 * of the same name.
	 */
	public synchronized Appender getAppender(String name) {
		if (aai == null || name == null)
			return null;

		return aai.getAppender(name);
	}

	/**
	 * Returns the category name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Is the appender passed as parameter attached to this category?
	 */
	public synchronized boolean isAttached(Appender appender) {
		if (appender == null || aai == null) {
			return false;
		} else {
			return aai.isAttached(appender);
		}
	}

	/**
	 * Remove all previously added appenders from this category instance.
	 * <p>This is not done recursively!
	 */
	public synchronized void removeAllAppenders() {
		// Dropping aai afterwards makes getAllAppenders return the empty enumeration again.
		if (aai != null) {
			aai.removeAllAppenders();
			aai = null;
		}
	}

	/**
	 * Remove the appender passed as parameter form the list of appenders.
	 */
	public synchronized void removeAppender(Appender appender) {
		if (appender == null || aai == null) {
			return;
		}
		aai.removeAppender(appender);
	}

	/**
	 * Remove the appender with the name passed as parameter form the list of
	 * appenders.
	 */
	public synchronized void removeAppender(String name) {
		if (name == null || aai == null)
			return;
		aai.removeAppender(name);
	}
	public void setAdditivity(boolean flag){
		   additive = flag;
	   }
	public void setHierarchy(Hierarchy repository) {
		this.h = repository;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;

	}
    
}
