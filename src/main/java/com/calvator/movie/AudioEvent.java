package com.calvator.movie;

import com.calvator.nls.NLS;

import java.util.EventObject;

/**
 * Playback event of one of three types; only the fields for that type are set.
 */
public class AudioEvent extends EventObject {

    /**
     * This event indicates an error during playback
     */
    public static final int ERROR = 0;
    /**
     * This event indicates playback has made some progress. 
     */
    public static final int PROGRESS = 1;
    /**
     * This event indicates that playback has completed. 
     */
    public static final int COMPLETE = 2;
    private int _type;
    private int _progress;
    private String _error;
    private Throwable _exception;
    
    //construct a Complete
    public AudioEvent(Object src) {
        super(src);
        _type = COMPLETE;
    }
    
    /**
     * Constructs a PROGRESS event.
     * @param src
     * @param progress the progress in %
     */
    public AudioEvent(Object src, int progress) {
       super(src);
       _type = PROGRESS;
       _progress = progress;
    }
    
    /**
     * Constructs an ERROR event.
     * @param src
     * @param key the error message as an NLS key
     */
    public AudioEvent(Object src, String key) {
        this(src, key, null);
    }
    
    /**
     * Constructs an ERROR event.
     * @param src
     * @param key the error message as an NLS key
     * @param exception the exception that was associated with this error if any, null otherwise
     */
    public AudioEvent(Object src, String key, Throwable exception) {
        super(src);
        _type = ERROR;
        _error = NLS.getString(key);
        _exception = exception;
    }
    
    /**
     * Determines the type of event.
     * @return the type of event, one of ERROR, PROGRESS, or COMPLETE
     */
    public int getType() {
        return _type;
    }

    /**
     * Only meaningful for PROGRESS events. Gets the progress of playing back the movie.
     * @return the progress in %
     */
    public int getProgress() {
        return _progress;
    }
    
    /**
     * Only meaningful for ERROR events. Gets the error message.
     * @return the error message
     */
    public String getError() {
        return _error;
    }
    
    /**
     * Only meaningful for ERROR events. Gets an exception that is associated with
     * the error.
     * @return a Throwable if there was one, null otherwise
     */
    public Throwable getException() {
        return _exception;
    }
}
