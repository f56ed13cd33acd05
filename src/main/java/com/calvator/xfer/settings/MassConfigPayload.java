package com.calvator.xfer.settings;

import java.util.ArrayList;
import java.util.List;

//Contains a sequence of configuration change containers.
//The user must indicate what kind of transaction is occurring.
//Default is normal configs.
//Alternate:  Upgrade type of transactions
public class MassConfigPayload 
{
	private List<MassConfigDataContainer> requestContainers;
	private boolean isUpgrade;
	
	public MassConfigPayload(List<MassConfigDataContainer> requests)
	{
		// The list is kept as passed, not copied.
		requestContainers=requests;
		isUpgrade = false;
	}
	
	public MassConfigPayload(MassConfigDataContainer request)
	{
		// A single request is wrapped in a new one-element list so callers always work with a
		// list.
		requestContainers = new ArrayList<MassConfigDataContainer>(1);
		requestContainers.add(request);
		isUpgrade = false;
	}
	
	public List<MassConfigDataContainer> getRequestContainers() 
		{ return requestContainers; }
	public boolean isUpgrade() { return isUpgrade; }
	public void setUpgrade(boolean b) {  isUpgrade=b; }
}
