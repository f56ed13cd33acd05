/*
 * Base for camera jobs that run once on a worker thread. runInternal records that thread and calls
 * doCameraJob. Either stop or the end of the run sets a done flag; whichever gets there first
 * clears the listeners, and stop also interrupts the recorded thread. Subclasses poll isDone,
 * which also reports true when the recorded thread is interrupted, and hand images to listeners
 * through fireImageEvent. The listener queue, done flag and thread reference are concurrent types
 * so stop can come from another thread.
 */
package com.calvator.surveillance.util;

import com.apc.isxc.util.NamedRunnable;
import com.apc.varlib.model.devices.Bot;
import com.calvator.util.Pair;

import java.awt.Dimension;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractCameraJob extends NamedRunnable
{
    private Bot _bot;
    private String _podVarId;
    private String _cameraId;
    private String _mode;
    /**
     * Goes true once. compareAndSet lets only the first of stop or runInternal's finally block
     * clear the listeners.
     */
    private AtomicBoolean _done;
    private Collection<CameraImageListener> _listeners;
    /**
     * Number of frames to deliver, 1 by default. CameraPushJob treats -1 as no limit.
     */
    private long _frameCount;
    private long _count;
    private long _delay;
    private boolean _retry;
    private boolean _isSurveillance;
    /**
     * Thread running runInternal, kept so stop can interrupt it. stop clears it.
     */
    private AtomicReference<Thread> _thread;
    private Dimension _requestedDimension;

    public AbstractCameraJob(Bot bot, String podVarId, String cameraId, String mode)
    {
        _bot = bot;
        _podVarId = podVarId;
        _cameraId = cameraId;
        _mode = mode;
        _done = new AtomicBoolean(false);
        _listeners = new ConcurrentLinkedQueue<CameraImageListener>();
        _frameCount = 1;
        _count = 0;
        _delay = 0;
        _retry = false;
        _isSurveillance = false;
        _thread = new AtomicReference<Thread>();
    }

    /**
     * Jobs are equal when they are of the same class and match on camera id, mode (compared with
     * Pair.equals), frame count, delay, retry and surveillance flags. Bot, pod id and the
     * delivered count are ignored.
     */
    public boolean equals(Object obj)
    {
        if ((obj != null) && (obj.getClass().equals(this.getClass())))
        {
            AbstractCameraJob other = (AbstractCameraJob) obj;
            return ((this.getCameraId().equals(other.getCameraId()))
                    && (Pair.equals(this.getMode(), other.getMode()))
                    && (this._frameCount == other._frameCount)
                    && (this.getDelay() == other.getDelay())
                    && (this.isRetry() == other.isRetry()) && (this.isSurveillance() == other.isSurveillance()));
        }
        else
        {
            return (false);
        }
    }

    public int hashCode()
    {
        // Only the camera id is hashed, and equals also compares it, so equal jobs get equal
        // hashes.
        return (_cameraId.hashCode());
    }

    protected String getName()
    {
        return (this.getClass().getSimpleName() + ": " + _cameraId);
    }

    /*
     * Runs the camera job on the current thread; the job is always marked
     * done and its listeners removed afterwards.
     */
    protected final void runInternal()
    {
        // Recorded before the done check so a stop arriving mid-run can interrupt this thread. If
        // stop ran earlier, the done check below skips the work.
        _thread.set(Thread.currentThread());
        try
        {
            if (!_done.get())
                doCameraJob();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt status that throwing InterruptedException cleared, so code
            // later on this thread still sees it.
            Thread.currentThread().interrupt();
        }
        finally
        {
            // If stop already set done, it also cleared the listeners, so the compareAndSet fails
            // and the clearing does not repeat.
            if (_done.compareAndSet(false, true))
                removeAllCameraImageListeners();
        }
    }

    protected abstract void doCameraJob() throws InterruptedException;

    public Bot getBot()
    {
        return (_bot);
    }

    public String getPodVarId()
    {
        return (_podVarId);
    }

    public String getCameraId()
    {
        return (_cameraId);
    }

    public String getMode()
    {
        return (_mode);
    }

    public final void stop()
    {
        if (_done.compareAndSet(false, true))
        {
            removeAllCameraImageListeners();
            Thread thread = _thread.get();
            if (thread != null)
            {
                // The interrupt wakes a doCameraJob that is sleeping. Once the reference is
                // cleared, isDone relies on the done flag alone.
                thread.interrupt();
                _thread.set(null);
            }
        }
    }

    public final boolean isDone()
    {
        Thread thread = _thread.get();
        // An interrupted worker thread counts as done even before the flag is set.
        if ((thread != null) && thread.isInterrupted())
            return (true);
        return (_done.get());
    }

    public long getFrameCount()
    {
        return (_frameCount);
    }

    public void setFrameCount(long frameCount)
    {
        _frameCount = frameCount;
    }

    public long getCount()
    {
        return (_count);
    }

    public void incrementCount()
    {
        // Plain long increment, not atomic. CameraPushJob compares it against the frame count.
        _count++;
    }

    public long getDelay()
    {
        return (_delay);
    }

    public void setDelay(long delay)
    {
        _delay = delay;
    }

    public boolean isRetry()
    {
        return (_retry);
    }

    public void setRetry(boolean retry)
    {
        _retry = retry;
    }

    public boolean isSurveillance()
    {
        return (_isSurveillance);
    }

    public void setSurveillance(boolean surveillance)
    {
        _isSurveillance = surveillance;
    }

    public Dimension getRequestedDimension()
    {
        return (_requestedDimension);
    }

    public void setRequestedDimension(Dimension dimension)
    {
        _requestedDimension = dimension;
    }

    public void addCameraImageListener(CameraImageListener l)
    {
        if (l != null)
            _listeners.add(l);
    }

    public void removeCameraImageListener(CameraImageListener l)
    {
        if (l != null)
            _listeners.remove(l);
    }

    public void removeAllCameraImageListeners()
    {
        // After clearing, fireImageEvent reaches no one. The concurrent queue's iterator tolerates
        // a clear made while events are being fired.
        _listeners.clear();
    }

    public boolean hasListeners()
    {
        return (!_listeners.isEmpty());
    }

    protected void fireImageEvent(CameraImageEvent event)
    {
        // Listeners are called on the firing thread, in the order they were added.
        for (CameraImageListener l : _listeners)
            l.cameraImageEvent(event);
    }

    protected void fireImageEvent(byte[] image)
    {
        // Wraps the raw bytes in a success event that is not flagged as a refresh.
        CameraImageEvent event = new CameraImageEvent(getCameraId(), image);
        for (CameraImageListener l : _listeners)
            l.cameraImageEvent(event);
    }
}
