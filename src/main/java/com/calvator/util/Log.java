/*
 * Sends warnings and errors to log4j loggers, chosen by an object's class or by a logger name.
 * Every error variant ends in the four-argument error, which wraps message and info in an Error.
 */
package com.calvator.util;

import org.apache.log4j.Logger;

public class Log {
    private Log() {}

    /** Logs a warning to the logger of the object's class. */
    public static void warn(Object obj, String msg, Throwable exception) {
	// obj must not be null, since getClass on null throws NullPointerException.
	Logger log = Logger.getLogger(obj.getClass());
	log.warn(msg, exception);
    }
    
    public static void warn(String log, String msg, Throwable exception) {
	Logger.getLogger(log).warn(msg, exception);
    }

    /** Logs an error to the logger of the object's class. */
    public static void error(Object obj, String msg, Throwable exception) {
	Log.error(obj, msg, null,  exception);
    }
    
    public static void error(String log, String msg, Throwable exception) {
	Log.error(log, msg, null,  exception);
    }
    
    public static void error(Object obj, String msg, String info,  Throwable exception) {
	Logger log = null;
	// A String argument is used as the logger name rather than for its class.
	if (obj instanceof String) {
	    log = Logger.getLogger((String) obj);
	} else 
	    log = Logger.getLogger(obj.getClass());
	
	// When info is given, the Error is logged as the message and appears through its toString.
	if (info == null)
	    log.error(msg, exception);
	else
	    log.error(new Error(msg, info), exception);
    }
    
    public static class Error 
    {
	public String msg;
	public String info;

	/** Constructor */
	public Error(String msg, String info) {
	    this.msg = msg;
	    this.info = info;
	}

	/** @see java.lang.Object#toString()*/
	@Override
	public String toString() {
	    return msg + '\n' + info;
	}

    }

}
