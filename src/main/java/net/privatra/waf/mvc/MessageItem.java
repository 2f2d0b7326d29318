package net.privatra.waf.mvc;

import java.util.List;

/**
 * The messages held under one key, with the order in which the key was first added.
 */
public class MessageItem
{
    private List list;

    private int order;

    public MessageItem(List list, int order)
    {
        // Keeps the list as given, not a copy, so later additions to it show here.
        this.list = list;
        this.order = order;
    }

    public List getList()
    {
        return list;
    }

    public int getOrder()
    {
        return order;
    }
}
