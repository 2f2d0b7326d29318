package net.privatra.waf.monitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.waf.monitor.support.Appender;
import net.privatra.waf.monitor.support.FileChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the monitor's hierarchy from monitor.properties on the classpath and hands it to
 * MonitorManager; when the file lies on disk, a daemon thread reads it again each time it changes.
 * The keys, in the manner of log4j:
 * <pre>
 * monitor.dataSource=dataSource                   the DataSource bean the command log is written to
 * monitor.reloadDelay=5000                        milliseconds between checks of the file
 * monitor.rootCategory=false, db                  the root's flag, then its appenders
 * monitor.category.net.privatra.waf=true          a category's flag, then its own appenders
 * monitor.additivity.net.privatra.waf.x=false     false keeps a category from its parents
 * monitor.appender.db=net.privatra.waf.monitor.support.CmdLogAppender
 * </pre>
 */
public class ReloadablePropertyConfigurator implements Configurator, FileChangeListener {

	private static Log log = LogFactory.getLog(ReloadablePropertyConfigurator.class);

	public static final String LOCATION = "monitor.properties";

	private static final String PREFIX = "monitor.";

	private final URL url;

	public ReloadablePropertyConfigurator() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Falls back to this class's loader when the thread has no context loader.
		url = (loader != null ? loader : getClass().getClassLoader()).getResource(LOCATION);
		// Runs even without the file, so MonitorManager always gets a hierarchy; without the file
		// its root is off and has no appenders.
		fileChanged(url == null ? null : url.getPath());
		// Only a file: URL can be watched; inside a jar the configuration is read once.
		if (url != null && "file".equals(url.getProtocol())) {
			// reloadDelay is read only here, so later edits to it do not change the interval.
			watch(new File(url.getPath()), load(url).getProperty(PREFIX + "reloadDelay", "5000"));
		}
	}

	/**
	 * Configures a new hierarchy from the file and puts it in place of the old one, whose
	 * appenders are closed.
	 */
	public void fileChanged(String filename) {
		// The new hierarchy is complete before setHierarchy, and the old one is shut down only
		// after the swap.
		Hierarchy hierarchy = new Hierarchy(new RootCategory(false));
		if (url != null) {
			doConfigure(url, hierarchy);
		} else {
			log.warn("找不到监控配置" + LOCATION + ",不记录任何Command");
		}
		Hierarchy old = MonitorManager.getHierarchy();
		MonitorManager.setHierarchy(hierarchy);
		if (old != null) {
			old.shutdown();
		}
	}

	public void doConfigure(URL url, Hierarchy repository) {
		Properties props = load(url);
		// When the key is absent, the bean id dataSource is used.
		repository.setDataSource(props.getProperty(PREFIX + "dataSource", "dataSource"));
		configure(repository.getRootCategory(), props.getProperty(PREFIX + "rootCategory"), props);
		// Properties yields keys in no fixed order; getCategory relinks parents whatever order the
		// names are created in.
		for (Enumeration names = props.propertyNames(); names.hasMoreElements();) {
			String key = (String) names.nextElement();
			if (key.startsWith(PREFIX + "category.")) {
				String name = key.substring((PREFIX + "category.").length());
				configure(repository.getCategory(name), props.getProperty(key), props);
			} else if (key.startsWith(PREFIX + "additivity.")) {
				String name = key.substring((PREFIX + "additivity.").length());
				// Anything but "true", in any case, gives false.
				repository.getCategory(name).setAdditivity(Boolean.valueOf(props.getProperty(key).trim()).booleanValue());
			}
		}
	}

	/**
	 * "flag, appender, ..." : the first word switches the category on or off, the others name
	 * its appenders.
	 */
	private void configure(Category category, String value, Properties props) {
		if (value == null) {
			return;
		}
		StringTokenizer st = new StringTokenizer(value, ",");
		// StringTokenizer skips empty tokens, so the first word is always taken as the flag: in ",
		// db" the word db would be read as the flag.
		if (st.hasMoreTokens()) {
			category.setFlag(Boolean.valueOf(st.nextToken().trim()).booleanValue());
		}
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			String className = props.getProperty(PREFIX + "appender." + name);
			try {
				// A name with no monitor.appender. key leaves className null, and that failure is
				// wrapped like a bad class name.
				Appender appender = (Appender) Class.forName(className.trim()).newInstance();
				appender.setName(name);
				category.addAppender(appender);
			} catch (Exception e) {
				throw new BaseRuntimeException("监控appender[" + name + "]配置错误:" + className, e);
			}
		}
	}

	private static Properties load(URL url) {
		Properties props = new Properties();
		try {
			InputStream in = url.openStream();
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new BaseRuntimeException("读取监控配置" + url + "出错", e);
		}
		return props;
	}

	private void watch(final File file, final String delay) {
		Thread watchdog = new Thread("monitor.properties watchdog") {
			public void run() {
				long lastModified = file.lastModified();
				while (true) {
					try {
						// A non-numeric reloadDelay throws here and ends the thread, which stops
						// reloads.
						Thread.sleep(Long.parseLong(delay.trim()));
					} catch (InterruptedException e) {
						return;
					}
					// Any change of timestamp, even to an earlier one, triggers a reload.
					if (file.lastModified() != lastModified) {
						lastModified = file.lastModified();
						try {
							fileChanged(file.getPath());
						} catch (RuntimeException e) {
							log.error("重新读取监控配置出错", e);
						}
					}
				}
			}
		};
		// As a daemon it does not keep the JVM alive.
		watchdog.setDaemon(true);
		watchdog.start();
	}
}
