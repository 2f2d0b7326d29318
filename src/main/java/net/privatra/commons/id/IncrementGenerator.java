/*
 * Hands out increasing numeric ids, seeded once from the largest value already stored in a table
 * column. Once Spring has set the properties, afterPropertiesSet runs configure, which builds
 * "select max(column) from [schema.]table" and picks the boxed return type (Long by default). The
 * first generate call runs that query through getNext, stores max+1 (or 1) in next and clears sql.
 * Later calls only advance next in memory, under the instance lock. The database is not read
 * again.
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

public class IncrementGenerator implements IdentifierGenerator, InitializingBean {
    private static final Log log = LogFactory.getLog(IncrementGenerator.class);
    private DataSource dataSource;
	private ITableConfigure tableConfigure;
//    个性信息
    private String sql=null;
    private String classType=null;
    private Class returnClass;
    
    /**
     * Holds the next id to return. It is seeded from the database once and then advanced only in
     * memory.
     */
    private long next;
    
    public IncrementGenerator() {
    }
    public String getClassType() {
		return classType;
	}
	public void setClassType(String classType) {
		this.classType = classType;
	}
	public synchronized Serializable generate() throws IdException {
        // sql is non-null only until getNext succeeds, because getNext sets it to null. If the
        // query throws, sql is kept and the next call tries again.
        if (sql!=null) {
        	getNext();
        }
        // The post-increment returns the current value and then advances it. Example: a stored max
        // of 41 gives 42 now and 43 on the next call.
        return IdentifierGeneratorFactory.createNumber(next++,returnClass);
    }

    /**
     * 根据配置信息设置属性值
     */
	private void configure() throws IdException {		
		String table=getTableConfigure().getTable();
		String column=getTableConfigure().getColumn();
		// Table and column are required. Schema is optional and is prefixed with a dot only when
		// it is non-null.
		if (table==null||column==null) {
			log.debug("IncrementGenerator table is null or column is null");
			 throw new IdException("IncrementGenerator table is null or column is null");
		}
		String schema=getTableConfigure().getSchema();
		StringBuffer sb=new StringBuffer();
		sb.append("select max(").append(column).append(") from ");
		String fullTable=schema==null?table:schema+'.'+table;
		sb.append(fullTable);
		sql=sb.toString();
		log.debug("IncrementGenerator sql="+sql);
		// A null classType defaults to Long. An unknown name makes the factory throw IdException,
		// which fails afterPropertiesSet.
		if (classType==null) {
			this.returnClass=IdentifierGeneratorFactory.getNumberClass("Long");
		} else {
			this.returnClass=IdentifierGeneratorFactory.getNumberClass(this.classType);
		}
	}
	
	private long getNext() throws IdException {
		log.debug("fetching initial value: "+ sql);
		Connection conn=null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			conn=this.getDataSource().getConnection();
			st = conn.prepareStatement(sql);
			rs = st.executeQuery();
			if ( rs.next() ) {
				next = rs.getLong(1) + 1;
				// MAX over an empty table returns SQL NULL; getLong reads that as 0, and wasNull
				// catches it so that next becomes 1, not 0+1 by chance.
				if ( rs.wasNull() ) next=1;
			}
			else {
				next=1;
			}
			// Clearing sql marks the seeding as done, so generate skips getNext from then on.
			sql=null;
			log.debug("first free id: "+next );
            conn.close();
			return next;
		}
        catch (SQLException sqle) {		
			throw new IdException(sqle);
		} finally {
			// The finally block closes the result set, statement and connection, ignoring any
			// SQLException they throw.
			if (rs != null) try { rs.close(); } catch (SQLException e) {}
			if (st != null) try { st.close(); } catch (SQLException e) {}
			if (conn != null) try { conn.close(); } catch (SQLException e) {}
		}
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
	public void afterPropertiesSet() throws Exception {
		this.configure();		
	}
}
