/*
 * Holds IError objects grouped under string keys, with per-key and total counts, iteration by key
 * and merging of another handler.
 */
package net.privatra.util;

import java.util.Iterator;

public interface IErrorHandler
{
    void addError(IErrorHandler errorHandler);

    void addError(String key, IError error);

    void clear();

    Iterator get(String key);

    Iterator getErrors();

    boolean hasError();

    Iterator keys();

    int size();

    int size(String key);
}
