package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbFileObj;
import com.calvator.parser.variable.NbMap;

/**
	Writes a map object and, optionally, an updated map file object.
 */
public class MapWriteRequester extends MassConfigWriteRequester
{
	public MapWriteRequester(Host host, NbMap map)
	{
		super(host);
		getVariableWrite().add(map);
	}

	public void updateMapFileObject(NbFileObj fileObj)
	{
		getVariableWrite().add(fileObj);
	}

	/**
	 * Returns null, so this write is never copied to other hosts.
	 */
	public MassConfigWriteRequester cloneRequester(Host host)
	{
		return null;
	}
}
