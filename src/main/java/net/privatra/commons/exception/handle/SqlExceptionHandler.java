/*
 * Turns a SQLException and its chain into linked ErrorMessage objects, looking up texts in
 * SqlErrorManager by the vendor error code. handleSqlException builds one message per exception
 * and appends the SQLState. For a BatchUpdateException it also lists the update counts. It then
 * recurses on getNextException, so the message chain mirrors the exception chain.
 */
package net.privatra.commons.exception.handle;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 专门处理SQL异常的类。
 * 根据SQL错误代码装配错误信息，并对批处理的执行结果和嵌套的SQL异常进行说明
 * 
 */
public class SqlExceptionHandler extends AbstractExceptionHandler {
    private static Log log = LogFactory.getLog(SqlExceptionHandler.class);

    private static SqlExceptionHandler handler = new SqlExceptionHandler();

    private SqlExceptionHandler() {
        setLogger(log);
    }

    /**
     * 处理SQL异常信息
     * 
     * @param sqlexception
     *            in java.sql.SQLException
     * @return ErrorMessage
     */
    public ErrorMessage handleSqlException(SQLException sqlexception) {
        if (sqlexception == null)
            return null;

        // 准备异常对象ErrorMessage和错误代码
        int errorCode = sqlexception.getErrorCode();
        String sqlstate = sqlexception.getSQLState();
        // The int code becomes the lookup key; for example, code 100 reads the keys "100.errdesc",
        // "100.errcause" and "100.erraction".
        ErrorMessage errmsg = SqlErrorManager.getInstance().createErrorMessage(String.valueOf(errorCode));
        // The state is always appended, so a driver that reports no SQLState yields a description
        // ending in ":null".
        errmsg.setErrorDesc(errmsg.getErrorDesc() + ":" + sqlstate);

        if (sqlexception instanceof BatchUpdateException) {
            BatchUpdateException bat = (BatchUpdateException) sqlexception;
            int[] cnt = bat.getUpdateCounts();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < cnt.length; i++) {
                // Each entry is one batch command in order, reported 1-based. The two Statement
                // constants mark failure and an unknown row count, and any other value is a row
                // count. For example, {2, EXECUTE_FAILED} reports two records updated for command
                // 1, then a failure for command 2.
                if (cnt[i] == Statement.EXECUTE_FAILED) {
                    sb.append("\n第").append(i + 1).append("次批处理执行失败！");
                } else if (cnt[i] == Statement.SUCCESS_NO_INFO) {
                    sb.append("\n第").append(i + 1).append("次批处理执行成功！但是不能确定影响了多少条记录");
                } else {
                    sb.append("\n第");
                    sb.append(i + 1);
                    sb.append("次执行批处理更新了[");
                    sb.append(cnt[i]);
                    sb.append("]条记录");
                }
            }
            errmsg.setErrorDesc(errmsg.getErrorDesc() + sb.toString());
        }
        // 如果存在嵌套的异常对象，递归处理后续的异常链
        if ((sqlexception = sqlexception.getNextException()) != null) {
            errmsg.setNextMessage(handleSqlException(sqlexception));
        }
        return errmsg;
    }

    /**
     * 采用单态保证一个处理器
     * 
     * @return SqlExceptionHandler
     */
    public static SqlExceptionHandler getInstance() {
        return handler;
    }

}
