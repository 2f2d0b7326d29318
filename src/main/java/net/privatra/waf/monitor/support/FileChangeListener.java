/*
 * Callback interface that is told the name of a file that changed.
 */
package net.privatra.waf.monitor.support;

public interface FileChangeListener {
	  public void fileChanged(String filename);      
	}
