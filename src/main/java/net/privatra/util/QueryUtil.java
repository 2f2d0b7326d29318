/*
 * Builds the ORDER BY fragment that mapped SQL inserts verbatim as $orderBy$, from the sortName
 * and sortType entries of a condition map.
 */
package net.privatra.util;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通用查询类 需要在SQL中使用sqlWhere和ORDER BY，则其SQL语句格式如下：
 * <pre>
 * select count(*) from table 
 * &lt;isNotEmpty prepend=&quot;WHERE&quot; property=&quot;sqlWhere&quot;&gt;
 * $sqlWhere$
 * &lt;/isNotEmpty&gt;
 * $orderBy$
 * </pre>
 */
public class QueryUtil {

    // 排序字段只允许字母、数字、下划线、点、逗号和空白
    private static final Pattern SORT_NAME_PATTERN = Pattern.compile("[\\w.,\\s]+");

    public QueryUtil() {
    }

    /**
     * 设置排序信息 Map中sortName表示排序字段，sortType 表示排序类型，asc表示正序，desc表示反序
     *
     * @param condtion
     *                查询条件
     * @return 排序条件SQL
     */
    public static String getOrderBy(Map condtion) {
        StringBuffer orderBy = new StringBuffer(4);
        String sortName = (String) condtion.get("sortName");
        String sortType = (String) condtion.get("sortType");

        // Both keys must be present; otherwise the result is an empty string.
        if (sortType != null && sortName != null) {
            // A name containing ';' or quotes fails the pattern and adds nothing.
            if (!sortName.equals("") && SORT_NAME_PATTERN.matcher(sortName).matches()) {
                orderBy.append(" ORDER BY ").append(sortName + " ");
            }
            // A direction is added only after a column was. For example, sortName "id" with
            // sortType "DESC" gives " ORDER BY id DESC". The direction is checked after trimming
            // but appended as given.
            if (orderBy.length() > 0 && !sortType.equals("")
                    && ("asc".equalsIgnoreCase(sortType.trim()) || "desc".equalsIgnoreCase(sortType.trim()))) {
                orderBy.append(sortType);
            }

        }
        return orderBy.toString();
    }
}
