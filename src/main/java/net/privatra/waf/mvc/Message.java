/*
 * Holds one message as a key, a description and an optional array of arguments, with the same
 * constructors, getters and string form as Error but implementing IMessage.
 */
package net.privatra.waf.mvc;

import net.privatra.util.IMessage;

public class Message implements IMessage
{
    // 消息键
    protected String key = null;

    // 消息说明
    protected String desc = null;

    // 参数
    protected Object[] values = null;

    /**
     * Values stays null here, not an empty array, so getValues can return null.
     */
    public Message(String key, String desc)
    {
        this.key = key;
        this.desc = desc;
        this.values = null;
    }

    public Message(String key, String desc, Object value0)
    {
        this.key = key;
        this.desc = desc;
        this.values = new Object[] { value0 };
    }

    public Message(String key, String desc, Object value0, Object value1)
    {
        this.key = key;
        this.desc = desc;
        this.values = new Object[] { value0, value1 };
    }

    public Message(String key, String desc, Object value0, Object value1,
            Object value2)
    {
        this.key = key;
        this.desc = desc;
        this.values = new Object[] { value0, value1, value2 };
    }

    public Message(String key, String desc, Object value0, Object value1,
            Object value2, Object value3)
    {
        this.key = key;
        this.desc = desc;
        this.values = new Object[] { value0, value1, value2, value3 };
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getValues; null is accepted.
     */
    public Message(String key, String desc, Object[] values)
    {
        this.key = key;
        this.desc = desc;
        this.values = values;
    }

    public String getKey()
    {
        return key;
    }

    public String getDesc()
    {
        return desc;
    }

    public Object[] getValues()
    {
        return values;
    }

    /**
     * 消息的字符串描述
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("key=" + key);

        sb.append(",desc=" + desc);

        // Example: key "k", desc "d" and values {"x"} give "key=k,desc=d,value[0]=x"; without
        // values only the key and desc parts appear.
        if (values != null)
            for (int i = 0; i < values.length; i++)
            {
                sb.append(",value[" + i + "]=" + values[i]);
            }

        return sb.toString();
    }
}
