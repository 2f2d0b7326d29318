/*
 * Runs a configured SQL query and returns its rows as maps from column name to value. Each
 * placeholder is bound to a value found by name in the current request. Spring calls
 * afterPropertiesSet after the setters; it requires sql and ds. Then init builds the query, splits
 * each "name,TypeName" entry of parameters into a name and a java.sql.Types constant, declares one
 * parameter per entry in that order, and compiles the query. setParameters already parses the
 * entries, so a bad entry fails when it is set; init parses them again and replaces both arrays.
 */
package net.privatra.waf.data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.object.MappingSqlQuery;
import net.privatra.waf.mvc.ServletCommandContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 用sql来实现collection接口<br>
 * 可以从request,session和context中获得变量<br>
 * parameters参数的格式为parameterName,java.sql.Types中的类型名<br>
 * 根据此配置去request,session和context中取对应的值<br>
 */
public class SqlCollectionRequestAware implements ICollection,InitializingBean
{
    private static Log log = LogFactory.getLog(SqlCollectionRequestAware.class);
    protected static class QueryObject extends MappingSqlQuery
    {
        protected QueryObject(DataSource ds,String sql)
        {
            super(ds,sql);
        }
        
        /**
         * Each row becomes a new HashMap keyed by the metadata column name; if two columns share a
         * name, put keeps only the later one's value.
         */
        protected Object mapRow(ResultSet rs, int rowNum) throws SQLException
		{
			Map map = new HashMap();
			ResultSetMetaData metadata = rs.getMetaData();
			int n = metadata.getColumnCount();
			// JDBC column indexes start at 1, so i runs from 1 to n inclusive.
			for(int i = 1; i <= n; i++){
				String name = metadata.getColumnName(i);
				Object value = rs.getObject(i);
				map.put(name, value);
			}
			return map;
		}
    }
    
    private QueryObject queryer = null;
    private String sql = null;
    private DataSource dataSource = null;
    private String[] parameters = null;
    /**
     * paramNames and varTypes are parallel arrays: index i of both comes from parameters[i], the
     * name for lookup and the type for declaration.
     */
    private String[] paramNames = null;
    private int[] varTypes = null;
    
    public SqlCollectionRequestAware()
    {      
    }

	public Collection getCollection() 
	{
        Object[] value = null;
        // Without parameters, value stays null and the query runs with no bound values; otherwise
        // value has one slot per name, in declaration order.
        if (this.getParamNames() != null)
        {
        	value = new Object[this.getParamNames().length];
			final HttpServletRequest request = ServletCommandContext.getRequest();
			// getSession(true) creates a session if the request has none, so binding values can
			// start a session.
			final HttpSession session = request.getSession(true);
            ServletContext context = ServletCommandContext.getServletContext();
			for (int i=0; i<this.getParamNames().length; ++i)
			{
                final String name = this.getParamNames()[i];
                // Sources are tried until one gives a non-null value: request parameter (a
                // String), request attribute, session, then servlet context. With parameter id=5
                // and session attribute id=7, "5" is bound; if all four miss, null is bound.
                Object paramValue = request.getParameter(name);
                if (paramValue == null)
                    paramValue = request.getAttribute(name);
                
                if (paramValue == null)
                    paramValue = session.getAttribute(name);
                
                if (paramValue == null)
                    paramValue = context.getAttribute(name);
                
                value[i] = paramValue;
                
                log.debug("get parameters-value for SqlCollection:name["
                        +name+"]value["+paramValue+"]");
			}
        }
		// queryer is created in init, so afterPropertiesSet must have run before this call.
		return queryer.execute(value);
	}
    public String getSql() {
        return sql;
    }
    public void setSql(String sql) {
        this.sql = sql;
    }
    public DataSource getDs() {
        return dataSource;
    }
    public void setDs(DataSource ds) {
        this.dataSource = ds;
    }
    public void afterPropertiesSet() throws Exception {
        if (this.getSql() == null)
            throw new RuntimeException("没有配置sql");
        if (this.getDs() == null)
            throw new RuntimeException("没有配置ds");

        // initialize

        this.init();
    }
    /**
     * 初始化参数
     */
    private void init() {
        this.queryer = new QueryObject(this.getDs(), this.getSql());
        if (this.getParameters() != null)
        {
            this.paramNames = new String[this.getParameters().length];
            this.varTypes = new int[this.getParameters().length];
            int i;
            for (i = 0; i < this.getParameters().length; i++) 
            {
                // Only the first comma splits the entry: "id,INTEGER" gives the name id and the
                // Types field INTEGER. The type part must equal a field name of java.sql.Types
                // exactly, so "id, INTEGER" fails on its leading space.
                int j = this.getParameters()[i].indexOf(",");
                if (j < 0)
                	throw new RuntimeException("参数配置格式不正确,必须以逗号分割");
                this.paramNames[i] = this.getParameters()[i].substring(0, j);
                try 
                {
                    // The field is static, so the object passed to getInt is ignored and the
                    // constant's value is read.
                    this.varTypes[i] = Types.class.getField(this.getParameters()[i].substring(j + 1))
                            .getInt(Types.class);
                }
                catch (Throwable se) 
                {
                    throw new RuntimeException("取对应的参数类型出错:"+this.getParameters()[i]);
                }

            }
            
            // Types are declared in entry order, matching the order of the values getCollection
            // builds from paramNames.
            for (int j =0; j<this.varTypes.length; ++j)
                queryer.declareParameter(new SqlParameter(this.varTypes[j]));
        }
        queryer.compile();
    }
    public String[] getParameters() {
        return parameters;
    }
    public void setParameters(String[] parameters) 
            throws IllegalAccessException, NoSuchFieldException
    {
        this.parameters = parameters;
        // A null array returns early and leaves paramNames and varTypes as they were.
        if (this.parameters == null)
        	return;
        
        this.paramNames = new String[this.parameters.length];
        this.varTypes = new int[this.parameters.length];
        int i = 0;
        for (i = 0; i < this.parameters.length; i++) 
        {
            int j = this.parameters[i].indexOf(",");
            if (j < 0)
            	throw new RuntimeException("传入的参数类型不正确,必须以逗号分割");
            
            this.paramNames[i] = this.parameters[i].substring(0, j);
            try 
            {
                this.varTypes[i] = Types.class.getField(this.parameters[i].substring(j + 1))
                        .getInt(Types.class);
            } 
            catch (IllegalArgumentException iae) 
            {
                // Each reflection failure is logged with its entry and rethrown unchanged; the
                // checked ones appear in the method's throws clause.
                log.error(this.parameters[i] + " IllegalArgumentException!");
                throw iae;                
            } 
            catch (SecurityException se) 
            {
                log.error(this.parameters[i] + " SecurityException!");
                throw se;
            } 
            catch (IllegalAccessException iae) 
            {
                log.error(this.parameters[i] + " IllegalAccessException!");
                throw iae;
            } 
            catch (NoSuchFieldException nsfe) 
            {
                log.error(this.parameters[i] + " NoSuchFieldException!");
                throw nsfe;
            }

        }

    }
    /**
     * @return Returns the ParamNames.
     */
    public String[] getParamNames() {
        return paramNames;
    }
    /**
     * @return Returns the queryer.
     */
    private QueryObject getQueryer() {
        return queryer;
    }
    /**
     * @return Returns the varTypes.
     */
    public int[] getVarTypes() {
        return varTypes;
    }
    
}
