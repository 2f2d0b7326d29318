package net.privatra.waf.monitor;

import java.net.URL;

/**
   Implemented by classes capable of configuring the monitor's repository with
   an external file.
*/
public interface Configurator {
  /**
   * Loads settings from the URL into the given repository.
   */
  void doConfigure(URL url, Hierarchy repository);
}
