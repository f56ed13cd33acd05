package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbCamera;

/**
 * CameraImageRequester is a subclass of ImageRequester. It allows the user
 * to request a camera image by specifying the camera ID.
 * Be sure to call the getHttpError function to get more information
 * (URL, timestamp, webpage result code).
 */
public class CameraImageRequester extends ImageRequester
{
	/**
	 * Public constructor where the actual camera object is passed as an argument.
	 * This function allows the developer to get the latest camera image from all
	 * the available cameras on the device.
	 * 
	 * @param host the Host that should be used to make the HTTP request.
	 * @param nbCamera the NbCamera object.
	 * @param modeIndex an index that specifies the latest image: current or fullsize.
	 */
	public CameraImageRequester(Host host, NbCamera nbCamera, int modeIndex)
	{
		super(host);
		// The page differs from the uid/mode constructor only in where the id and mode come from;
		// both give /images/<id>/<mode>/campic.jpg.
		setPage(getImageURL(nbCamera, modeIndex));
	}

	/**
	 * Public constructor that specifies the camera ID rather than the actual camera
	 * object. This function allows the developer to get the latest camera image from
	 * all the available cameras on the device.
	 * 
	 * @param host the Host that should be used to make the HTTP request.
	 * @param uid the unique id of the camera whose image is being requested.
	 * @param mode the mode: "current" or   "fullsize" for the latest image.
	 */
	public CameraImageRequester(Host host, String uid, String mode)
	{
		super(host);
		StringBuffer buf = new StringBuffer();

		// For uid "3" and mode "current" the page is /images/3/current/campic.jpg.
		buf.append("/images/" );
		buf.append(uid);
		buf.append('/');
		buf.append(mode);
    buf.append("/campic.jpg");
    
    setPage(buf.toString());
	}
	
	/**
	 * @param camera the NbCamera object.
	 * @param modeIndex an index that specifies the latest image: current or fullsize.
	 * 
	 * @return the page URI used to get the camera image.
	 */
	public static String getImageURL(NbCamera camera, int modeIndex)
	{
		StringBuffer buf = new StringBuffer();

		buf.append("/images/");
		buf.append(camera.getId());
		buf.append('/');
		// The mode text comes from the camera for the given index, so the index must be one the
		// camera accepts.
		buf.append(camera.getMode(modeIndex));
		buf.append("/campic.jpg");
		
		return buf.toString();
	}
}
