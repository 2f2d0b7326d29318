/*
 * Groups messages under string keys, accepting IMessage objects or plain strings, with per-key and
 * total counts, iteration by key and merging of another handler.
 */
package net.privatra.util;

import java.util.Iterator;

public interface IMessageHandler
{
    void addMessage(IMessageHandler messageHandler);

    void addMessage(String key, IMessage message);

    void addMessage(String key, String message);

    void clear();

    Iterator get(String key);

    Iterator getMessages();

    boolean hasMessage();

    Iterator keys();

    int size();

    int size(String key);
}
