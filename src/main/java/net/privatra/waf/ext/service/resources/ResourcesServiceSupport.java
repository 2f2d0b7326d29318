/*
 * Loads configuration lazily into one shared ExtendedProperties, first from Spring resource
 * locations in configFiles, then from files found recursively under a directory below the web root
 * or working directory. Setters supply the locations, directory, comma-separated include and
 * exclude patterns, and charset. The first read calls init, which builds the store under a lock
 * and then sets a volatile flag. Every typed getter delegates to that store. destroy clears the
 * store and the flag, so the next read loads everything again.
 */
package net.privatra.waf.ext.service.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.collections.ExtendedProperties;
import org.codehaus.plexus.util.SelectorUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;

public class ResourcesServiceSupport 
	implements ResourcesService, InitializingBean, ApplicationContextAware {
	protected static Log logger = LogFactory.getLog(ResourcesServiceSupport.class);
	public static String FILE_SEPARATOR = System.getProperty("file.separator");
	
	private ApplicationContext applicationContext = null;
	private ExtendedProperties props = null;
	private String[] configFiles = null;
	private String dir = null;
	private String[] includesA = null;
	private String[] excludes = null;
	/**
	 * Used to decode both the config files and the directory files.
	 */
	private String charset = "gb2312";
	/**
	 * Read without the lock in getExtendedProperties; volatile makes the write at the end of init
	 * visible to other threads.
	 */
	private volatile boolean isInitialized = false;
	
	/**
	 * Returns at once after a successful load; on any error the flag stays false, so the next read
	 * retries with a fresh store.
	 */
	public synchronized void init(){
		if (isInitialized) {
			return;
		}
		if (logger.isInfoEnabled()) {
			logger.info("ResourcesServiceSupport#init start");
		}
		try {
			// A new store on each attempt, so entries from an earlier failed attempt are not kept.
			props = new ExtendedProperties();
			loadResources();
			isInitialized = true;
			if (logger.isInfoEnabled()) {
				logger.info("ResourcesServiceSupport#init finish");
			}
		} catch(Throwable e){
  		logger.error("ResourcesServiceSupport#init finish", e);
  	}
	}

	/**
	 * Config files load before directory files, into the same store; a failure on one file is
	 * logged and the rest still load.
	 */
	private void loadResources()
			throws IOException {
		// 处理配置文件
		if (configFiles != null) {
			for (int i = 0; i < configFiles.length; i++) {
				InputStream input = null;
				try {
					if (logger.isInfoEnabled()) {
						logger.info("Load [" + configFiles[i] + "] start");
					}
					// The location string is resolved by the application context's resource
					// loading.
					input = this.applicationContext.getResource(configFiles[i]).getInputStream();
					if (input != null) {
						// Resource files are decoded with the configured charset, as directory
						// files are.
						props.load(input, getCharset());
						if (logger.isInfoEnabled()) {
							logger.info("Load [" + configFiles[i] + "] finish");
						}
					} else {
						if (logger.isInfoEnabled()) {
							logger.warn("File not found [" + configFiles[i] + "] ");
						}
					}
				} catch (Throwable e) {
					logger.error("Load [" + configFiles[i] + "] error", e);
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (Throwable e) {

						}
					}
				}
			}
		}
		// 处理配置目录
		if (dir != null && !dir.trim().equals("")) {
			String prefix = "";
			if (this.applicationContext instanceof WebApplicationContext) {
				WebApplicationContext ap = (WebApplicationContext) this.applicationContext;
				prefix = ap.getServletContext().getRealPath("/");
			} else {
				// if not web application, will be using current directory
				prefix = new File("").getAbsolutePath() + File.separatorChar;
			}
			// Drops one trailing separator so the join below does not double it; e.g. real path
			// /srv/app/ with dir conf gives /srv/app/conf/.
			if (prefix.endsWith("/") || prefix.endsWith("\\")) {
				prefix = prefix.substring(0, prefix.length() - 1);
			}
			// prefix ends with a separator, so scanDir can cut it off to get paths relative to the
			// directory.
			prefix = prefix + FILE_SEPARATOR + dir + FILE_SEPARATOR;
			List fileList = new ArrayList();
			File root = new File(prefix);
			if (root.exists()) {
				if (root.isDirectory()) {
					// Files are collected first and then loaded in collected order.
					scanDir(root, fileList, prefix);
					for (int i = 0; i < fileList.size(); i++) {
						File file = (File) fileList.get(i);
						if (logger.isInfoEnabled()) {
							logger.info("Load [" + file.getAbsolutePath() + "] start");
						}
						InputStream input = null;
						try {
							input = new FileInputStream(file);
							if (input != null) {
								props.load(input, getCharset());
								if (logger.isInfoEnabled()) {
									logger.info("Load [" + file.getAbsolutePath() + "] finish");
								}
							} else {
								if (logger.isInfoEnabled()) {
									logger.warn("File not found [" + file.getAbsolutePath() + "] ");
								}
							}
						} catch (Throwable e) {
							logger.error("Load [" + file.getAbsolutePath() + "] error", e);
						} finally {
							if (input != null) {
								try {
									input.close();
								} catch (Exception e) {
									;
								}
							}
						}
					} // for
				} else {
					logger.warn("It's not directory[" + prefix + "]");
				}
			} else {
				logger.warn("Directory not found[" + prefix + "]");
			}
		}
	}

	/**
	 * Adds a directory's matching files before descending into its subdirectories, so parent files
	 * come before child files; order within a directory is that of listFiles.
	 */
	private void scanDir(File dir, List fileList, String rootPath) throws IOException {
		File[] sub = dir.listFiles();
		// listFiles returns null if dir cannot be listed, which is passed over.
		if (sub == null) {
			return;
		}
		List subDirList = new ArrayList(sub.length);
		for (int i = 0; i < sub.length; i++) {
			if (sub[i].exists()) {
				if (sub[i].isDirectory()) {
					subDirList.add(sub[i]);
				} else {
					if (sub[i].isFile()) {
						boolean valid = true;
						// e.g. /srv/app/conf/db/a.properties under root /srv/app/conf/ gives
						// db/a.properties, which is what the patterns are matched against.
						String relativePath = sub[i].getAbsolutePath().substring(rootPath.length());
						// With no include patterns every file qualifies; otherwise at least one
						// pattern must match.
						if (this.includesA != null && this.includesA.length > 0) {
							valid = false;
							for (int m = 0; m < this.includesA.length; m++) {
								// Ant-style path matching, case-insensitive because of the false
								// argument.
								if (SelectorUtils.matchPath(includesA[m], relativePath, false)) {
									valid = true;
									break;
								}
							}
						}
						if (valid) {
							// Excludes override includes: a file matching both is dropped.
							if (this.excludes != null && this.excludes.length > 0) {
								for (int n = 0; n < this.excludes.length; n++) {
									if (SelectorUtils.matchPath(this.excludes[n], relativePath, false)) {
										valid = false;
										break;
									}
								}
							}
						}
						if (valid) {
							fileList.add(sub[i]);
						}
						
					}
				}
			}
		} // for

		for (int j = 0; j < subDirList.size(); j++) {
			this.scanDir((File) subDirList.get(j), fileList, rootPath);
		} // for
	}

	/**
	 * 获取资源配置
	 * @return
	 */
	public ExtendedProperties getExtendedProperties() {
		// Lazy load on first access.
		if (!isInitialized) 
			init();
		return this.props;
	}

  /*
   * 返回配置项目集合 
   */
	public Iterator getKeys() {
		return getExtendedProperties().getKeys();
	}
	
  /*
   * 返回指定前缀的配置项目集合 
   */
	public Iterator getKeys(String prefix) {
		return getExtendedProperties().getKeys(prefix);
	}

	public boolean getBoolean(String name) {
		// The one-argument getters follow ExtendedProperties for missing keys; the two-argument
		// forms return def instead.
		return getExtendedProperties().getBoolean(name);
	}


	public boolean getBoolean(String name, boolean def) {
		return getExtendedProperties().getBoolean(name, def);
	}

	public double getDouble(String name) {
		return getExtendedProperties().getDouble(name);
	}

	public double getDouble(String name, double def) {
		return getExtendedProperties().getDouble(name, def);
	}

	public float getFloat(String name) {
		return getExtendedProperties().getFloat(name);
	}

	public float getFloat(String name, float def) {
		return getExtendedProperties().getFloat(name, def);
	}

	public int getInt(String name) {
		return getExtendedProperties().getInt(name);
	}

	public int getInt(String name, int def) {
		return getExtendedProperties().getInt(name, def);
	}

	public long getLong(String name) {
		return getExtendedProperties().getLong(name);
	}

	public long getLong(String name, long def) {    
		return getExtendedProperties().getLong(name, def);
	}

	public String getString(String name) {
		return getExtendedProperties().getString(name);
	}
  
	public String getString(String name, String def) {
		return getExtendedProperties().getString(name, def);
	}
  
	public String[] getStringArray(String name) {
		return getExtendedProperties().getStringArray(name);
	}
  
	public Vector getVector(String name) {
		return getExtendedProperties().getVector(name);
	}

	public Vector getVector(String name, Vector def) {
		return getExtendedProperties().getVector(name, def);
	}
  
	public ExtendedProperties getExtendedProperties(String prefix) {
		// subset yields null when no key has the prefix, and that null is passed on to the caller.
		ExtendedProperties prop = getExtendedProperties().subset(prefix);
		if (prop == null) {
			return null;
		} else {
			return prop;
		}

	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	public ApplicationContext getApplicationContext() {
		return this.applicationContext;
	}

	/**
	 * Nothing is loaded here; loading waits for the first read or an explicit init call.
	 */
	public void afterPropertiesSet() throws Exception {
	}

	public String[] getConfigFiles() {
		return configFiles;
	}

	public void setConfigFiles(String[] value) {
		this.configFiles = value;
	}

	/**
	 * Strips one leading separator so dir stays relative to the root, then normalizes separators;
	 * e.g. /WEB-INF\conf on a slash platform becomes WEB-INF/conf.
	 */
	public void setDir(String dir) {
		if (dir.startsWith("/") || dir.startsWith("\\")) {
			dir = dir.substring(1);
		}
		this.dir = transform(dir);
	}

	/**
	 * Rewrites both slash kinds to the platform separator, so patterns and directory names match
	 * paths built from File.getAbsolutePath.
	 */
	private String transform(String path) {
		if (FILE_SEPARATOR.equals("\\")) {
			return path.replace('/', '\\');
		} else if (FILE_SEPARATOR.equals("/")) {
			return path.replace('\\', '/');
		} else {
			return path;
		}
	}

	/**
	 * Splits on commas after normalizing separators; StringTokenizer skips empty tokens, so a,,b
	 * gives two patterns. A null value keeps the previous patterns.
	 */
	public void setExcludes(String value) {
		if (value != null) {
			StringTokenizer st2 = new StringTokenizer(transform(value), ",");
			this.excludes = new String[st2.countTokens()];
			int count2 = 0;
			while (st2.hasMoreTokens()) {
				this.excludes[count2++] = st2.nextToken();
			}
		}
	}

	/**
	 * Same parsing as setExcludes; a null value keeps the previous patterns.
	 */
	public void setIncludes(String value) {
		if (value != null) {
			StringTokenizer st1 = new StringTokenizer(transform(value), ",");
			this.includesA = new String[st1.countTokens()];
			int count1 = 0;
			while (st1.hasMoreTokens()) {
				this.includesA[count1++] = st1.nextToken();
			}
		}
	}

	/**
	 * After this a read runs init again and reloads all files.
	 */
	public synchronized void destroy() {
		logger.info("ResourcesServiceSupport#destroy start");
	  props.clear();
	  props = null;
	  isInitialized = false;
	  logger.info("ResourcesServiceSupport#destroy finish");
	}

  public String getCharset() {
		return charset;
	}

	public void setCharset(String value) {
		charset = value;
	}
}
