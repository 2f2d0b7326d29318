/*
 * Finds files under the directory named by dir, resolved against the web application root or the
 * working directory, and loads each one as Spring XML bean definitions. afterPropertiesSet builds
 * the file filter from extension. Until it runs, filter is null and listFiles accepts every file.
 * scanDir collects the matching files, and each loadXmlConfig overload then loads them in list
 * order. The AbstractXmlApplicationContext overload registers definitions into the context's own
 * factory. The ConfigurableApplicationContext overload instead chains one XmlBeanFactory per file
 * into the static ComponentFactory.factory. Java picks the overload from the argument's static
 * type.
 */
package net.privatra.waf;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.web.context.WebApplicationContext;

public class SimpleDirBeanConfig implements IBeanConfigue {
	/**
	 * Platform separator used to join the root prefix, dir and the trailing separator.
	 */
	public static String FILE_SEPARATOR = System.getProperty("file.separator");
	private static Log log = LogFactory.getLog(SimpleDirBeanConfig.class);

	private static class FileFilterImpl implements FileFilter {
		private String extension = null;

		public FileFilterImpl(String extension) {
			this.extension = extension;
		}

		public boolean accept(File pathname) {
			// Directories pass so that scanDir can descend into them. Files match on the end of
			// the absolute path, so extension ".xml" accepts "/a/beans.xml". extension must not be
			// null, because endsWith(null) throws NullPointerException.
			if (pathname.isDirectory() || pathname.getAbsolutePath().endsWith(extension)) {
				return true;
			} else {
				return false;
			}
		}
	}

	private FileFilter filter = null;

	private String dir = null;
	private String extension = null;
	/**
	 * Only the initial capacity of the collected file list; it does not limit how many files are
	 * loaded.
	 */
	private int size = 45;

	public void loadXmlConfig(AbstractXmlApplicationContext ctx) {
		String prefix = "";

		if (ctx instanceof WebApplicationContext) {
			WebApplicationContext webContext = (WebApplicationContext) ctx;
			prefix = webContext.getServletContext().getRealPath("/");
		} else {
			prefix=new File("").getAbsolutePath()+File.separatorChar;
		}
		// Drops one trailing slash so the join below does not double it. For example, with working
		// directory "/srv/app" and dir "conf", "/srv/app/" becomes "/srv/app", and the root
		// becomes "/srv/app/conf/".
		if (prefix.endsWith("/") || prefix.endsWith("\\")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		prefix=prefix+  FILE_SEPARATOR+dir+FILE_SEPARATOR;
		List fileList = new ArrayList(size);
		File root = new File(prefix);
		// A missing root, or one that is not a directory, is only logged; nothing is loaded and no
		// exception reaches the caller.
		if (root.exists()) {
			if (root.isDirectory()) {
				scanDir(root, fileList);
				ConfigurableListableBeanFactory beanFactory = ctx.getBeanFactory();
				for (int i = 0; i < fileList.size(); i++) {
					File file = (File) fileList.get(i);
					if (log.isInfoEnabled()) {
						log.info("加载[" + file.getAbsolutePath() + "]开始...");
					}

					InputStream input = null;

					try {
						input = new FileInputStream(file);
						log.info("------修改了子配置加载");
						// The definitions go into the context's own factory, so later files can
						// override earlier bean names.
						new XmlBeanDefinitionReader((BeanDefinitionRegistry) beanFactory).loadBeanDefinitions(new FileSystemResource(file));

					} catch (Throwable e) {
						// Any failure in one file is logged and the loop goes on to the next file,
						// so definitions already loaded stay registered.
						log.error("加载[" + file.getAbsolutePath() + "]出错", e);
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (Exception e1) {
							}
						}
					}
					if (log.isInfoEnabled()) {
						log.info("加载[" + file.getAbsolutePath() + "]完成");
					}
				}
			} else {
				log.error("不是目录[" + prefix + "]");
			}
		} else {
			log.error("目录不存在[" + prefix + "]");
		}
	}

	/**
	 * Appends the files of root before descending into its subdirectories, so a directory's own
	 * files come before those of its children. Order within one directory follows listFiles, which
	 * guarantees none.
	 */
	private void scanDir(File root, List fileList) {
		// listFiles returns null for an unreadable directory, which is passed over.
		File[] sub = root.listFiles(filter);
		if (sub == null) {
			return;
		}
		List subDirList = new ArrayList(sub.length);
		for (int i = 0; i < sub.length; i++) {
			// Entries that have vanished since listing, or that are neither file nor directory,
			// are ignored.
			if (sub[i].exists()) {
				if (sub[i].isDirectory()) {
					subDirList.add(sub[i]);
				} else if (sub[i].isFile()) {
					fileList.add(sub[i]);
				}
			}
		}

		for (int j = 0; j < subDirList.size(); j++) {
			scanDir((File) subDirList.get(j), fileList);
		}

	}

	/**
	 * Must run before loading for the extension to take effect; it is called through
	 * InitializingBean once properties are set.
	 */
	public void afterPropertiesSet() throws Exception {
		filter = new FileFilterImpl(this.getExtension());
	}

	/**
	 * @return Returns the dir.
	 */
	public String getDir() {
		return dir;
	}

	/**
	 * @param dir
	 *            The dir to set.
	 */
	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * @return Returns the extension.
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @param extension
	 *            The extension to set.
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void loadXmlConfig(ConfigurableApplicationContext ctx) {
		String prefix = "";

		if (ctx instanceof WebApplicationContext) {
			WebApplicationContext webContext = (WebApplicationContext) ctx;
			prefix = webContext.getServletContext().getRealPath("/");
		} else {
			prefix=new File("").getAbsolutePath()+File.separatorChar;
		}
		if (prefix.endsWith("/") || prefix.endsWith("\\")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		prefix=prefix+  FILE_SEPARATOR+dir+FILE_SEPARATOR;
		List fileList = new ArrayList(size);
		// Same root resolution and error handling as the other overload; only the way each file is
		// loaded differs.
		File root = new File(prefix);
		if (root.exists()) {
			if (root.isDirectory()) {
				scanDir(root, fileList);
				ConfigurableListableBeanFactory beanFactory = ctx.getBeanFactory();
				for (int i = 0; i < fileList.size(); i++) {
					File file = (File) fileList.get(i);
					if (log.isInfoEnabled()) {
						log.info("加载[" + file.getAbsolutePath() + "]开始...");
					}

					InputStream input = null;

					try {
						input = new FileInputStream(file);
						log.info("------修改了子配置加载:file="+file);
						// Each file's factory has the one before it as parent, so ComponentFactory.factory
						// reaches the beans of every file loaded.
						XmlBeanFactory xmlBeanFactory =new XmlBeanFactory(new FileSystemResource(file),
								ComponentFactory.factory != null ? ComponentFactory.factory : beanFactory);
						// The static field is set only after the constructor succeeds. A file that
						// fails to parse therefore leaves the chain as it was. A later call
						// extends the existing chain instead of starting from the context factory.
						ComponentFactory.factory = xmlBeanFactory;

					} catch (Throwable e) {
						log.error("加载[" + file.getAbsolutePath() + "]出错", e);
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (Exception e1) {
							}
						}
					}
					if (log.isInfoEnabled()) {
						log.info("加载[" + file.getAbsolutePath() + "]完成");
					}
				}
			} else {
				log.error("不是目录[" + prefix + "]");
			}
		} else {
			log.error("目录不存在[" + prefix + "]");
		}
	}

}
