/*
 * Static, JVM-wide holders: a map from user id to a message flag, and an HTML string that
 * setHtmldm fills from DmGlobal.
 */
package net.privatra.util.message;

import java.util.HashMap;
import java.util.Map;

public class UserMessageGlobal {

	/**
	 * 为产生提示使用，这只是一个放在JVM里的中间量，这种笨方法应该用AOP来替代
	 */
	
	private static Map symbols = new HashMap();
	public static boolean isInitial=false;
	public static String htmldm = null;
	
	public static void setUserMessageFlag(String userId, String flag){
	    
	    symbols.put(userId, flag);
	}
	
	public static String getUserMessageFlag(String userId){
		
		// Returns null for a user id that was never set.
		return (String)symbols.get(userId);
	}
	
	public static String getHtmldm(){
		
		return htmldm;
	}
	
	public static void setHtmldm(){
		
		// Re-reads the resource on every call; getHtmldm stays null until this runs once.
		htmldm = DmGlobal.getStrings();
	}
	
	
}
