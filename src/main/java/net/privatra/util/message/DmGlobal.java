/*
 * Reads the whole classpath resource dmglobal.properties into one string, 1024 bytes at a time,
 * and returns it without leading or trailing whitespace.
 */
package net.privatra.util.message;

import java.io.IOException;
import java.io.InputStream;

import net.privatra.util.ClassLoaderUtils;

public class DmGlobal {

	
	private static final String LOCATION = "dmglobal.properties";
	
	public static String getStrings(){
		

		InputStream ins = null;
		byte[] data = new byte[1024];
		StringBuffer sb = new StringBuffer();
		
		
		
		ins = ClassLoaderUtils.getResourceAsStream(LOCATION);
		
			
			
		// On an IOException the trace is printed and the text gathered so far is still returned;
		// the stream is closed either way.
		try {
		    
		    // Only the bytes each read returns are taken, however few.
		    int n;
		    while((n=ins.read(data))>0){
		     
		        String ss = new String(data, 0, n);
		        
		        sb.append(ss);
		        
		        data = new byte[1024]; 
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				ins.close();
			} catch (IOException e) {
			}
		}

		return sb.toString().trim();
		
	}
	
	
}
