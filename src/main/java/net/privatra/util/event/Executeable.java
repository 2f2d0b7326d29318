/*
 * Empty interface with no methods.
 */
package net.privatra.util.event;

public interface Executeable
{
}
