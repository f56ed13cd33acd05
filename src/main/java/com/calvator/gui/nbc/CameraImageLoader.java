package com.calvator.gui.nbc;

import com.apc.isxc.jpeg.JpegDecoder;
import com.apc.varlib.model.devices.Bot;
import com.calvator.camera.CameraMode;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.request.nbc.botservice.GetCameraImageRequester;
import com.calvator.surveillance.util.CameraImageEvent;
import com.calvator.surveillance.util.CameraImageListener;
import com.calvator.surveillance.util.CameraPushJob;
import com.calvator.threadsched.ThreadPool;
import com.calvator.util.Log;
import com.calvator.widgets.ImageDisplayer;

import java.lang.reflect.InvocationTargetException;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.SwingUtilities;

/**
 * This is a wrapper around the camera request. It allows the request to be
 * stopped and started.
 *
 * @see ImageDisplayer
 *
 */
public class CameraImageLoader implements CameraImageListener
{

    /**
     * The ImageDisplayer to pass the image through to.
     */
    private ImageDisplayer   _displayer;

    /**
     * The JpegDecoder is used to decode images as they are received.
     */
    private JpegDecoder      _decoder;

    /**
     * Push camera job.
     */
    private CameraPushJob    _cameraJob;

    /**
     * Bot to receive image from.
     */
    private Bot              _bot;

    /**
     * Pod variable id.
     */
    private String           _podVarId;

    /**
     * Camera UID.
     */
    private String           _uid;

    /**
     * Camera mode id.
     */
    private String           _mode;

    /**
     * The sleep delay between requests.
     */
    private int              _delay;

    /**
     * Is loading currently running?
     */
    private boolean          _running;

    /**
     * The running polling loop, or null; a loop that no longer finds itself here ends.
     */
    private volatile RunLoop _runLoop;

    /**
     * The Listener callback.
     */
    private Listener         _listener;

    /**
     * Try to do push model.
     */
    private boolean          _tryDirect;

    /**
     * This class is used to notify clients that a new image has been loaded.
     *
     */
    public static class Event extends EventObject
    {

        /**
         * The time the image request was started.
         */
        private long         _time;

        public
        Event(Object source, long time)
        {
            super(source);
            _time = time;
        }

        public long
        getTimeInMillis()
        {
            return _time;
        }
    }

    /**
     * This interface should be implemented by classes who would like to be
     * notified that the CameraImageLoader ran.
     *
     */
    public static interface Listener extends EventListener
    {

        public void
        cameraImageLoaderEvent(Event e);
    }

    /**
     * The CameraImageLoader is associated with the ImageDisplayer.
     *
     * @param displayer
     *            The ImageDisplayer that displays the images.
     */
    public
    CameraImageLoader(ImageDisplayer displayer)
    {
        this(displayer, null);
    }

    /**
     * The CameraImageLoader is associated with the ImageDisplayer. A
     * temporary image may be displayed while the real image is loaded for the
     * first time.
     *
     * @param displayer
     *            The ImageDisplayer that displays the images.
     * @param image
     *            A temporary image to read.
     */
    public
    CameraImageLoader(ImageDisplayer displayer, byte[] image)
    {
        _displayer = displayer;
        // The default polling delay is 5 seconds.
        _delay = 5000;
        _tryDirect = true;

        // Create and initialize a decoder first.
        if (image != null)
        {
            // Decodes the placeholder now so something is shown before the first real image
            // arrives.
            _decoder = new JpegDecoder(image);
            _decoder.decode(image, 0, image.length);
            _displayer.setImage(_decoder.getImage());
        }

    }

    public void
    cameraImageEvent(CameraImageEvent evt)
    {
        if (evt.isSuccess())
        {
            if (isRunning())
            {
                setImage(evt.getImage(), System.currentTimeMillis());
            }
        }
        else
        {
            if (isRunning())
            {
                // On a push failure the bot is marked unreachable before restarting, so start()
                // can fall back to the polling thread instead of pushing again.
                BCApp.setConsoleCantConnect(_bot.getId());
                stop();
                start();
            }
        }
    }

    public void
    setTryDirect(boolean bool)
    {
        _tryDirect = bool;
    }

    /**
     * Set Bot and Camera to load image from.
     *
     * @param bot
     *            Bot
     * @param variableId
     *            Camera variable id
     * @param uid
     *            Camera UID
     * @param mode
     *            Camera mode
     */
    public synchronized void
    setCameraToLoad(Bot bot, String variableId, String uid, CameraMode mode)
    {
        // Stops first so a running job never mixes the old camera with the new settings.
        stop();
        _bot = bot;
        _podVarId = variableId;
        _uid = uid;
        _mode = mode == null ? null : mode.getId();
    }

