package com.calvator.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * A grab bag of static utility methods.
 * Prior to adding any method to this class, ensure that the method does not
 * fit nicely in some other class.
 */
public class NBUtils {
    private static final int BUFFER_SIZE = 16*1024;
    private static final char[] ALPHA_NUMERIC =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    /**
     * This class is never instantiated.
     */
    private NBUtils() {
    }

    /**
     * Use the given classLoader to find the resource and load it as a properties file.
     * If an exception occurs, the error will be logged to target log's error().
     * @return the properties or null if not found or not loadable.
     * @throw IllegalArgumentException if name is null.
     */
    public static Properties loadProperties(ClassLoader classLoader, String name, Logger log) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }

        InputStream in = null;

        // A resource that is missing yields null without logging; only a failure while reading is
        // logged.
        try {
            in = classLoader.getResourceAsStream(name);

            if (in != null) {
                Properties props = new Properties();
                props.load(in);
                return props;
            } else {
                return null;
            }
        } catch (IOException e) {
            if (log != null) log.error("Cannot load properties: " + name, e);
            return null;
        } finally {
            // A failure while closing is ignored so that it cannot replace the loaded result or
            // the original error.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Creates a log4j log file at the given file for the list of classes.
     * The log file will be a rotating log file, see getFileAppender().
     *
     * @param file file to log to, must not be null.
     * @param rootElement Root element of the xml log file.
     * @param logLevel level for the given classNames.
     * @param classNames Classes to add the Log file appender to, must not be null.
     * @return First log created from the list of classes.
     * @throw IOException thrown a problem occurs.
     */
    public static Logger createLogFile(File file, String rootElement, Level logLevel, String... classNames) throws IOException {
        Logger log = null;
        RollingFileAppender appender = getFileAppender(file, rootElement);

        // Every class shares one appender, and removing existing appenders first stops output from
        // going to earlier targets. When no class names are passed, the method returns null.
        for (String clazz : classNames) {
            Logger logger = Logger.getLogger(clazz);
            logger.setLevel(logLevel);
            logger.removeAllAppenders();
            logger.addAppender(appender);

            if (log == null) log = logger;
        }

        return log;
    }

    /**
     * Creates a rolling file appender using the xml layout and UTF-8 encoding.
     * @param file file to log to, must not be null.
     * @param rootElement Root element of the xml log file.
     * @throw IOException if an io error occurs.
     */
    public static RollingFileAppender getFileAppender(File file, String rootElement) throws IOException {
        XmlLogLayout layout = new XmlLogLayout(rootElement);
        RollingFileAppender appender = new RollingFileAppender(layout, file.getPath());
        // Appending is off, so any existing file is overwritten when the appender opens it.
        appender.setAppend(false);
        appender.setEncoding("UTF-8");
        // The log rolls over at 5 MiB and keeps up to 10 backups, which allows about 55 MiB in
        // total.
        appender.setMaxBackupIndex(10);
        appender.setMaximumFileSize(5L*1024L*1024L);
        return appender;
    }

    public static void writeLogAsPlainText(Reader in, Writer out, boolean closeReader) throws IOException {
       try {
            char[] chunk = new char[BUFFER_SIZE];
            int num = 0;

            out.write("<html><body><pre>\n");

            // The chunks pass through PlainTextWriter, while the surrounding HTML tags are written
            // straight to out.
            PlainTextWriter text = new PlainTextWriter(out);

            while ( (num=in.read(chunk)) != -1) {
                text.write(chunk, 0, num);
            }

            out.write("</pre></body></html>\n");
        } finally {
            // The writer is never closed here; only the reader is, and only when asked.
            if (closeReader) {
                in.close();
            }
        }
    }

    /**
     * Copies all of the bytes from src to dst. Both streams are not closed.
     */
    public static void copy(InputStream src, OutputStream dst) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        int num = 0;

        while ( (num=src.read(buf)) != -1) {
            dst.write(buf, 0, num);
        }
    }

    /**
     * Copies all of the bytes from src to dst and closes both streams.
     * An IOException from closing src is ignored.
     */
    public static void copyAndClose(InputStream src, OutputStream dst) throws IOException {
        try {
            copy(src, dst);
        } finally {
            try {
                src.close();
            } catch (IOException e) {
                // Ignored, the dst IOException will be thrown next.
            }
            // Closing dst comes after src so that a failure from dst still propagates.
            dst.close();
        }
    }

    /**
     * Returns a new user ID. The user ID will
     * be 8-14 characters long.
     */
    public static String generateRandomUserid() {
        NBCRandom random = NBCRandom.getInstance();
        StringBuilder buf = new StringBuilder();
        // nextInt(7) gives a number from 0 to 6, so the length is between 8 and 14.
        appendRandomAlphaNumeric(buf, random.nextInt(7) + 8);
        return buf.toString();
    }

    /**
     * Returns a new password. The password will
     * be 8-14 characters long.
     */
    public static char[] generateRandomPassword() {
		// The password uses the same generator as the user ID.
		return generateRandomUserid().toCharArray();
	}

    public static void appendRandomAlphaNumeric(StringBuilder buf, int count) {
        NBCRandom random = NBCRandom.getInstance();

        for(int i = 0; i<count; i++) {
            buf.append(ALPHA_NUMERIC[random.nextInt(ALPHA_NUMERIC.length)]);
        }
    }
}
