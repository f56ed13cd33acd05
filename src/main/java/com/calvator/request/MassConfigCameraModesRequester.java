package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;

public class MassConfigCameraModesRequester extends CameraRequester
	{
		/**
		 * Column order here must match the case numbers in getColumnValue.
		 */
		private static final String[]	columnNames	= new String[] {
		                                              	NLS.getString("config.panTilt.mode"), //$NON-NLS-1$
		                                              	NLS.getString("config.panTilt.flip")}; //$NON-NLS-1$
private String        _encID;
/**
 * @param host
 */
	public MassConfigCameraModesRequester(Host host,String encId)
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
	  
/**
* Returns true indicating that this row is removable or not, this method
* is overided by the subclass based on the implementation.
*/
@Override
public boolean isRowSelectable()
{
 NbCamera camera = getCamera();
 return camera != null && !camera.isRemote() && camera.isFullViewSupported();
}
  
/**
* Returns the string indicating the reason for not removing this column 
* from massconfig operation
* @return String 
*/
@Override
public String getRowUnallowedReason()
{
 String reason = NLS.getString("plugin.massconfig.panTilt.notsupported");
  NbCamera camera = getCamera();
  if(camera!=null && camera.isRemote())
    reason = NLS.getString("plugin.massconfig.panTilt.remote");
 return reason;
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
		// A missing camera shows "n/a" in every column rather than a blank.
		if(camera == null){
      return NLS.getString("sensor.na");
    }  
		switch(column)
			{
				case 0:
          if(camera.isFullView())
	         return NLS.getString("config.panTilt.fullView"); //$NON-NLS-1$
	        else
	         return NLS.getString("config.panTilt.panScan"); //$NON-NLS-1$
				case 1:
          if(camera.isFlip())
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

}
