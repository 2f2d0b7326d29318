/*
 * Logs command start and end times at debug level through one shared logger, and does nothing when
 * debug logging is off.
 */
package net.privatra.waf.mvc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MirrorSupport implements IMirror {

	protected static Log log=LogFactory.getLog(MirrorSupport.class); 
	public void start(long time) {

			// Checking first skips building the time strings when debug logging is disabled.
			if(log.isDebugEnabled()){
				log.debug("command begin__________________");
				log.debug(time+"");
		}
	}

	public void end(long time) {
	
		if(log.isDebugEnabled()){
			log.debug(time+"");
			log.debug("command end__________________");
	}
		
	}
}
