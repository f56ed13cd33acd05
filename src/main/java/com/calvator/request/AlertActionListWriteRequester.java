/*
 * Runs a batch of alert action changes against one host in a fixed order: every queued write, then
 * every queued delete if all writes succeeded, then every queued test alert if the deletes
 * succeeded too. Writes and deletes share this requester's request group and are attached to the
 * job id of the first write. The first failure in a step stops that step and every later one. Ids
 * of successfully written actions are collected for the caller, and cloneRequester rebuilds the
 * whole batch for another host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAlertAction;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class AlertActionListWriteRequester extends MassConfigWriteRequester
{
	private ArrayList alertActionWriteRequesters = new ArrayList();
	private ArrayList alertActionDeleteRequesters = new ArrayList();
	private ArrayList alertActionTestRequesters = new ArrayList();
	/**
	 * Desired actions are keyed by action id, so adding a second action with the same id replaces
	 * the first.
	 */
	private HashMap desiredActionList = new HashMap();
	/**
	 * Starts true and run only ever clears it. After one failure, a later run still issues writes
	 * but skips deletes and tests.
	 */
	private boolean success = true;
	private boolean hasNBC = false;
	private ArrayList alertActionWriteResults = new ArrayList();


	public AlertActionListWriteRequester(Host host)
	{
		super(host);
	}

	/**
	 * Write and delete requesters are rebuilt for the new host around the same action and variable
	 * objects. Desired actions and the nbc flag are copied, and test requesters are cloned.
	 * Success state and write results are not copied, so the clone starts fresh.
	 */
	public MassConfigWriteRequester cloneRequester(Host host)
	{
		AlertActionListWriteRequester retval = new AlertActionListWriteRequester( host );
		retval.setHasNBC( hasNBC );
		ArrayList writers = getAlertActionWriteRequesters();
		for ( int cnt = 0; cnt < writers.size(); cnt++ )
		{
			AlertActionWriteRequester req = (AlertActionWriteRequester)writers.get( cnt );
			AlertActionWriteRequester newReq =
				new AlertActionWriteRequester( host, req.getNbAlertAction() );
			retval.addAlertWriteRequester( newReq );
		}

		ArrayList deleters = getAlertActionDeleteRequesters();
		for ( int cnt = 0; cnt < deleters.size(); cnt++ )
		{
			DeleteRequester req = (DeleteRequester)deleters.get( cnt );
			DeleteRequester newReq = new DeleteRequester( host, req.getDeleteVariable() );
			retval.addAlertDeleteRequester( newReq );
		}

		ArrayList desiredActions = new ArrayList( desiredActionList.values() );
		for ( int cnt = 0; cnt < desiredActions.size(); cnt++ )
		{
			NbAlertAction action = (NbAlertAction)desiredActions.get( cnt );
			retval.addDesiredAlertAction( action );
		}

		for ( int cnt = 0; cnt < alertActionTestRequesters.size(); cnt++ )
		{
			TestAlertRequester tester = (TestAlertRequester)alertActionTestRequesters.get( cnt );
			TestAlertRequester newTester = (TestAlertRequester)tester.cloneRequester( host );
			retval.addAlertActionTestRequester( newTester );
		}

		return retval;
	}

	public void addAlertWriteRequester( AlertActionWriteRequester req )
	{
		alertActionWriteRequesters.add( req );
	}

	public void addAlertDeleteRequester( DeleteRequester req )
	{
		alertActionDeleteRequesters.add( req );
	}

	public void addDesiredAlertAction( NbAlertAction action )
	{
		desiredActionList.put( action.getId(), action );
	}

	public void addAlertActionTestRequester( TestAlertRequester req )
	{
		alertActionTestRequesters.add( req );
	}

	public ArrayList getAlertActionWriteRequesters()
	{
		return alertActionWriteRequesters;
	}

	public ArrayList getAlertActionDeleteRequesters()
	{
		return alertActionDeleteRequesters;
	}

	public void run()
	{
		// -1 means no job id yet. The first write runs with it, and every later write and delete
		// is attached to that write's job id. With no writes queued, every delete runs with -1.
		int parentJobId = -1;

		for ( int cnt = 0; cnt < alertActionWriteRequesters.size(); cnt++ )
		{
			AlertActionWriteRequester requester = (AlertActionWriteRequester)alertActionWriteRequesters.get( cnt );
			requester.setRequestGroup( getRequestGroup() );
			requester.setParentJobId( parentJobId );
			requester.run();

			if ( parentJobId == -1 )
				parentJobId = requester.getJobId();

			int urlReturnCode = requester.getURLReturnCode();

			// connection failures, timeouts and server errors stop the remaining writes
			if ( urlReturnCode < 0 ||
			     urlReturnCode == 408 ||
			     urlReturnCode == 504 ||
			     urlReturnCode == 500 ||
			     urlReturnCode == 503 )
			{
				// The failing code becomes this batch's return code. For example, a 503 on the
				// second of three writes leaves one id in the results, and the third write never
				// runs.
				setURLReturnCode( urlReturnCode );
				success = false;
				break;
			}

			// return these error codes regardless of whether or not some of the
			// operations are already performed or not
			if ( urlReturnCode == 401 ||
			     urlReturnCode == 403 ||
			     urlReturnCode == 407 )
			{
				setURLReturnCode( urlReturnCode );
				success = false;
				break;
			}

			// A write that reports failure with any other code also ends the batch, but leaves
			// this requester's return code unset.
			if ( !requester.isSuccess() )
			{
				success = false;
				break;
			}

			// only after a successful write operation, add
			// the id to the list
			alertActionWriteResults.add( requester.getVariableId() );
		}

		// Deletes run only when every write succeeded, and they stop under the same rules as the
		// writes.
		if ( success )
		{
			for ( int cnt = 0; cnt < alertActionDeleteRequesters.size(); cnt++ )
			{
				DeleteRequester requester = (DeleteRequester)alertActionDeleteRequesters.get( cnt );
				requester.setRequestGroup( getRequestGroup() );
				requester.setParentJobId( parentJobId );
				requester.run();

				int urlReturnCode = requester.getURLReturnCode();

				// connection failures, timeouts and server errors stop the remaining deletes
				if ( urlReturnCode < 0 ||
					urlReturnCode == 408 ||
					urlReturnCode == 504 ||
					urlReturnCode == 500 ||
					urlReturnCode == 503 )
				{
					setURLReturnCode( urlReturnCode );
					success = false;
					break;
				}

				// return these error codes regardless of whether or not some of the
				// operations are already performed or not
				if ( urlReturnCode == 401 ||
					urlReturnCode == 403 ||
					urlReturnCode == 407 )
				{
					setURLReturnCode( urlReturnCode );
					success = false;
					break;
				}

				if ( !requester.isSuccess() )
				{
					success = false;
					break;
				}
			}
		}

		// Test alerts are sent only after all writes and deletes succeeded. They run without the
		// request group or parent job id, and their outcome does not affect success.
		if ( success )
		{
			for ( int cnt = 0; cnt < alertActionTestRequesters.size(); cnt++ )
			{
				Logger.getLogger(getClass()).debug("Issuing Test Alerts request to " + getHost().getHostName());
				TestAlertRequester requester = (TestAlertRequester)alertActionTestRequesters.get(cnt);
				requester.run();
			}
		}

		// only set if there was a success
		if ( success )
			setURLReturnCode( 200 );
	}

	/**
	 * Outcome of run; it is true before run is called.
	 */
	public boolean isSuccess()
	{
		return success;
	}

	public void setHasNBC( boolean b )
	{
		hasNBC = b;
	}

	/**
	 * Ids of the writes that succeeded, in run order. On a stopped batch these are only the writes
	 * made before the failure.
	 */
	public ArrayList getAlertActionWriteResults()
	{
		return alertActionWriteResults;
	}
}
