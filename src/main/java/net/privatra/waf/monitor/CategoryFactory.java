/*
 * Static factory, not instantiable, that builds a Category for a name.
 */
package net.privatra.waf.monitor;

public class CategoryFactory {

	   private CategoryFactory() {
	   }

	  static public Category makeNewLoggerInstance(String name){
	       return new Category(name);
	  }
}
