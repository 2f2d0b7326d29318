/*
 * Holds one error as a key, a description and an optional array of arguments, set by whichever
 * constructor matches the argument count and read back through getters or a flattened string.
 */
package net.privatra.waf.mvc;

import net.privatra.util.IError;

public class Error implements IError
{
    // 错误键
    protected String key = null;

    // 错误说明
    protected String desc = null;

    // 参数
    protected Object[] values = null;

    /**
     * With no arguments, values stays null rather than becoming an empty array, so callers of
     * getValues must handle null.
     */
    public Error(String key, String desc)
    {
        this.key = key;
        this.desc = desc;
        this.values = null;
    }

    public Error(String key, String desc, Object value0)
    {
        this.key = key;
        this.desc = desc;
        this.values = new Object[] { value0 };
    }

    public Error(String key, String desc, Object value0, Object value1)
    {
        this.key = key;
        this.desc = desc;
        this.values = new Object[] { value0, value1 };
    }

    public Error(String key, String desc, Object value0, Object value1,
            Object value2)
    {
        this.key = key;
        this.desc = desc;
        this.values = new Object[] { value0, value1, value2 };
    }

    public Error(String key, String desc, Object value0, Object value1,
            Object value2, Object value3)
    {
        this.key = key;
        this.desc = desc;
        this.values = new Object[] { value0, value1, value2, value3 };
    }

    /**
     * Keeps the caller's array reference itself, so later changes to that array show through
     * getValues; a null array is accepted too.
     */
    public Error(String key, String desc, Object[] values)
    {
        this.key = key;
        this.desc = desc;
        this.values = values;
    }

    public String getKey()
    {
        return key;
    }

    public Object[] getValues()
    {
        return values;
    }

    public String getDesc()
    {
        return desc;
    }

    /**
     * 错误的字符串描述
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("key=" + key);

        sb.append(",desc=" + desc);

        // Example: key "k", desc "d" and values {5, null} give
        // "key=k,desc=d,value[0]=5,value[1]=null"; with null values only the key and desc parts
        // appear.
        if (values != null)
            for (int i = 0; i < values.length; i++)
            {
                sb.append(",value[" + i + "]=" + values[i]);
            }

        return sb.toString();
    }
}
