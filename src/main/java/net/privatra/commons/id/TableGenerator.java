/*
 * Draws ids from a single counter value kept in a database table, with one transaction per call.
 * configure, run from afterPropertiesSet, builds a select of the column and a conditional update
 * "set column = ? where column = ?". generate is synchronized on the instance. It reads the
 * current value and writes value+1 only where the column still holds the value just read. If no
 * row changed, it reads and tries again. It then commits and returns the value it read as an
 * Integer.
 */
package net.privatra.commons.id;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.privatra.commons.id.ecception.IdException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 循环产生ID
 * 可以通过TableConfigure设定表名，成员名称，模式名称
 * <br>
 */
public class TableGenerator implements IdentifierGenerator, InitializingBean {
    private static final Log log = LogFactory.getLog(TableGenerator.class);
    private DataSource dataSource;
    private ITableConfigure tableConfigure;
    //    个性信息
    private String tableName;
    private String columnName;
    /**
     * This is a plain select of the column. Only the first row returned is used.
     */
    private String query;
    /**
     * This update only changes a row whose column still equals the value read, which makes it a
     * compare-and-set.
     */
    private String update;
    public TableGenerator() {
    }

    public synchronized Serializable generate() throws IdException {
        return getNextSerializable();
    }

    private Serializable getNextSerializable() throws IdException {
        Connection conn = null;
        try {
            conn = this.getDataSource().getConnection();
            // Autocommit is off, so the read and the update belong to one transaction that is
            // committed below.
            conn.setAutoCommit(false);
            int result;
            int rows;
            do {
                // get the hi value:
                PreparedStatement qps = conn.prepareStatement(query);
                try {
                    ResultSet rs =qps.executeQuery();
                    // An empty table throws IdException. The table must be seeded with a starting
                    // row beforehand.
                    if (!rs.next()) {
                        String err = "could not read a hi value - you need to populate the table: " + tableName;
                        log.error(err);
                        throw new IdException(err);
                    }
                    result = rs.getInt(1);
                    rs.close();
                }
                catch (SQLException sqle) {
                    log.error("could not read a hi value", sqle);
                    throw sqle;
                }
                finally {
                    qps.close();
                }

                PreparedStatement ups = conn.prepareStatement(update);
                try {
                    // Example: a read value of 7 binds "set = 8 where = 7". The call returns 7 and
                    // leaves 8 in the table.
                    ups.setInt(1, result+1);
                    ups.setInt(2, result);
                    rows = ups.executeUpdate();
                } catch (SQLException sqle) {
                    log.error("could not update hi value in: " + tableName, sqle);
                    throw sqle;
                }
                finally {			
                    ups.close();
                }
            } while (rows==0);
            conn.commit();
            conn.close();           
            // The value read before the increment is returned, boxed as an Integer.
            return new Integer(result);
        } catch (SQLException e) {
            // SQL failures from the read, the update or the commit are wrapped in IdException.
            throw new IdException(e);
        } finally {
            // The connection is closed again here on every path. A failure to close is only logged
            // at debug level.
            if (null != conn) {
                try {
                    conn.close();
                } catch (SQLException e1) {
                    log.debug("SQLException="+e1);
                }
            }
            
        }

    }

    /**
     * 根据配置信息设置属性值
     */
    public void configure() throws IdException {
        tableName=getTableConfigure().getTable();
        columnName=getTableConfigure().getColumn();
        String schemaName=getTableConfigure().getSchema();

        // A schema is prefixed only if it is non-blank and the table name has no dot yet. Example:
        // schema "S" with table "T" gives "S.T", while "X.T" is left unchanged.
        if ( schemaName!=null && !schemaName.trim().equals("")&&tableName.indexOf('.')<0 ) {
            tableName = schemaName + '.' + tableName;
        }

        query = "select " + columnName + " from " + tableName;

        update = "update " + tableName + 
                " set " + columnName + " = ? where " + columnName + " = ?";
        log.debug("update Sql= "+ update);
        log.debug("query Sql= "+ query);
    }

    public DataSource getDataSource() {
        return dataSource;
    }
    public ITableConfigure getTableConfigure() {
        return tableConfigure;
    }
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
    public void setTableConfigure(ITableConfigure tableConfigure) {
        this.tableConfigure = tableConfigure;
    }
    /**
     * Spring calls this after setting the properties, so the SQL strings exist before the first
     * generate call.
     */
    public void afterPropertiesSet() throws Exception {
        this.configure();		
    }
}
