/*
 * Collects file-object adds and deletes into one mass-config write request; the constructor queues
 * its file object as an add, and null objects are ignored by every method that takes one.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbFileObj;

public class FileCreateRequester extends MassConfigWriteRequester 
{
	public FileCreateRequester(Host host, NbFileObj fileObj) 
	{
		super(host);
		addFileObj(fileObj);
	}

	public void addFileObj(NbFileObj fileObj)
	{
		if(fileObj != null)
		{
			this.getVariableWrite().add(fileObj);
		}
	}
	
	public void deleteFileObj(NbFileObj fileObj)
	{
		if(fileObj != null)
		{
			this.getVariableWrite().delete(fileObj);
		}
	}
	
	public MassConfigWriteRequester cloneRequester(Host host) 
	{
		return null;
	}

}
