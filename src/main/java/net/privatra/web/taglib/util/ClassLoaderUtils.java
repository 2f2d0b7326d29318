package net.privatra.web.taglib.util;

/**
 * The same lookup as {@link net.privatra.util.ClassLoaderUtils}, under the name the web layer uses.
 */
public class ClassLoaderUtils extends net.privatra.util.ClassLoaderUtils {
}
