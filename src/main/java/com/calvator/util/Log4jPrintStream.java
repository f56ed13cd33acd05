/*
 * Redirects System.out and System.err into one log4j Logger by overriding print and println so
 * that each call becomes a log event: info level for the out stream and warn level for the err
 * stream. setStandardOutputAndStandardError builds both streams and installs them only once. The
 * ByteArrayOutputStream behind each stream exists because PrintStream needs a parent, and the
 * overridden methods never write to it.
 */
package com.calvator.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * A PrintStream wrapper that sends its output to a Log4j Logger, at info
 * level for standard output and warn level for standard error.
 * 
 */

public class Log4jPrintStream extends PrintStream {

    private Logger logger;

    private boolean isStderr;

    private static Log4jPrintStream stdout;
    private static Log4jPrintStream stderr;

    /**
     * A non-null stderr means the streams are already installed, so later calls are ignored, even
     * with a different logger. synchronized stops two threads from both installing.
     */
    public static synchronized void setStandardOutputAndStandardError(final Logger log) {
	if (stderr == null) {
	    stdout = new Log4jPrintStream(log, false);
	    stderr = new Log4jPrintStream(log, true);
	    System.setOut(stdout);
	    System.setErr(stderr);
	}
    }
    
    /**
     * Throws IllegalStateException if setStandardOutputAndStandardError has not installed the
     * streams yet.
     */
    public static synchronized void resetStandardOutputAndStandardError() {
	if (stderr == null) {
	    throw new IllegalStateException("setSystemStreamsToLogger must be called bofer resetSystemStreamsToLogger");
	}
    }



    /**
     * Creates a wrapper PrintStream that forwards its output to the logger.
     */
    public Log4jPrintStream(Logger log, boolean stderr) {
	// The zero-capacity buffer only satisfies the PrintStream constructor.
	this(log, new ByteArrayOutputStream(0), stderr);
    }
    
    private Log4jPrintStream(Logger log, OutputStream parent, boolean stderr)  {
	super(parent);
	logger = log;
	isStderr = stderr;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(boolean)
     */
    @Override
    public void println(boolean b) {
	// Each primitive overload boxes its value and passes it to println(Object), so every line goes
	// through one place.
	println(Boolean.valueOf(b));
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(char)
     */
    @Override
    public void println(char c) {
	println(new Character(c));
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(char[])
     */
    @Override
    public void println(char[] s) {
	println(new String(s));
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(double)
     */
    @Override
    public void println(double d) {
	println(new Double(d));
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(float)
     */
    @Override
    public void println(float f) {
	println(new Float(f));
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(int)
     */
    @Override
    public void println(int i) {
	println(new Integer(i));
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(long)
     */
    @Override
    public void println(long l) {
	println(new Long(l));
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(java.lang.String)
     */
    @Override
    public void println(String x) {
	// The cast selects println(Object), which avoids this method calling itself.
	println((Object) x);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.PrintStream#println(java.lang.Object)
     */
    @Override
    public void println(Object x) {
	// A null value is dropped, so println((String) null) logs nothing instead of printing "null".
	if (x != null) {
	    if (isStderr) 
		logger.warn(x);
	    else
		logger.info(x);
	}
    }

    @Override
    public void print(boolean b) {
	// print does not wait for a newline: print("a") then print("b") produce two separate log
	// events.
	myPrint(b);
    }

    @Override
    public void print(char c) {
	myPrint(new Character(c));
    }

    @Override
    public void print(char[] s) {
	myPrint(new String(s));
    }

    @Override
    public void print(double d) {
	myPrint(new Double(d));
    }

    @Override
    public void print(float f) {
	myPrint(new Float(f));
    }

    @Override
    public void print(int i) {
	myPrint(new Integer(i));
    }
    
    @Override
    public void print(long l) {
	myPrint(new Long(l));
    }
    
    @Override
    public void print(String x) {
	myPrint(x);
    }

    /**
     * Does the same as println(Object): null is skipped, and the isStderr flag chosen at
     * construction picks the level.
     */
    public void myPrint(Object x) {
	if (x != null) {
	    if (isStderr) 
		logger.warn(x);
	    else
		logger.info(x);
	}
    }
}
