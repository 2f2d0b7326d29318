/*
 * Lazily loads SQL error texts into a singleton error manager on the first getInstance call, using
 * double-checked locking on the class with a volatile flag. The no-argument form reads
 * sqlexceptions.properties. The file-name form reads the given file, but only if nothing has been
 * loaded yet. So whichever call comes first decides the table until the flag is cleared.
 */
package net.privatra.commons.exception.handle;

import java.util.Map;

/**
 * 专门来处理国际化的SQL异常的一个管理类<br/>
 * 这个采用sqlexceptions.properties 1、保证单一ClassLoader加载一次资源文件<br/>
 * 2、保证锁定单态模式<br/>
 * 
 */
public class SqlErrorManager extends AbstractErrorManager {
    private static SqlErrorManager instance = new SqlErrorManager();

    /**
     * Public, so outside code can set it back to false, and the next getInstance call loads the
     * table again.
     */
    public static volatile boolean isInit = false;

    private SqlErrorManager() {
        
    }

    /**
     * 采用sqlexceptions.properties文件来读取
     * 
     * @return IErrorManager
     */
    public static IErrorManager getInstance() {
        if (!isInit) {
            synchronized (SqlErrorManager.class) {
                if (!isInit) {
                    Map info = ExceptionConfigurator.configure("sqlexceptions.properties");
                    ExceptionInfo tempInfo = new ExceptionInfo(info);

                    instance.setInfo(tempInfo);
                    isInit = true;
                }
            }
        }

        return instance;
    }


    /**
     * 采用指定的文件来进行异读取
     * @param filename 读取属性文件的路径
     * @return IErrorManager
     */
    public static IErrorManager getInstance(String filename) {
        // A null name falls back to the default file rather than reaching ExceptionConfigurator,
        // which would throw on it.
        if (filename == null) {
            return getInstance();
        } else {
            if (!isInit) {
                synchronized (SqlErrorManager.class) {
                    if (!isInit) {
                        Map info = ExceptionConfigurator.configure(filename);
                        ExceptionInfo tempInfo = new ExceptionInfo(info);

                        instance.setInfo(tempInfo);
                        isInit = true;
                    }
                }
            }

            return instance;
        }
    }
    
}
