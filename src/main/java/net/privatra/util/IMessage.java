/*
 * A read-only view of one message: a key, a description and an array of values.
 */
package net.privatra.util;

public interface IMessage
{
    String getKey();

    String getDesc();

    Object[] getValues();
}
