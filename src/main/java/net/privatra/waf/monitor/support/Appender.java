package net.privatra.waf.monitor.support;

/**
 * Output target that categories call for each logged object.
 */
public interface Appender {
	  
	  
	  public
	  void close();
	  
	  
	  public
	  void doAppend(Object event);
	  
	  
	  /**
	     Get the name of this appender.
	  */
	  public
	  String getName();
	  
	  /**
	     Set the name of this Appender.

	     @param name the name of the appender.
	  */
	  public
	  void setName(String name);
	}
