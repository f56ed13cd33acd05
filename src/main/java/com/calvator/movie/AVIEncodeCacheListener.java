/*
 * Listens to cache events and turns a fetched clip into an AVI file. When the clip's frame list
 * arrives, it records the time range from the first and last frames and asks the cache to fetch
 * that range. On the first image it sets the clip size, adds every frame's time and size to the
 * processor, adds signatures when signing is on, and starts encoding under the shared AVI lock.
 * Each later image event that is not cancelled wakes threads waiting on that lock. markCancelled
 * sets a flag that makes later events return early, and it drops the collaborator references.
 */
package com.calvator.movie;

import com.apc.isxc.jpeg.JpegDecoder;
import com.calvator.nls.NLS;
import com.calvator.util.JpegToAVIProcessor;
import com.calvator.util.avi.AVIEncoder;
import com.calvator.util.avi.nbSigBlk;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ProgressDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class AVIEncodeCacheListener implements CacheListener {
    private MovieData[] _movieData;
    private long _clipStart;
    private int _numPics;
    private long _clipDuration;
    private long _clipEnd;
    private int _nextPicIndex;
    private boolean _cancelled;
    private Cache _myCache;
    private CacheLoader _myCacheLoader;
    private JpegToAVIProcessor _j2avip;
    private ProgressDialog _progress;
    private File _outputFile;
    private boolean _signed;
    /**
     * startEncode runs while this lock is held, and each image event calls notifyAll on it to wake
     * any thread waiting on it.
     */
    private Object _aviLock;
    private Component _comp;
    /**
     * Set after the first image event whether or not handleFirstPicture succeeded, so clip setup
     * is tried only once.
     */
    private boolean _firstPictureReceived;
    
    static {
        // the only resource bundle this class needs
        NLS.addBundle("com.calvator.movie.movie");
    }

    public AVIEncodeCacheListener(Component comp, Cache myCache, CacheLoader myCacheLoader, JpegToAVIProcessor j2avip, ProgressDialog progress,
            File outputFile, boolean signed, Object aviLock) {
        _comp = comp;
        _myCache = myCache;
        _myCacheLoader = myCacheLoader;
        _j2avip = j2avip;
        _progress = progress;
        _outputFile = outputFile;
        _signed = signed;
        _aviLock = aviLock;
    }

    /**
     * Synchronized like cacheUpdate, so a cancel cannot land in the middle of handling an event;
     * after it, both event kinds return at once.
     */
    public synchronized void markCancelled() {
        _cancelled = true;
        cleanUp();
    }

    /**
     * Nulls the UI, cache and processor references; _outputFile, _movieData and _aviLock stay set.
     */
    private void cleanUp() {
        _progress = null;
        _myCache = null;
        _myCacheLoader = null;
        _j2avip = null;
        _comp = null;
    }

    @Override
    public synchronized void cacheUpdate(CacheEvent ce) {
        switch (ce.getCacheOperation()) {

        case CacheEvent.CLIP_DATA_AVAILABLE:
            if (_cancelled) {
                return;
            }
            // the frame list is available: work out the clip range and
            // request all of its frames
            _movieData = _myCache.getMovieData();
            // A null or empty frame list leaves the range unset and fetches nothing.
            if (_movieData != null && _movieData.length > 0) {
                _clipStart = _movieData[0].getTime();
                _numPics = _movieData.length;
                // Example: frames at 1000, 1040 and 1120 give a start of 1000, a duration of 120
                // and an end of 1120, so fetchClip asks for 1000 to 1120.
                _clipDuration = (_movieData[_numPics - 1].getTime() - _clipStart);
                _clipEnd = _movieData[_numPics - 1].getTime();
                _myCache.fetchClip(_clipStart, (_clipStart + _clipDuration));
                _nextPicIndex = 0;
            }

            break;
        case CacheEvent.CLIP_IMAGE_AVAILABLE:
            if (_cancelled) {
                return;
            }

            // Only the first image triggers setup for the whole clip; later images just advance
            // the counter and wake waiters.
            if (!_firstPictureReceived) {
                try {
                    handleFirstPicture(ce);
                } catch (NotInCacheException e) {
                    // A first frame missing from the cache cancels the progress dialog and logs
                    // the error; the flag below is still set, so setup is not retried.
                    _progress.forceCancel();
                    error(NLS.getString("encode.exception", e));
                }
                _firstPictureReceived = true;
            }

            // cacheTime
            ce.getCacheTime();
            _nextPicIndex++;

            // wake up the encoder for each picture
            synchronized (_aviLock) {
                // notifyAll needs the lock's monitor, hence the synchronized block.
                _aviLock.notifyAll();
            }
            break;
        }

    }

    private void handleFirstPicture(CacheEvent ce) throws NotInCacheException {
        // Dimensions come from the first image only when the processor has none yet.
        if (_j2avip.getClipDimension() == null) {
            // we haven't set the dimensions yet, fix it
            _j2avip.setClipDimension(determineClipDimensions(ce));
        }
        long prev = 0;
        // get all the pieces for adding to the AVI file
        for (int i = 0; i < _numPics; i++) {
            try {
                // Registers each frame's time and byte size in list order; an IOException cancels
                // progress, logs, and returns before signatures or encoding.
                _j2avip.addImageToStream(_movieData[i].getTime(), _movieData[i].getSize());

            } catch (IOException e1) {
                _progress.forceCancel();
                error(NLS.getString("encode.exception", e1));
                return;
            }

            if (prev >= _movieData[i].getTime()) {
                // out-of-order timestamps are tolerated
            }
            prev = _movieData[i].getTime();
        }
        if (_signed) {
            // Signatures come from the cache; if the processor rejects them, the user is warned
            // and encoding never starts.
            byte[][] sigs = _myCache.getSignatures();
            if (!_j2avip.addSignatures(sigs)) {
                // failed to add the signatures
                _progress.forceCancel();
                String msg = NLS.getString("encode.failedtitle");
                String info = NLS.getString("encode.failedtext.general");

                AlertDialog.warn(_comp, msg, info);
                return;
            }
        }

        // use the file to create the encoder and start it
        // that will start it up so we can use it in the future of adding the
        // images
        try {
            // Runs startEncode under the same monitor that the image notifications use.
            synchronized (_aviLock) {
                _j2avip.startEncode();
            }
            return;
        } catch (AVIEncoder.ExtraImagesException e) {
            _progress.forceCancel();
            cleanUp();
            String msg = NLS.getString("encode.failedtitle");
            String info = NLS.getString("encode.failedtext.extraimages");
            Logger.getLogger(this.getClass()).warn(e);
            AlertDialog.warn(_comp, msg, info);
            return;
        } catch (AVIEncoder.SignedImagesMissingException e) {
            _progress.forceCancel();
            cleanUp();
            String msg = NLS.getString("encode.failedtitle");
            String info = NLS.getString("encode.failedtext.signedimagesmissing");
            Logger.getLogger(this.getClass()).warn(e);
            AlertDialog.warn(_comp, msg, info);
            return;
        } catch (AVIEncoder.AVIEncoderException e) {
            _progress.forceCancel();
            cleanUp();
            String msg = NLS.getString("encode.failedtitle");
            String info = NLS.getString("encode.failedtext.general");
            Logger.getLogger(this.getClass()).warn(e);
            AlertDialog.warn(_comp, msg, info);
            return;
        } catch (nbSigBlk.nbSigBlkException e) {
            _progress.forceCancel();
            _progress = null;
            String msg = NLS.getString("encode.failedtitle");
            String info = NLS.getString("encode.failedtext.general");
            Logger.getLogger(this.getClass()).warn(e);
            AlertDialog.warn(_comp, msg, info);
            return;
        }
    }

    /**
     * Looks up the frame for the event's timestamp and takes width and height from the first two
     * values getSizeAndColor returns; a frame not in the cache throws NotInCacheException, which
     * cacheUpdate handles.
     */
    private Dimension determineClipDimensions(CacheEvent ce) throws NotInCacheException {
        long imgTimeStamp = ce.getCacheTime();
        MovieFrame mf = _myCache.getMovieFrame(imgTimeStamp, false);
        int[] stuff = JpegDecoder.getSizeAndColor(mf.getBytes());
        int w = stuff[0];
        int h = stuff[1];
        return new Dimension(w, h);
    }

    /**
     * Logs at error level only and shows no dialog, unlike the encoder failures.
     */
    private void error(String string) {
        Logger.getLogger(this.getClass()).error(string);
    }
}
