/*
 * Collects messages grouped by key, the same way ErrorHandlerSupport groups errors: each key owns
 * a MessageItem with a list and a sequence number taken from a counter the first time the key
 * appears. getMessages flattens the lists in that key order, so messages come out grouped by key
 * in order of first use, each group in the order it was added. The counter survives clear, so keys
 * added afterwards keep getting rising numbers, which leaves their relative order intact.
 */
package net.privatra.waf.mvc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.privatra.util.IMessage;
import net.privatra.util.IMessageHandler;

public class MessageHandlerSupport implements IMessageHandler
{

    /** key-value 组合 */
    private Map map = new HashMap();

    /** 从初始值开始编号，每增加一个key自增1 */
    private int iCount = 0;

    public MessageHandlerSupport()
    {

    }
    
    /**
     * Starts as a copy of another handler's messages, filed under the same keys.
     */
    public MessageHandlerSupport(IMessageHandler messageHandler)
    {
        addMessage(messageHandler);
    }
    
    /**
     * 加入所有消息，这个方法只是将messageHandler的消息加入进来，但原messageHandler中的消息并没有进行删除操<br>
     * 作，如果要加入所有消息同时删除原messageHandler中的消息,则必须调用clear方法。
     */
    public void addMessage(IMessageHandler messageHandler)
    {
        // New keys get sequence numbers in the order the source's keys() iterator yields them, so
        // the copy's key order follows that iterator rather than the source's own sequence
        // numbers.
        Iterator props = messageHandler.keys();
        while (props.hasNext())
        {
            String property = (String) props.next();
            Iterator msgs = messageHandler.get(property);
            while (msgs.hasNext())
            {
                IMessage msg = (IMessage) msgs.next();
                addMessage(property, msg);
            }
        }
    }


    public void addMessage(String key, IMessage message)
    {
        // The first message under a key fixes that key's position in getMessages; later messages
        // under it are appended to the same list.
        MessageItem item = (MessageItem) map.get(key);
        List list = null;
        if (item == null)
        {
            list = new ArrayList();
            item = new MessageItem(list, iCount++);

            map.put(key, item);
        }
        else
        {
            list = item.getList();
        }

        // Duplicate messages are kept as separate entries.
        list.add(message);
    }
    
    /**
     * Wraps plain text in a Message whose key is the same key it is filed under and which has no
     * values.
     */
    public void addMessage(String key, String message)
    {
        addMessage(key,new Message(key,message));
    }

    public void clear()
    {
        map.clear();
    }

    public Iterator get(String key)
    {
        MessageItem item = (MessageItem) map.get(key);
        if (item == null)
        {
            // Unknown keys give an empty iterator rather than null.
            return Collections.EMPTY_LIST.iterator();
        }
        else
        {
            return item.getList().iterator();
        }
    }

    public Iterator getMessages()
    {
        if (map.size() == 0)
        {
            return Collections.EMPTY_LIST.iterator();
        }
        else
        {
            ArrayList results = new ArrayList();
            // get the list of MessageItems and sort them
            ArrayList actionItems = new ArrayList();
            Iterator i = map.values().iterator();
            while (i.hasNext())
            {
                actionItems.add(i.next());
            }
            // Example: messages added under keys x, y, x give x the number 0 and y the number 1,
            // so they come out as x's two messages and then y's one, whatever order the HashMap
            // returns.
            Collections.sort(actionItems, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    return ((MessageItem) o1).getOrder()
                        - ((MessageItem) o2).getOrder();
                }
            });
            // iterate over the contents of the sorted collection, adding
            // the messages of each item to the list that gets returned
            Iterator i1 = actionItems.iterator();
            while (i1.hasNext())
            {
                MessageItem ami = (MessageItem) i1.next();
                Iterator messages = ami.getList().iterator();
                while (messages.hasNext())
                {
                    results.add(messages.next());
                }
            }
            // The caller iterates a separate list, so adding messages afterwards does not disturb
            // the iteration.
            return results.iterator();
        }
    }

    public boolean hasMessage()
    {
        // Keys are created only by adding a message, so a present key means at least one message.
        return !map.isEmpty();
    }

    public Iterator keys()
    {
        // Key order here is the HashMap's, not the order of first use.
        return (map.keySet().iterator());
    }

    public int size()
    {
        // Sums the list sizes over all keys; size(key) returns 0 for an unknown key.
        int total = 0;
        for (Iterator i = map.values().iterator(); i.hasNext();)
        {
            MessageItem ami = (MessageItem) i.next();
            total += ami.getList().size();
        }
        return total;
    }

    public int size(String key)
    {
        MessageItem ami = (MessageItem) map.get(key);
        if (ami == null)
        {
            return 0;
        }
        else
        {
            return ami.getList().size();
        }
    }

}
