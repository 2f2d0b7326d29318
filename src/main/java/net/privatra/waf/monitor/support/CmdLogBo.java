/*
 * Writes a list of command log records to the CMDLOG table in one JDBC batch and one transaction.
 * The connection comes from the data source bean whose name the monitor hierarchy supplies. insert
 * binds the six fields of each bean in column order, runs the batch and commits. On an
 * SQLException it logs a warning and drops the records, and the finally block closes the statement
 * and the connection whether or not the insert worked.
 */
package net.privatra.waf.monitor.support;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.monitor.MonitorManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CmdLogBo {
	
	private static Log log = LogFactory.getLog(CmdLogBo.class);
    private static final String insertSql="INSERT INTO CMDLOG(ID,BEANID,METHOD,STARTTIME,ENDTIME,NOTE)values(?,?,?,?,?,?)";
    public void insert(List dataBeans){
    	Connection conn = null;
        PreparedStatement pstmt = null;
        
        try {
            conn = getConnection();
            // With auto-commit off, no row is committed until the commit that follows the batch.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(insertSql);
            for (int i=0;i<dataBeans.size();i++) {
            	// Each element must be a CmdLogDataBean; any other element makes the cast throw
            	// ClassCastException, which the SQLException handler does not catch.
            	CmdLogDataBean bean = (CmdLogDataBean) dataBeans.get(i);
                pstmt.setString(1, bean.getId());
                pstmt.setString(2, bean.getBeanId());
                pstmt.setString(3, bean.getMethod());
                pstmt.setLong(4, bean.getStartTime());
                pstmt.setLong(5, bean.getEndTime());
                pstmt.setString(6, bean.getNote());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            conn.commit();
        } catch (SQLException se) {
            // The whole list is lost and nothing retries it; for a list of 20 beans the warning
            // reports 20 lost records.
            log.warn("有"+dataBeans.size() +"条监控记录丢失"+se);
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        }
    }
    
    /**
     * Any failure, including a bean lookup failure or a null hierarchy, is wrapped in
     * BaseRuntimeException, so insert's SQLException handler does not catch it.
     */
    private Connection getConnection() {
        try {
            DataSource dataSource = (DataSource) ComponentFactory.getBean(MonitorManager.getHierarchy().getDataSource()); 
            Connection conn = dataSource.getConnection();
            return conn;
        } catch (Exception e) {
        	throw new BaseRuntimeException("获取监控数据源连接错误"+e);
        }
    }
}
