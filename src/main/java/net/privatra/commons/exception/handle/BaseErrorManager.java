package net.privatra.commons.exception.handle;

import java.util.Map;

/**
 * 这是一个最常规的获取错误信息的类。
 * 采用缺省的资源文件exceptions.properties
 */

public class BaseErrorManager extends AbstractErrorManager {
	
	private static BaseErrorManager instance = new BaseErrorManager();
    /**
     * The flag is public, so setting it from outside skips or repeats loading the file. It is
     * volatile, so a thread that sees it set also sees the loaded info.
     */
    public static volatile boolean isInit = false;
    
    public static IErrorManager getInstance() {
        // Double-checked so the file is read only once, and later calls skip the lock.
        if (!isInit) {
            synchronized (BaseErrorManager.class) {
                if (!isInit) {
                    Map info = ExceptionConfigurator.configure();
                    ExceptionInfo tempInfo = new ExceptionInfo(info);

                    instance.setInfo(tempInfo);
                    isInit = true;
                }
            }
        }

        return instance;
    }
    
    public static IErrorManager getInstance(String filename) {
        if (filename == null) {
            return getInstance();
        } else {
            // Whichever overload runs first loads the file; after that a different filename is
            // ignored and the loaded instance is returned.
            if (!isInit) {
                synchronized (BaseErrorManager.class) {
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

    private BaseErrorManager(){
    	
    }
}
