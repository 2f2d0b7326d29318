/*
 * Collects errors grouped by key, each key owning an ErrorItem that holds a list of errors and a
 * sequence number taken from a counter the first time the key is seen. Adding appends to that
 * key's list, and getErrors sorts the items by sequence number, so the flat result is grouped by
 * key in order of first use, with each group in the order its errors were added. The counter is
 * not reset by clear, so keys added afterwards keep getting rising numbers, which leaves their
 * relative order intact.
 */
package net.privatra.waf.mvc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.privatra.util.IError;
import net.privatra.util.IErrorHandler;

public class ErrorHandlerSupport implements IErrorHandler
{
    /** key-value 组合 */
    private Map map = new HashMap();

    /** 从初始值开始编号，每增加一个key自增1 */
    private int iCount = 0;
    public ErrorHandlerSupport()
    {

    }
    
    /**
     * 初始生成一个对象
     * 
     * @param errorHandler
     */
    public ErrorHandlerSupport(IErrorHandler errorHandler)
    {
        // Starts as a copy of another handler's errors, filed under the same keys through
        // addError.
        addError(errorHandler);
    }
    /**
     * 加入所有错误
     */
    public void addError(IErrorHandler errorHandler)
    {
        // Copying goes key by key in the order of the source's keys() iterator, so new keys get
        // their sequence numbers in that order rather than in the source's own order; within a key
        // the source's error order is kept.
        Iterator props = errorHandler.keys();
        while (props.hasNext())
        {
            String property = (String) props.next();
            Iterator msgs = errorHandler.get(property);
            while (msgs.hasNext())
            {
                IError msg = (IError) msgs.next();
                addError(property, msg);
            }
        }
    }
    
    public void addError(String key, IError error)
    {
        // A key seen for the first time gets a new list and the next sequence number; a known key
        // keeps its number, so adding to it later does not move it in getErrors.
        ErrorItem item = (ErrorItem) map.get(key);
        List list = null;
        if (item == null)
        {
            list = new ArrayList();
            item = new ErrorItem(list, iCount++);

            map.put(key, item);
        }
        else
        {
            list = item.getList();
        }

        // Duplicates are kept: adding the same error twice lists it twice.
        list.add(error);
    }

    public void clear()
    {
        map.clear();
    }

    public Iterator get(String key)
    {
        ErrorItem item = (ErrorItem) map.get(key);
        if (item == null)
        {
            // Unknown keys yield an empty iterator, never null.
            return Collections.EMPTY_LIST.iterator();
        }
        else
        {
            return item.getList().iterator();
        }
    }

    public Iterator getErrors()
    {
        if (map.size() == 0)
        {
            return Collections.EMPTY_LIST.iterator();
        }
        else
        {
            ArrayList results = new ArrayList();
            // get the list of ErrorItems and sort them
            ArrayList actionItems = new ArrayList();
            Iterator i = map.values().iterator();
            while (i.hasNext())
            {
                actionItems.add(i.next());
            }
            // Sorting by sequence number restores the order in which keys first appeared, which
            // the HashMap does not keep. Example: keys added as b, a, c get numbers 0, 1, 2 and
            // come out as b, a, c whatever the hash order.
            Collections.sort(actionItems, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    return ((ErrorItem) o1).getOrder()
                        - ((ErrorItem) o2).getOrder();
                }
            });
            // iterate over the contents of the sorted collection, adding
            // the errors of each item to the list that gets returned
            Iterator i1 = actionItems.iterator();
            while (i1.hasNext())
            {
                ErrorItem ami = (ErrorItem) i1.next();
                Iterator errors = ami.getList().iterator();
                while (errors.hasNext())
                {
                    results.add(errors.next());
                }
            }
            // The returned iterator walks a newly built list, so adding errors afterwards does not
            // disturb an iteration already under way.
            return results.iterator();
        }
    }

    /**
     * A key exists only once an error has been added under it, so any key means at least one
     * error.
     */
    public boolean hasError()
    {
        return !map.isEmpty();
    }

    public Iterator keys()
    {
        // Key order here is the HashMap's, not the order of first use.
        return (map.keySet().iterator());
    }

    public int size()
    {
        // Sums the list sizes over all keys; size(key) gives one key's count and 0 for an unknown
        // key.
        int total = 0;
        for (Iterator i = map.values().iterator(); i.hasNext();)
        {
            ErrorItem ami = (ErrorItem) i.next();
            total += ami.getList().size();
        }
        return total;
    }

    public int size(String key)
    {
        ErrorItem ami = (ErrorItem) map.get(key);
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
