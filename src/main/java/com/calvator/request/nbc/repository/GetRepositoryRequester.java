package com.calvator.request.nbc.repository;

import com.apc.isxc.util.Host;
import com.calvator.model.remoteresource.RemoteResourceConfig;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Gets the server's repository, where it keeps the data it collects: the network share it is on
 * (null when on the server's own disk), and its size and free space in bytes.
 */
public class GetRepositoryRequester extends AbstractXmlServerRequester
{
	private RemoteResourceConfig _location;
	private long _size;
	private long _free;

	public GetRepositoryRequester(Host host)
	{
		super(host, "/nbc/compress/repository/get");
	}

	public RemoteResourceConfig getLocation()
	{
		return _location;
	}

	public long getSize()
	{
		return _size;
	}

	public long getFree()
	{
		return _free;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		// Values are read in order: location, size, free space. The location may be null, but size
		// and free must be Long, and a null fails when unboxed.
		_location = (RemoteResourceConfig)input.readObject();
		_size = ((Long)input.readObject()).longValue();
		_free = ((Long)input.readObject()).longValue();
	}
}
