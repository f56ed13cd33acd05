package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.camera.CameraMotionSettings;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;

public class MassConfigCameraMotionRequester extends CameraRequester
	{
		/**
		 * Column order here must match the case numbers in getColumnValue.
		 */
		private static final String[]	columnNames	= new String[] {
		                                              	NLS.getString("config.motion.enabled"), //$NON-NLS-1$
		                                              	NLS.getString("config.motion.outline")}; //$NON-NLS-1$

/**
 * @param host
 */
	public MassConfigCameraMotionRequester(Host host,String encId)
		{
			super(host,encId);
			setRequestKey(encId);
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
			if(!success)
				return ""; //$NON-NLS-1$
			NbCamera camera = getCamera();
			if(camera == null)
        return NLS.getString("sensor.na");  //$NON-NLS-1$
			CameraMotionSettings	settings	= camera.getMotionSettings();
			switch(column)
				{
					case 0:
						// A camera with motion disabled always shows "no", whatever its stored
						// motion settings say.
						if(settings.isEnabled() && !camera.isMotionDisabled())
             return NLS.getString("generic.yes"); //$NON-NLS-1$
						else
             return NLS.getString("generic.no"); //$NON-NLS-1$
					case 1:
						// The outline column follows the same rule as the enabled column.
						if(settings.isShowOutline() && !camera.isMotionDisabled())
             return NLS.getString("generic.yes"); //$NON-NLS-1$
						else
             return NLS.getString("generic.no"); //$NON-NLS-1$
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
			return columnNames;
		}

	/* (non-Javadoc)
	 * @see com.calvator.request.MassConfigRequester#getVisibleColumnCount()
	 */
	@Override
	public int getVisibleColumnCount()
		{
			return columnNames.length;
		}
	/**
	 * Returns true indicating that this row is removable or not, this method
	 * is overided by the subclass based on the implementation.
	 */
	@Override
	public boolean isRowSelectable()
	{
		boolean rc = true;
		NbCamera camera = getCamera();
		if(camera == null){
      rc = false;
		}else{
      rc = !camera.isMotionDisabled() && !camera.isRemote();
		}
		return rc;
	}
		  
	/**
	 * Returns the string indicating the reason for not removing this column 
	 * from massconfig operation
	 * @return String 
	 */
	@Override
	public String getRowUnallowedReason()
	{
		String reason = NLS.getString("config.motion.isDisabled");
		NbCamera camera = getCamera();
		if(camera!=null && camera.isRemote())
      reason = NLS.getString("plugin.massconfig.camera.remote.mask");
		return reason;
	}

}
