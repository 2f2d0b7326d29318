/*
 * Abstract JUnit 3 base for database tests. setUp reads testprops.properties from the classpath,
 * configures log4j from its log4jPath entry, loads the Spring context from its configDir entry
 * through ComponentFactory and caches that context. tearDown destroys it, so each test loads the
 * configuration afresh. Subclasses supply the DataSource through getDs, and the table and SQL
 * helpers pass it with their arguments to SqlExecutor.
 */
package net.privatra.waf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import junit.framework.TestCase;

import net.privatra.util.SqlExecutor;
import net.privatra.web.taglib.util.ClassLoaderUtils;

import org.apache.log4j.PropertyConfigurator;
import org.springframework.context.ApplicationContext;

/**
 * 类DbTestCase.java的实现描述：数据库TestCase基类
 *
 */
public abstract class DbTestCase extends TestCase {

	private ApplicationContext context = null;

	public DbTestCase(String arg0) {
		super(arg0);
	}

	protected void setUp() throws Exception {
		super.setUp();
		Properties properties = loadProperties("testprops.properties");
		// log4jPath is given to log4j as the name of a properties file to configure from.
		PropertyConfigurator.configure(properties.getProperty("log4jPath"));
		// If ComponentFactory were still initialised this would return early and reuse the old
		// context, which is why tearDown calls destroy.
		ComponentFactory.initApplicationContextInDir(properties.getProperty("configDir"));
		context = ComponentFactory.getApplicationContext();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		// Resets ComponentFactory so the next test's setUp runs the directory initialisation
		// again.
		ComponentFactory.destroy();
	}

	public Object getBean(String id) {
		// Looks only in the cached context, not in ComponentFactory's sub-configuration chain.
		return context.getBean(id);
	}

	abstract public DataSource getDs();

	public ApplicationContext getContext() {
		return context;
	}

	public void setContext(ApplicationContext context) {
		// Changes only this test's context; ComponentFactory keeps its own.
		this.context = context;
	}

	public void emptyTable(String tableName) {
		SqlExecutor.emptyTable(getDs(), tableName);
	}

	public void emptyTableArray(String[] tableNames) {
		SqlExecutor.emptyTableArray(getDs(), tableNames);
	}

	public void emptyTableList(List tableNames) {
		SqlExecutor.emptyTableList(getDs(), tableNames);
	}

	public void executeSql(String sql) {
		SqlExecutor.executeSql(getDs(), sql);
	}

	public void executeSqlArray(String[] sqlArray) {
		SqlExecutor.executeSqlArray(getDs(), sqlArray);
	}

	public void executeSqlFile(String fileName) {
		SqlExecutor.executeSqlFile(getDs(), fileName);
	}

	public void executeMoreSqlFile(String[] fileNameArray) {
		SqlExecutor.executeMoreSqlFile(getDs(), fileNameArray);
	}

	public void executeMoreSqlFile(List fileNameList) {
		SqlExecutor.executeMoreSqlFile(getDs(), fileNameList);
	}

	public void executeSqlFile(String fileName, ApplicationContext context) {
		SqlExecutor.executeSqlFile(getDs(), fileName, context);
	}

	public void executeMoreSqlFile(String[] fileNameArray,
			ApplicationContext context) {
		SqlExecutor.executeMoreSqlFile(getDs(), fileNameArray, context);
	}

	public void executeMoreSqlFile(List fileNameList, ApplicationContext context) {
		SqlExecutor.executeMoreSqlFile(getDs(), fileNameList, context);
	}

	private Properties loadProperties(String location) {
		InputStream in = null;
		Properties properties = null;
		try {
			properties = new Properties();
			in = ClassLoaderUtils.getResourceAsStream(location);
			// A missing resource surfaces as FileNotFoundException, which the catch below wraps
			// with the location in a RuntimeException.
			if (in == null) {
				throw new FileNotFoundException(location);
			}
			properties.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("加载属性文件" + location + "出错:" + e);

		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		// Never null when reached, because every failure above throws.
		return properties;
	}

}
