package com.calvator.plugins.nbc.alert;

import com.apc.isxc.util.LongList;
import com.apc.varlib.model.alert.AlertClip;
import com.calvator.movie.AudioData;
import com.calvator.movie.Cache;
import com.calvator.movie.CacheLoader;
import com.calvator.movie.MovieData;
import com.calvator.request.nbc.alert.AlertClipListener;
import com.calvator.request.nbc.alert.AlertClipRequester;
import com.calvator.widgets.ProgressDialog;

import java.util.HashMap;

/**
 * Implementation of CacheLoader for handling the viewing of a single alert
 * clip.
 */
public class AlertCacheLoader
    implements CacheLoader, AlertClipListener {

    //---------------------------------------------
    // Attributes
    //---------------------------------------------
    private AlertClip _alertClip;
    /**
     * Assigned by setCache; getPictures dereferences it whenever audio or an image is pending, so
     * setCache must run first.
     */
    private Cache _cache;
    private int _eventId;

    // Image variables
    private int _picId;
    private String _encSerial;
    /**
     * Keyed by Long image time, holding the JPEG bytes; entries are removed as they are handed to
     * the cache, so each image is added at most once.
     */
    private HashMap _images;
    private LongList _imageTimes;
    /**
     * Gates the listener callbacks: while false, incoming pictures and audio are dropped. Set true
     * again by getPictures before re-requesting.
     */
    private boolean _loadAlert;
    /**
     * True while getPictures retries after a reload, so the retry happens only once.
     */
    private boolean _retrying;

    // Audio variables
    private AudioData[] _audioData;
    /**
     * Never read here.
     */
    private int _audioHint;
    private byte[] _audioBuffer;

    // Signature
    private byte[] _signature;

    /**
     * A start of 0 means no range was queried, so pictureReceived then accepts any non-zero time.
     */
    private long _queryStart;
    private long _queryStop;

    //---------------------------------------------
    // Constructors
    //---------------------------------------------

    public AlertCacheLoader( AlertClip alertClip ) {
        _alertClip = alertClip;
        // Loading starts enabled so the first getClipData request keeps what it receives.
        _loadAlert = true;
    }

    //---------------------------------------------
    // CacheLoader implementation
    //---------------------------------------------

    public void setCache( Cache cache ) {
        _cache = cache;
    }

    public void cleanUp() {
    }

    //---------------------------------------------
    // AlertClipListener implementation
    //---------------------------------------------

    /**
     * Stores the specified image if it lies within the queried time range.
     *
     * @param time Time of image.
     * @param image Jpeg.
     */
    public void pictureReceived( long time, byte[] image ) {
        // Keep the image (ensure that it lies within the queried range
        // when one was given)
        if( _loadAlert && time != 0 &&
            (_queryStart == 0 || (time >= _queryStart && time <= _queryStop)) ) {
            // A repeated time is appended to the list again while the map keeps only the latest
            // image for it.
            _imageTimes.add( time );
            _images.put( new Long( time ), image );
        }
    }

    /**
     * Stores the signature of the clip.
     *
     * @param signature Signature
     */
    public void signatureReceived( byte[] signature ) {
        _signature = signature;
    }

    /**
     * Only the last audio buffer received is kept; it becomes a single AudioData entry at its
     * time, with a fixed length value of 1000000.
     */
    public void audioReceived( long time, byte[] audioBuffer ) {
        if( _loadAlert && audioBuffer != null ) {
            _audioBuffer = audioBuffer;
            _audioData = new AudioData[1];
            _audioData[0] = new AudioData( time, 1000000 );
        }
    }

    public void clipComplete() {
    }

    //---------------------------------------------
    // Misc Methods
    //---------------------------------------------
    public MovieData[] getClipData( long startTime, long stopTime,
                                    ProgressDialog progress ) {

        // Reset the list of images so that we don't start getting images in
        // old requests
        _imageTimes = new LongList();
        // Both collections are recreated per request, so callbacks from an earlier request cannot
        // mix into this result.
        _images = new HashMap();

        // Set the times
        _queryStart = startTime;
        _queryStop = stopTime;

        // Get the alert playback data
        AlertClipRequester req = new AlertClipRequester( _alertClip.getDeviceId(),
            _alertClip.getTime(), _queryStart, _queryStop, 
            _alertClip.getAlertGuid(), _alertClip.getCameraVarId(), this );
        // Runs synchronously with this object as listener; the callbacks above have filled the
        // collections once it returns.
        req.run();

        // Sort the image times in ascending order
        _imageTimes.sort();

        // Generate all movie data
        MovieData[] movieData = new MovieData[_imageTimes.size()];
        // Each entry's size is the byte length of its stored image; a time whose image is gone
        // would make the cast lookup throw.
        for( int i = 0; i < _imageTimes.size(); i++ ) {

            // Create the movie data and set the image size.
            movieData[i] = new MovieData( _imageTimes.get(i) );
            movieData[i].setSize( ((byte[]) _images.get(
                new Long( _imageTimes.get(i) ) )).length );
        }

        return movieData;
    }

    /**
     * Returns all audio data.
     *
     * @param startTime Start time.
     * @param stopTime Stop time.
     * @return AudioData.
     */
    public AudioData[] getAudioData( long startTime, long stopTime ) {
        // The range arguments are ignored; returns the single-entry array from the last audio
        // callback, or null if none arrived.
        return _audioData;
    }

    /**
     * Adds the loaded images within the specified time range to the cache.
     * If no image was added, the clip data is requested again for the range
     * and the method retries.
     */
    public synchronized void getPictures( long startTime, long stopTime,
                                          boolean wait ) {

        // Ensure that we were able to download the images.
        boolean addedPic = false;
        // Null until getClipData has run at least once.
        if( _imageTimes != null ) {

            // Add any pending audio to the cache.
            if( _audioBuffer != null ) {
                // The buffer is cleared after being added so the same audio goes to the cache only
                // once.
                _cache.addAudio( _audioData[0].getTime(), _audioBuffer );
                _audioBuffer = null;
            }

            //----
            // Go through all images
            //----
            for( int i = 0; i < _imageTimes.size(); i++ ) {

                long imageTime = _imageTimes.get(i);

                // Add the images within the time range (inclusive on both ends)
                if( imageTime >= startTime && imageTime <= stopTime ) {

                    // Add the image to the cache
                    Long key = new Long( imageTime );
                    if( _images.containsKey( key ) ) {
                        addedPic = true;
                        // remove() hands the bytes over and drops them from the map, so a second
                        // call over the same range adds nothing.
                        _cache.addPicture( imageTime, (byte[]) _images.remove( key ) );
                    }
                }
            }
        }

        // See if we missed any images.
        if( !addedPic && !_retrying ) {

            // Start loading again
            _loadAlert = true;
            // Reloads the range with no progress dialog and then recurses once. If the range
            // still yields no image, the retry stops there; the wait flag is never read.
            getClipData( startTime, stopTime, null );

            // Keep going again
            _retrying = true;
            try {
                getPictures( startTime, stopTime, wait );
            } finally {
                _retrying = false;
            }
        }
    }

    /**
     * Retrieves all audio data.
     */
    public AudioData[] getAllAudio() {
        return _audioData;
    }

    public boolean canSignAVI() {
        return _signature != null;
    }

    public byte[][] getSignatures() {
        if( _signature != null ) {
            byte[][] sig = new byte[1][];
            sig[0] = _signature;
            return sig;
        } else return null;
    }

    /**
     * Halts the pending picture request in the CacheLoader.
     */
    public void stopPictureRequest() {
        // Only stops storing further callbacks; a requester already running still completes.
        _loadAlert = false;
    }
}
