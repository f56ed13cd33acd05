package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.plugins.config.policy.Policy;
import com.calvator.request.PolicyBlockWriteRequester;
import com.calvator.request.VariableWriteRequester;

/**
 * Generic panel for editing NbPolicyBlock.  It shows the policy's component and
 * sends a write requester built from the policy.
 */
public class ThreshEditPanel extends VariableEditPanel
{
	private Policy				_policy;

	/**
	 * Construct a new ThreshEditPanel for a given host and policy.
	 * The icon comes from the policy's sensor and the help string depends on
	 * the policy class.
	 *
	 * @param	host	The Host info
	 * @param	icon	not used; the sensor's icon is shown instead
	 * @param	policy	The policy object being edited
	 */
	public ThreshEditPanel(Host host, String icon, Policy policy)
	{
		// The icon argument is ignored; the icon comes from the policy's sensor, and the title
		// depends on whether the policy is new.
		super(host, policy.isNew() ? NLS.getString("config.thresh.add.title") : NLS.getString("config.thresh.edit.title"), NLS.getString("config.thresh.add.help", policy.getPolicyClass().toString()), policy.getSensor().getIconName());
		_policy = policy;
		// The component is added before reset, so reset acts on fields that already exist in the
		// panel.
		add(policy.getComponent(1, false));
		policy.reset();
		
	}

	/**
	 * Return the Policy being modified
	 *
	 * @return	the Policy object
	 */
	public Policy getPolicy()
	{
		return _policy;
	}


	/*========================================================
						 Methods inherited from VariableEditPanel
	 *========================================================
	*/

	/**
	 * Create the NbPolicyBlock write requester from the policy.
	 *
	 * @return		NbPolicyBlock write requester
	 */
	public VariableWriteRequester getWriteRequester()
	{
		return new PolicyBlockWriteRequester(getHost(), _policy.createPolicyBlock());
	}

	/**
	 * Verify the policy entries.
	 * 
	 * @return	true if valid entries, false otherwise
	 */
	public boolean verify()
	{
		return _policy.verify();
	}

	/**
	 * Store the written block's id, update the policy with the block and fire
	 * a close event.
	 * 
	 * @param	writeReq	the requester containing the request status
	 */
	protected void handleWriteRequest(VariableWriteRequester writeReq)
	{
		PolicyBlockWriteRequester req = (PolicyBlockWriteRequester)writeReq;
		NbPolicyBlock block = req.getPolicyBlock();
		// The id returned by the write is put on the block before it goes back into the policy, so
		// later edits refer to the stored block.
		block.setId(req.getVariableId());
		_policy.setValue(req.getPolicyBlock());
		// A successful write closes the panel instead of calling the parent's default handling.
		fireCloseEvent(true);
	}
}
