/*
 * Streams frames from a camera over a server-push HTTP connection and hands each frame to the
 * job's listeners. doStream opens the stream, reads parts until the frame limit or the end of the
 * stream, then reopens with growing waits after a drop. open first queries the enclosure's camera
 * variables with forced authentication, picks a camera mode, and opens the stream URL. It leaves
 * the connection in _push and a query failure in _problem. If the first open fails, an error event
 * is fired and the job stops.
 */
package com.calvator.surveillance.util;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.calvator.camera.CameraMode;
import com.calvator.camera.SurveillanceCameraSettings;
import com.calvator.net.url.HttpUtils;
import com.calvator.net.url.ServerPush;
import com.calvator.parser.variable.NbCamera;
import com.calvator.surveillance.request.bot.SurveillanceRequester;

import java.awt.Dimension;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class CameraPushJob extends AbstractCameraJob
{
    /**
     * Milliseconds slept between whole stream attempts when retry is on.
     */
    private static final int RECONNECT_WAIT = 1000;
    /**
     * Timeout given to each ServerPush connection.
     */
    private static final int TIMEOUT = 45000;

    /**
     * Open push connection or null. open sets it, and doStream closes and clears it after each
     * read attempt.
     */
    private ServerPush _push;
    /**
     * Cause of a failed open, sent in the error event. It is set only on query and URL failures,
     * so it may be null.
     */
    private Throwable _problem;

    public CameraPushJob(Bot bot, String podVarId, String cameraId, String mode)
    {
        super(bot, podVarId, cameraId, mode);
    }

    protected void doCameraJob() throws InterruptedException
    {
        while (!this.isDone())
        {
            doStream();

            if (!isDone())
            {
                if (isRetry())
                {
                    Thread.sleep(RECONNECT_WAIT);
                }
                else
                {
                    this.stop();
                }
            }
        }

        // Closes any connection still held once the loop ends.
        if (_push != null)
            _push.close();
    }

    private boolean open()
    {
        // A job that is already done skips everything and reports success, so callers leave their
        // loops through isDone.
        if (!isDone())
        {
            Host host = getBot().getHost();

            // Query the camera variables directly, forcing authentication.
            SurveillanceRequester req = new SurveillanceRequester(host, getPodVarId());
            req.setForceAuthentication(true);
            // Only a job with retry off gets the 10000 timeout on the camera query; retrying jobs
            // keep the requester's default.
            if (!isRetry())
                req.setTimeout(10000);
            req.setRunDirect(true);
            req.run();

            if (!req.isSuccess())
            {
                // The failure is logged with the URL return code, and the requester's problem is
                // kept for the error event.
                int rc = req.getURLReturnCode();
                warn("Attempted connection to camera: " + getCameraId() + " "
                        + HttpUtils.getURLReturnCodeString(rc));
                _problem = req.getProblem();
                return (false);
            }

            // -1 marks that no mode has been chosen. It is checked again after each search below.
            int modeIndex = -1;
            NbCamera nbCamera = req.getSurveillanceCamera();
            if (nbCamera != null)
            {
                SurveillanceCameraSettings settings = nbCamera.getSurveillanceSettings();

                // With no named mode, the choice goes by the requested size, or 320x240 when none
                // was requested. 356x292 is the last fallback.
                if (getMode() == null)
                {
                    Dimension requestedDimension = getRequestedDimension();
                    if (null != requestedDimension)
                    {
                        /*
                         * Get the list of available modes, and pick one that's
                         * at least as big as the desired dimension.
                         */
                        int modeCount = nbCamera.getModeCount();
                        // Scans modes from the last index down and takes the first whose width and
                        // height both reach the request. For example, a 300x200 request against
                        // modes 640x480, 320x240, 160x120 at indexes 0 to 2 fails at index 2 and
                        // takes 320x240.
                        for (int index = modeCount - 1; index >= 0; index--)
                        {
                            Dimension d = nbCamera.getModeResolution(index);

                            if ((d.getHeight() >= requestedDimension.getHeight())
                                    && (d.getWidth() >= requestedDimension.getWidth()))
                            {
                                modeIndex = nbCamera.getModeResolutionIndex(d);
                                break;
                            }
                        }
                    }
                    else
                        /* No requested size, so try 320x240. */
                        modeIndex = nbCamera.getModeResolutionIndex(new Dimension(320, 240));
                    /*
                     * If we don't have a mode now, we'll try 356x292.
                     */
                    if (modeIndex == -1)
                        modeIndex = nbCamera.getModeResolutionIndex(new Dimension(356, 292));
                }
                else
                {
                    // We're looking for a specific mode
                    CameraMode cameraMode = nbCamera.getMode(getMode());
                    // An unknown mode name leaves modeIndex at -1, which leads to the mode error
                    // below.
                    if (cameraMode != null)
                        modeIndex = nbCamera.getModeResolutionIndex(cameraMode.getSize());
                }
                if (modeIndex != -1)
                {
                    // Surveillance job on a camera with surveillance disabled:
                    // fetch a single frame only.
                    if (isSurveillance() && !settings.isEnabled())
                        setFrameCount(1);

                    try
                    {
                        // The delay is narrowed to int here; a long outside int range keeps only
                        // its low 32 bits.
                        String page = nbCamera.getStreamURL(modeIndex, (int) getDelay(),
                                isSurveillance());
                        _push = new ServerPush(host.createURL(page), TIMEOUT);
                        int rc = _push.open();
                        // Once the job is stopped, the open counts as success whatever the code,
                        // so callers exit through isDone. The connection left in _push is then
                        // closed by doStream's cleanup.
                        if (isDone() || (rc == HttpURLConnection.HTTP_OK))
                            return (true);
                        else
                        {
                            // A non-OK response closes and drops the connection so no half-open
                            // stream is left in _push.
                            _push.close();
                            _push = null;
                            warn("Attempted connection to camera: " + getCameraId() + " "
                                    + HttpUtils.getURLReturnCodeString(rc));
                            return (false);
                        }
                    }
                    catch (MalformedURLException e)
                    {
                        // Kept so the error event fired after a failed first open can carry the
                        // cause.
                        _problem = e;
                        warn("Error creating camera stream url.", e);
                        if (_push != null)
                            _push.close();
                        return (false);
                    }
                }
                else
                {
                    // No usable mode was found.
                    warn("Error querying camera mode for camera: " + getCameraId(), null);
                    return (false);
                }
            }
            else
            {
                // No camera variable came back for this enclosure, so there is nothing to stream.
                warn("No camera found for: " + getCameraId(), null);
                return (false);
            }
        }

        return (true);
    }

    private void doStream() throws InterruptedException
    {
        // Milliseconds to wait before each reopen, indexed by consecutive failed attempts; past
        // the end of the table each wait is 30000. The first reopen waits 0, the third 2000, the
        // eighth 30000.
        long[] retryInterval = new long[] { 0, 1000, 2000, 5000, 10000, 15000, 20000 };
        int retries = 0;
        // Only a failure of this first open ends the job. Failed reopens inside the loop keep
        // retrying until the job is stopped.
        if (!open())
        {
            this.fireImageEvent(new CameraImageEvent(getCameraId(), _problem));
            this.stop();
            return;
        }

        boolean reOpen = false;
        boolean isOpen = true;

        while (!this.isDone())
        {
            // reOpen stays true while isOpen is false, so repeated failures step further through
            // the wait table.
            if (reOpen)
            {
                long wait = 30000;
                if (retries < retryInterval.length)
                {
                    wait = retryInterval[retries];
                }
                Thread.sleep(wait);
                retries++;
                // Checked again after the sleep so a job stopped in the meantime does not
                // reconnect.
                if (!this.isDone())
                    isOpen = open();
            }

            if (isOpen)
            {
                reOpen = false;

                try
                {
                    byte[] part = null;

                    // Read once per connection; -1 means stream until stopped.
                    long frameCount = getFrameCount();
                    // Only the first frame of each connection is flagged as a refresh.
                    boolean isRefresh = true;

                    // Reading stops when the job is done, the frame limit is met, no connection is
                    // held, or getPart returns null at the end of the stream.
                    while (!isDone() && ((getCount() < frameCount) || (frameCount == -1))
                            && (_push != null) && ((part = _push.getPart()) != null))
                    {
                        if (!this.isDone())
                        {
                            this.incrementCount();
                            this.fireImageEvent(new CameraImageEvent(getCameraId(), _push
                                    .createByteArrayFromPart(), isRefresh));
                            isRefresh = false;
                        }
                        // Reaching the limit stops the whole job; with a frame count of 1, one
                        // frame is delivered and the job ends. The count is never reset, so frames
                        // from earlier connections count toward the limit.
                        if ((frameCount != -1) && (getCount() == frameCount))
                            this.stop();
                    }
                    // The stream ended while the job is still running, so a reconnect is
                    // scheduled.
                    if (!this.isDone())
                    {
                        reOpen = true;
                    }
                }
                catch (SocketTimeoutException e)
                {
                    // A timeout triggers a reconnect without a log entry, unlike the other I/O
                    // errors below.
                    if (!this.isDone())
                    {
                        reOpen = true;
                    }
                }
                catch (IOException e)
                {
                    if (!this.isDone())
                    {
                        reOpen = true;
                        warn("Disconnected from device: " + getBot().getHost().getHostString(), e);
                    }
                }
                finally
                {
                    // The connection is closed after every read attempt, so each reconnect starts
                    // a fresh stream.
                    if (_push != null)
                    {
                        _push.close();
                        _push = null;
                    }
                }

                // A connection that opened resets the wait table, so the next drop starts again at
                // the shortest wait.
                retries = 0;
            }
        }

        // Closes a connection still held when the job ended right after opening, before any read.
        if (_push != null)
        {
            _push.close();
            _push = null;
        }
    }

    protected void warn(String msg, Throwable exception)
    {
        // Logs through this class's log4j logger; the exception may be null.
        Logger.getLogger(this.getClass()).warn(msg, exception);
    }

    protected void warn(String msg)
    {
        Logger.getLogger(this.getClass()).warn(msg);
    }
}
