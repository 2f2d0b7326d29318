/*
 * A read-only view of one error: a key, a description and an array of values.
 */
package net.privatra.util;

public interface IError
{
    String getKey();

    String getDesc();

    Object[] getValues();
}
