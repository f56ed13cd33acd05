package com.calvator.request.nbc;

/**
 * Class used for displaying data used in a set policy.
 */
public class PolicyBlockResultContainer
{
	private String _sensorId;
	private String _policyId;
	
	/**
	 * Constructs a new PolicyBlockResultContainer and sets the specified sensor and policy IDs
	 * 
	 * @param sensorId The sensor id
	 * @param policyId The policy id
	 */
	public PolicyBlockResultContainer( String sensorId, String policyId )
	{
		// Both IDs are stored as given, null included, and no method here changes them afterwards.
		_sensorId = sensorId;
		_policyId = policyId;	
	}
	
	/**
	 * @return the policy id
	 */
	public String getPolicyId()
	{
		return( _policyId );
	}
	
	/**
	 * @return the sensor id
	 */
	public String getSensorId()
	{
		return( _sensorId );
	}
}
