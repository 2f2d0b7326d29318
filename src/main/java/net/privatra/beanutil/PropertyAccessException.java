/*
 * Unchecked exception that adds nothing to RuntimeException.
 */
package net.privatra.beanutil;

public class PropertyAccessException  extends RuntimeException {

}
