/*
 * Builds a Spring XML application context whose config files are read from the file system under a
 * base directory rather than the classpath. Each config location is resolved by getResourceByPath,
 * which forces it into the base directory's WEB-INF folder. Both constructors store the directory
 * and locations before calling refresh, because refresh loads the bean definitions through
 * loadBeanDefinitions and getResourceByPath, which read those fields.
 */
package net.privatra.waf;

import java.io.IOException;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class DirXMLApplicationContext extends AbstractXmlApplicationContext {
	private String dir;
	private String[] configLocations;

	public DirXMLApplicationContext(String baseDir,String configLocationDir)throws BeansException {
		dir=baseDir;
		configLocations=new String[]{configLocationDir};
		setConfigLocations(configLocations);
		refresh();
	}
	
	public DirXMLApplicationContext(String baseDir,String[] configLocationDirs ) throws BeansException {
		dir=baseDir;
		configLocations=configLocationDirs;
		setConfigLocations(configLocations);
		refresh();
	}

	/**
	 * Normalises and rewrites the dir field itself, so getDir later returns the trimmed form. For
	 * example, dir "/app/WEB-INF" and path "/beans.xml" become dir "/app/" and path
	 * "WEB-INF/beans.xml", giving "/app/WEB-INF/beans.xml".
	 */
	protected Resource getResourceByPath(String path) {
		if(dir==null)throw new RuntimeException("请通过方法setDir先指定目录");
		if(!dir.endsWith("/")){
			dir+="/";
		}
		if(dir.toUpperCase().endsWith("WEB-INF/")){
			dir=dir.substring(0,dir.length()-"WEB-INF/".length());
		}
		if(path.startsWith("/")){
			path=path.substring(1);
		}
		if(!path.toUpperCase().startsWith("WEB-INF/")){
			path="WEB-INF/"+path;
		}
		return new FileSystemResource(dir+path);
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	protected void loadBeanDefinitions(XmlBeanFactory beanFactory)
			throws BeansException, IOException {
		if (configLocations != null) {
			for (int i = 0; i < configLocations.length; i++) {
				// registers the definitions into the given factory itself
				new XmlBeanDefinitionReader(beanFactory).loadBeanDefinitions(getResourceByPath(configLocations[i]));
			}
		}
	}

	public String getResourceBasePath() {
		return dir;
	}

}
