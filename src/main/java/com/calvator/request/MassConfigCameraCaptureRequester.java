/*
 * Supplies three mass-configuration table cells for one camera's capture settings, all shown as
 * centered strings: mode label, capture rate, and capture time after the pre-alarm part.
 * getColumnValue reads the camera that CameraRequester fetched for the given enclosure id. When a
 * duration is zero, it first derives that duration from picture counts and sets it on the capture
 * settings.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.camera.CameraRate;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.CameraCaptureSettings;
import com.calvator.parser.variable.NbCamera;

public class MassConfigCameraCaptureRequester extends CameraRequester
	{
		/**
		 * Header order matches the column numbers handled in getColumnValue: 0 is mode, 1 is rate
		 * and 2 is capture time.
		 */
		private static final String[]	COLUMN_NAMES	= new String[] {
		                                              NLS.getString("config.capture.mode"), //$NON-NLS-1$
		                                              NLS.getString("config.capture.rate"),  //$NON-NLS-1$
		                                              NLS.getString("config.capture.captureTime")}; //$NON-NLS-1$
private String        _encID;

/**
 * @param host
 */
	public MassConfigCameraCaptureRequester(Host host,String encId)
		{
			super(host,encId);
			_encID = encId;
			setRequestKey(_encID);
		}

	/* (non-Javadoc)
	 * @see com.calvator.request.MassConfigRequester#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int column)
		{
			return MassConfigSetRequester.CenteredString.class;
		}

	/* (non-Javadoc)
	 * @see com.calvator.request.MassConfigRequester#getColumnValue(int, boolean)
	 */
	@Override
	public Object getColumnValue(int column, boolean success)
		{
			// A failed request shows an empty cell, and a missing camera shows the localized
			// not-available text.
			if(!success)
				return ""; //$NON-NLS-1$
			NbCamera camera = getCamera();
			if(camera == null)
	      return NLS.getString("sensor.na"); //$NON-NLS-1$
      CameraCaptureSettings captureSettings = camera.getCaptureSettings();
      int modeIndex = captureSettings.getMode();
      int qualIndex = camera.getQualityIndex();
			switch(column)
			{
				case 0:
				  return camera.getModeLabel(modeIndex);
        case 1: {
				  int rate = captureSettings.getInterval();
				  // The rate cell shows the label of the rate whose interval equals the stored
				  // one, taken from the rates offered for this mode and quality. If no rate
				  // matches, the cell is empty.
				  CameraRate[] rates = CameraRate.getCameraRates(camera, modeIndex, qualIndex);
				  for (int cnt = 0; cnt < rates.length; cnt++) {
				    if (rates[cnt].getInterval() == rate)
				      return rates[cnt].toString();
				  }
				  return "";
				  }
        case 2: {
          // A zero pre-duration becomes the pre-picture count times the interval in ms, truncated
          // to whole seconds; for example, 5 pictures at 400 ms give 2.
          if (captureSettings.getPreDuration() == 0) {
            int prePix = captureSettings.getNumPrePictures();
            double interval = captureSettings.getInterval();
            int captureTime = (int) (prePix * interval / 1000); // interval is in ms
            captureSettings.setPreDuration(captureTime);
          }
          // A zero total duration becomes total pictures times interval, plus the delay and the
          // pre-duration, each in whole seconds; this step must follow the pre-duration step
          // because it adds that value. For example, 10 pictures at 500 ms with a 3000 ms delay
          // and a pre-duration of 2 give 5+3+2 = 10, and the cell then shows 10 - 2 = 8.
          if (captureSettings.getTotalDuration() == 0) {
            int totalPix = captureSettings.getTotalNumPictures();
            double interval = captureSettings.getInterval();
            int captureTime = (int) (totalPix * interval / 1000); // interval is in ms
            int delay = captureSettings.getDelay() / 1000;
            captureSettings.setTotalDuration(captureTime + delay
                + captureSettings.getPreDuration());
          }

          // Capture time is the total duration minus the prealarm capture time.
          int captureTime = captureSettings.getTotalDuration() - captureSettings.getPreDuration();
          return captureTime + "";
          }
				// Column numbers other than 0 to 2 give null.
				default:
					return null;
			}
		}

	/* (non-Javadoc)
	 * @see com.calvator.request.MassConfigRequester#getMassConfigColumnNames()
	 */
	@Override
	public String[] getMassConfigColumnNames()
		{
			return COLUMN_NAMES;
		}

	/* (non-Javadoc)
	 * @see com.calvator.request.MassConfigRequester#getVisibleColumnCount()
	 */
	@Override
	public int getVisibleColumnCount()
		{
			return COLUMN_NAMES.length;
		}

}
