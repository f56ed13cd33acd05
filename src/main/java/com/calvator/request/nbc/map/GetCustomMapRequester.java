/*
 * Requests the custom map for one device group, sending its id as nbDeviceGroupID, and reads back
 * the map and its background image. The two arrive as separate objects in the reply, and both
 * getters return null until handleXmlResult has run.
 */
package com.calvator.request.nbc.map;

import com.apc.isxc.util.Host;
import com.calvator.model.map.CustomMap;
import com.calvator.model.map.MapBackgroundImage;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetCustomMapRequester extends AbstractXmlServerRequester {
	private String _deviceGroupId;
	private CustomMap _map;
	private MapBackgroundImage _image;
	
	public GetCustomMapRequester(Host host, String deviceGroupId) {
		super(host, "/nbc/compress/map/getCustomMap");
		_deviceGroupId = deviceGroupId;
	}
	
	public String getDeviceGroupId() {
		return _deviceGroupId;
	}
	
	public CustomMap getCustomMap() {
		return _map;
	}
	
	public MapBackgroundImage getMapBackgroundImage() {
		return _image;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		hints.addParameter("nbDeviceGroupID", _deviceGroupId);
		return hints;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// The map is read first and the image second, matching the stream order; swapping them
		// would throw ClassCastException.
		_map = (CustomMap)input.readObject();
		_image = (MapBackgroundImage)input.readObject();
	}
	
	

}