    /**
     * Sets an image for the displayer.
     *
     * @param image
     *            An image to display.
     * @param time
     *            The time this image was received (milliseconds)
     */
    public void
    setImage(byte[] image, long time)
    {
        synchronized (this)
        {
            if (_decoder == null)
            {
                _decoder = new JpegDecoder(image);
            }

            // If the reused decoder rejects the image, for example after a size change, a fresh
            // decoder is built and tried once; that second result is ignored.
            if (!_decoder.decode(image, 0, image.length))
            {

                //Refresh the decoder
                _decoder = new JpegDecoder(image);
                _decoder.decode(image, 0, image.length);
            }

        }

        // Swing components must be updated on the event thread, so off-thread calls wait for it.
        if (SwingUtilities.isEventDispatchThread())
        {
            updateImage(time);
        }
        else
        {
            try
            {
                final long newtime = time;
                Runnable runner = new Runnable()
                {
                    public void
                    run()
                    {
                        updateImage(newtime);
                    }
                };
                SwingUtilities.invokeAndWait(runner);

            }
            catch (InterruptedException e)
            {
                Log.warn(this, "Unable to retrieve image for camera: " + _uid, e);
            }
            catch (InvocationTargetException e)
            {
                Log.warn(this, "Unable to retrieve image for camera: " + _uid, e);
            }
        }
    }

    private void
    updateImage(long time)
    {
        // Lock held only while the decoder is read, so the listener runs without the lock.
        synchronized (this)
        {
            _displayer.setImage(_decoder.getImage());
        }
        // Sends an event to the listeners to let them know that the image
        // has been loaded.
        if (_listener != null)
        {
            _listener.cameraImageLoaderEvent(new Event(this, time));
        }
    }

    /**
     * Set the listener to be notified after the image has been decoded and set.
     *
     * @param l
     */
    public void
    setListener(Listener l)
    {
        _listener = l;
    }

    /**
     * This method starts the thread which loads the camera images. If the
     * thread is already started, this method returns immediately.
     */
    public synchronized void
    start()
    {
        if (!isRunning())
        {
            // Push is used when enabled and allowed for this bot; otherwise a polling thread is
            // started.
            if (_tryDirect && BCApp.tryDirect(_bot.getId()))
            {
                _running = true;
                _cameraJob = new CameraPushJob(_bot, _podVarId, _uid, _mode);
                _cameraJob.addCameraImageListener(this);
                _cameraJob.setDelay(_delay);
                _cameraJob.setRetry(false);
                // -1 asks the push job for an unbounded stream of frames.
                _cameraJob.setFrameCount(-1);
                ThreadPool.getInstance().scheduleJob(_cameraJob);
            }
            else
            {
                _running = true;
                _runLoop = new RunLoop();
                new Thread(_runLoop).start();
            }
        }
    }

    /**
     * Stops the thread that loads the camera images. The thread will not
     * terminate immediately. The thread may still finish executing the current
     * request. If the thread is not running, this method returns immediately.
     */
    public synchronized void
    stop()
    {
        // The polling loop checks this flag and its own entry, so clearing them ends the loop
        // after its current request, even if a start follows at once.
        _running = false;
        _runLoop = null;

        if (_cameraJob != null)
        {
            _cameraJob.stop();
            _cameraJob = null;
        }
        else
        {
            // Wakes a polling thread waiting in wait(_delay) so it sees _running is false at once.
            notify(); // notify sleeper to stop and mark running false
        }
    }

    /**
     * Set the delay between loading operations in milliseconds. A value of less
     * than one
     * disables the delay time, so requests are immediately made in a high speed
     * loop.
     *
     * @param delay
     *            The delay in milliseconds.
     */
    public synchronized void
    setDelay(int delay)
    {
        _delay = delay;

        // A push job picks up a new delay only when recreated; the polling loop reads _delay on
        // each pass.
        if (_cameraJob != null)
        {
            stop();
            start();
        }
    }

    private void
    loadImage()
    throws InterruptedException
    {
        ImageCallback callback = new ImageCallback();
        GetCameraImageRequester req = null;

        req = new GetCameraImageRequester(
            _bot.getHost(),
            _uid,
            _mode,
            callback
        );

        req.run();

        RequesterErrorHandler.warn(req, null);
    }

    private synchronized boolean
    isRunning()
    {
        return _running;
    }

    private class ImageCallback
    implements
    GetCameraImageRequester.Callback
    {

        public void
        processCameraImage(long time, byte[] image)
        {
            // Drops images that arrive after stop().
            if (isRunning())
            {
                CameraImageLoader.this.setImage(image, time);
            }
        }
    }

    /**
     * This thread loads image, sleeps, and then loads again until it is
     * instructed to exit.
     *
     */
    private class RunLoop implements Runnable
    {

        public void
        run()
        {
            try
            {
                while (isRunning() && _runLoop == this)
                {
                    loadImage();
                    synchronized (CameraImageLoader.this)
                    {
                        // A delay below 1 skips waiting entirely, so requests run back to back.
                        if (_delay > 0)
                        {
                            CameraImageLoader.this.wait(_delay);
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                // Do nothing, since it is interrupted notify and it was
                // meant to be interrupted.
            }
        }
    }
}
