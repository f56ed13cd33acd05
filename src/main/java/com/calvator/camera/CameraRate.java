package com.calvator.camera;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.CameraQualityModeInfo;
import com.calvator.parser.variable.NbCamera;

public class CameraRate implements Comparable {

    /**
     * Frame intervals in milliseconds, from slowest to fastest; getByFps returns a prefix of this
     * list.
     */
    private static final int[] INTERVALS = {30000, 20000, 15000, 10000, 5000, 3000, 2000, 1000, 500, 333, 250, 200, 125, 100, 66, 50, 33};

    /**
     * Converts a frame interval to a human-readable string.
     * @param interval the reciprocal of frame rate (ms/frame)
     * @return seconds per frame when the interval exceeds one second,
     *     otherwise frames per second
     */
    public static String toString (int interval) {
        // Integer division truncates, so 2500 ms shows as 2 seconds and 66 ms as 15 frames per
        // second; an interval of 0 throws.
        if (interval > 1000) {
            return NLS.getString ("camera.sec_frame", new Integer (interval / 1000));
        }
        else {
            return NLS.getString ("camera.frame_sec", new Integer (1000 / interval));
        }
    }

    /**
     * Returns the list of interactive camera (capture) frame rates that can be selected (by a client
     * application).  The list is limited by the two main operating factors of the camera: <ul>
     * <li>The camera capture rate limit of the capture mode.
     * <li>The client-specified limit expressed as a percentage of the camera capture rate limit.
     * </ul>
     * @param nbCamera the camera
     * @param modeIndex the capture mode index of the camera
     * @param percent the target percentage of the camera capture rate limit
     * @return an array of possible frame rates whose maximum is less than or equal to
     *     the values specified by the <code>nbCamera</code> and
     *     <code>percent</code> arguments.
     */
    public static CameraRate[] getInteractiveRates (NbCamera nbCamera, int modeIndex, int percent) {
        // The percentage scales the mode maximum, for example 30 fps at 50 percent gives 15 fps.
        return getByFps (nbCamera.getModeMaximumRate (modeIndex) * 0.01 * percent);
    }

    /**
     * Returns the list of camera (capture) frame rates that can be selected.  The list is determined by two factors:<ul>
     * <li>camera capture limit which is specified by the camera's quality mode info.
     * <li>the specified quality mode.
     * </ul>
     * @param nbCamera the camera
     * @param modeIndex the capture mode index of the camera
     * @param qualIndex the quality (compression) mode index of the camera
     * @return an array of possible frame rates whose maximum is less than or equal to
     *     the values specified by the <code>nbCamera</code>, <code>modeIndex</code> and
     *     <code>qualIndex</code> arguments.
     */
    public static CameraRate[] getCameraRates (NbCamera nbCamera, int modeIndex, int qualIndex) {
        CameraQualityModeInfo info = nbCamera.getQualityModeInfo();
        return getByFps (info.getMaximumRate (qualIndex, modeIndex));
    }

    /**
     * A 15 fps maximum gives minInterval 66, and the scan from the fast end stops at 66 (index
     * 14), so 15 rates from 30000 down to 66 are returned. If no interval qualifies, only the
     * 30000 entry is returned.
     */
    public static CameraRate[] getByFps (double maxRate) {
        /// find the first interval that is equal to or above the interval
        /// of the specified maximum rate
        int minInterval = (int) (1000 / maxRate);
        int maxIndex = 0;
        for (int i = INTERVALS.length - 1; i >= 0; i--) {
            if (minInterval <= INTERVALS [i]) {
                maxIndex = i;
                break;
            }
        }
        CameraRate[] rates = new CameraRate [maxIndex + 1];
        for (int i = 0; i <= maxIndex; i++) {
            rates [i] = new CameraRate (INTERVALS [i]);
        }
        return rates;
    }

    private int _interval;

    public CameraRate (int interval) {
        _interval = interval;
    }

    public int getInterval() {
        return _interval;
    }

    public double getFramesPerSecond() {
        return 1000.0 / _interval;
    }

    public String toString() {
        return toString (_interval);
    }

    public boolean equals (Object obj) {
        if (obj == null || !obj.getClass().equals (getClass())) {
            return false;
        }
        CameraRate other = (CameraRate) obj;
        return getInterval() == other.getInterval();
    }
    
     public int compareTo (Object obj) {
        CameraRate other = (CameraRate) obj;
        // A shorter interval sorts later, so rates sort from slowest to fastest.
        return other.getInterval() - getInterval();
    }
}
