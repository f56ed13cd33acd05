/*
 * Runs a list of requesters one after another in the order they were added, stopping at the first
 * failure. isSuccess reports whether all of them succeeded, and an empty list counts as success.
 * The table methods return null or zero, and this requester sends no query of its own.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

import java.util.ArrayList;

public class MassConfigSetRequestListRequester extends MassConfigSetRequester
{
	private ArrayList setRequesters = new ArrayList();
	/**
	 * Starts false, so isSuccess reads false until a run completes without failure.
	 */
	private boolean isSuccess = false;

   public MassConfigSetRequestListRequester(Host host)
   {
      super(host);
   }

   public String [] getMassConfigColumnNames()
   {
      return null;
   }

	public Object getColumnValue(int column, boolean success)
	{
		return null;
	}

  	public Class getColumnClass(int column)
  	{
		return null;
  	}

  	public int getVisibleColumnCount()
  	{
  		return 0;
  	}

	public void addRequester(VariableSetRequester req)
	{
		setRequesters.add(req);
	}

	public VariableSetRequester get(int index)
	{
		// An index past the end gives null; a negative index throws.
		if(index >= setRequesters.size())
			return null;

		return (VariableSetRequester)setRequesters.get(index);
	}

   protected String getXMLQuery()
   {
      return null;
   }

   public void run()
   {
      // Each worker runs synchronously; after a failure the rest are skipped and never run.
      for(int cnt = 0; cnt < setRequesters.size(); cnt++)
      {
         VariableSetRequester worker = get(cnt);
         worker.run();
         if(!worker.isSuccess())
         {
         	isSuccess = false;
            return;
         }
      }
      isSuccess = true;
   }

   public boolean isSuccess()
   {
   	return isSuccess;
   }
}
