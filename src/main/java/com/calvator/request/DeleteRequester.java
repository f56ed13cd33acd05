package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableWrite;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class facilitates a mass delete to all selected bots.  It
 * operates by allowing the user to specify the variable to delete
 * and the attributes of the variable to completely specify it.
 *
 * This class requires knowledge of the variable types being manipulated
 * since it allows Variable's to be used to completely specify the
 * variables to delete.  Users of this class must know about
 * the com.calvator.parser.variable package.
 */
public class DeleteRequester extends MassConfigWriteRequester
{
	/**
	 * Create an instance of the requester for the given host.
	 */
	public DeleteRequester(Host host)
	{
		super(host);
	}

	/**
	 * This is a convenience constructor allowing you to pass in
	 * a Variable instance as the variable to delete.
	 */
	public DeleteRequester(Host host, Variable var)
	{
		super(host);
		// Registers the variable for deletion at once, so the new requester already holds one
		// pending delete.
		getVariableWrite().delete(var);
	}

	/**
	 * Performs the same function as the constructor.
	 * @see DeleteRequester
	 */
	public void add(Variable var)
	{
		getVariableWrite().delete(var);
	}

	/**
	 * This allows users to delete a variable by its
	 * id.
	 */
	public void add(String varId)
	{
		getVariableWrite().deleteById(varId);
	}

	/**
	 * Delete the given slot of a variable.
	 * @see com.calvator.parser.VariableWrite#delete(String, String, String)
	 */
	public void addSlot(String varid, String slot, String slotType)
	{
		getVariableWrite().delete(varid, slot, slotType);
	}

	/**
	 * If any deletes have been added (with the add() method or constructor) then
	 * this returns the first to be deleted.
	 */
	public Variable getDeleteVariable()
	{
		Variable retval = null;
		Iterator counter = getVariableWrite().getDeleteVariables();

		// Returns null when no deletes are queued.
		if(counter.hasNext()) retval = (Variable)counter.next();
		return retval;
	}

	/**
	 * Get all the variables to be deleted by this request.
	 */
	public ArrayList getDeleteVariables()
	{
		// A fresh list each call, so changing it leaves the queued deletes as they are.
		ArrayList retval = new ArrayList();
		Iterator counter = getVariableWrite().getDeleteVariables();

		while(counter.hasNext()) retval.add(counter.next());
		return retval;
	}

	/**
	 * Create a multi-delete request of the given set of variables.
	 */
	public DeleteRequester(Host host, Variable[] vars)
	{
		super(host);
		VariableWrite write = getVariableWrite();

		// Throws NullPointerException if vars is null; an empty array queues nothing.
		for(int i=0;i<vars.length;i++)
		{
			write.delete(vars[i]);
		}
	}
	
	/**
	 * Create a new requester of the same type as this one.
	 */
	 public MassConfigWriteRequester cloneRequester(Host host) 
	 {
	 	DeleteRequester deleter = new DeleteRequester(host);
	 	// Only whole-variable deletes are copied; those queued by id or by slot are not.
	 	ArrayList vars = getDeleteVariables();
	 	for (int cnt = 0;cnt<vars.size();cnt++) {
	 		Variable var = (Variable)vars.get(cnt);
	 		deleter.add(var);
		 }
		 return deleter;
	 }
}//DeleteRequester
