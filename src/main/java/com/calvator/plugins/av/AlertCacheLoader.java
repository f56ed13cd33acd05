/*
 * Supplies an alert's movie to the movie player: frames from a JPEG sequence file set and
 * optionally one audio file, both fetched from a host. getClipData builds the timeline from the
 * capture times and, when an audio set exists, downloads the whole audio file into a buffer.
 * getPictures hands that buffer to the cache once, then fetches each frame in the requested window
 * that is not yet cached. The _loadAlert and _finished flags let stopPictureRequest and cleanUp
 * end those loops early. The audio buffer only exists after getClipData, so getClipData must run
 * before getPictures for audio to reach the cache.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.LongList;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.movie.AudioData;
import com.calvator.movie.Cache;
import com.calvator.movie.CacheLoader;
import com.calvator.movie.MovieData;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.parser.variable.NbAudioFileSet;
import com.calvator.parser.variable.NbJPEGSeqFileSet;
import com.calvator.request.ImageRequester;
import com.calvator.widgets.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/******************************************************************
 * This cache loader will handle the Alert Movie, downloading all of
 * the JPEG's associated with the movie and caching them for replaying.
 * It also downloads the audio file, and caches that as well.
 */
public class AlertCacheLoader implements CacheLoader
{
    private Host _host;
    private NbJPEGSeqFileSet _jpegSet;
    private NbAudioFileSet _audioSet;
    private Cache _cache;
    private HashMap _images;
    private LongList _imageTimes;
    /**
     * Cleared by stopPictureRequest to end the current getPictures loop. getPictures sets it back
     * to true on entry, so a stop affects only the request in progress.
     */
    private boolean _loadAlert;
    /**
     * Set by cleanUp and never reset; once true, the audio read and the frame loop end at their
     * next check.
     */
    private boolean _finished;
    private AudioData[] _audioData;
    private byte[] _signature;
    private byte[] _audioBuffer;

    //--------------------------------------------------------------------
    // AlertCacheLoader
    //--------------------------------------------------------------------
    public AlertCacheLoader(Host host, NbJPEGSeqFileSet jpegFileSet, NbAudioFileSet audioFileSet)
    {
        _host = host;
        _jpegSet = jpegFileSet;
        _audioSet = audioFileSet;
        _loadAlert = true;
        _finished = false;
    }

    //--------------------------------------------------------------------
    // setCache
    //--------------------------------------------------------------------
    public void setCache(Cache cache)
    {
        _cache = cache;
    }

    //--------------------------------------------------------------------
    // cleanUp
    //--------------------------------------------------------------------
    public void cleanUp()
    {
        _finished = true;
    }

    //--------------------------------------------------------------------
    // getClipData
    //--------------------------------------------------------------------
    public MovieData[] getClipData(long startTime, long stopTime, ProgressDialog notused)
    {
        ArrayList pics = new ArrayList();

        // Get a list of the pictures in the JPEG set
        for (int i = 0; i < _jpegSet.getNumFiles(); i++)
        {
            long time = _jpegSet.getCaptureTime(i);
            // Only positive capture times become timeline entries, so the returned array can be
            // shorter than the number of files.
            if (time > 0)
                pics.add(new MovieData(time));
        }
        MovieData[] md = (MovieData[])pics.toArray(new MovieData[pics.size()]);

        /*
         * If we have audio data then go get it.
         */
        if (!_finished && _audioSet != null)
        {
            URL url;
            HttpResult result = null;

            try
            {
                // Hit the server to get the audio file.
                url = _host.createURL(_audioSet.getURL());
                HttpHints hints = new HttpHints(url);
                result = Http.execute(hints);

                int totalRead = 0;
                int numRead = 0;
                InputStream stream;

                _audioBuffer = null;
                if (!RequesterErrorHandler.error(result, "plugin.alerts.camera.badResult"))
                {
                    stream = result.getInputStream();

                    // The buffer is sized from the set's declared total size. If the stream ends
                    // early or cleanUp stops the read, the tail of the buffer stays zero.
                    _audioBuffer = new byte[(int)_audioSet.getTotalSize()];
                    // Reads in chunks of at most 4096 bytes until the buffer is full. A total size
                    // of 10000 gives reads of 4096, 4096 and 1808.
                    while (!_finished && totalRead < _audioBuffer.length
                            && (numRead = stream.read(_audioBuffer, totalRead,
                                    Math.min(4096, _audioBuffer.length - totalRead))) != -1)
                    {
                        totalRead += numRead;
                    }
                    // A single AudioData entry is created from the set's start time and kept
                    // across later calls, so getAudioData and getAllAudio return the same array.
                    if (_audioData == null)
                    {
                        _audioData = new AudioData[1];
                        _audioData[0] = new AudioData(_audioSet.getStartTime(), 1000000);
                    }
                }
            }
            catch (MalformedURLException exc)
            {
                // The movie is played without audio
            }
            catch (IOException exc)
            {
                // The movie is played without audio
                _audioBuffer = null;
            }
            finally
            {
                // Closes the HTTP result whether the read succeeded, failed, or never started
                // because of a bad result.
                if (result != null)
                    result.close();
            }
        }
        return md;
    }

    //--------------------------------------------------------------------
    // getAudioData
    //--------------------------------------------------------------------
    public AudioData[] getAudioData(long startTime, long endTime)
    {
        return _audioData;
    }

    //--------------------------------------------------------------------
    // getPictures
    //--------------------------------------------------------------------
    public synchronized void getPictures(long startTime, long stopTime, boolean wantSignature)
    {
        _loadAlert = true;

        // Audio reaches the cache at most once per download, because the buffer is cleared right
        // after it is added.
        if (_audioSet != null && _audioBuffer != null)
        {
            // Keyed by the time of the single AudioData entry, which is the audio set's start
            // time.
            _cache.addAudio(_audioData[0].getTime(), _audioBuffer);
            _audioBuffer = null;
        }

        // Get the JPEG's
        ImageRequester req = null;
        // Each frame whose capture time lies in the inclusive range startTime..stopTime and is not
        // already cached is fetched synchronously with req.run() on the caller's thread. The loop
        // ends early on stopPictureRequest or cleanUp.
        for (int i = 0; i < _jpegSet.getNumFiles() && _loadAlert && !_finished; i++)
        {
            long time = _jpegSet.getCaptureTime(i);
            if (time >= startTime && time <= stopTime)
                if (!_cache.containsPicture(time))
                {
                    req = new ImageRequester(_host, _jpegSet.getURL(i), false);
                    req.run();
                    // _loadAlert is checked again after the blocking fetch, so a frame that
                    // arrives after a stop is discarded.
                    if (req.isSuccess() && _loadAlert)
                        _cache.addPicture(time, req.getData());
                }
        }
    }

    //--------------------------------------------------------------------
    // getAllAudio
    //--------------------------------------------------------------------
    public AudioData[] getAllAudio()
    {
        return _audioData;
    }

    //--------------------------------------------------------------------
    // canSignAVI
    //--------------------------------------------------------------------
    public boolean canSignAVI()
    {
        return _signature != null;
    }

    //--------------------------------------------------------------------
    // getSignatures
    //--------------------------------------------------------------------
    public byte[][] getSignatures()
    {
        // Wraps the one signature in a one-element array, or returns null when there is none.
        if (_signature != null)
        {
            byte[][] sig = new byte[1][];
            sig[0] = _signature;
            return sig;
        }
        return null;
    }

    //--------------------------------------------------------------------
    // stopPictureRequest
    //--------------------------------------------------------------------
    public void stopPictureRequest()
    {
        _loadAlert = false;
    }
}
