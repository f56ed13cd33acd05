/*
 * Maps record names to headers in a HashMap; DataFile keeps one for live and one for deleted
 * records and clears both before rescanning the file. Adding a header whose name is present
 * replaces the earlier entry, and lookups and removals go by the header's current name.
 */
package com.calvator.storage;

import java.util.HashMap;
import java.util.Iterator;

final class Index
{
	private HashMap _headers;

    //  CONSTRUCTOR ____________________________________

	protected Index ()
	{
		_headers = new HashMap ();
	}

    //  PACKAGE METHODS ________________________________

	protected void addHeader (Header header)
	{
		_headers.put (header.getName(), header);
	}
	protected void delHeader (Header header)
	{
		_headers.remove (header.getName());
	}
	protected Header findHeader (String name)
	{
		return (Header) _headers.get (name);
	}
	protected void clear ()
	{
		_headers.clear ();
	}
	protected int size ()
	{
		return _headers.size ();
	}
	protected Iterator getHeaderNames ()
	{
		return _headers.keySet().iterator ();
	}
	protected Iterator getHeaders ()
	{
		return _headers.values().iterator ();
	}

}
