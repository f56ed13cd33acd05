package com.calvator.widgets;

import com.apc.isxc.util.Host;

import java.awt.Window;

import javax.swing.Icon;

/**
    A RequestController is the intermediary between the NBDialog that is
    the host of request-specific UI, and the code that executes the request.
    <p>
    RequestController enables us to define a new "request" UI completely 
    independent of the containing dialog box, and to implement the 
    communication with the agent outside of both of these.

*/
public interface RequestController
{
	/**
	 * The icon and label are shown in the dialog header.
	 */
	Icon getIcon();

	String getLabel();
	
	ModelUI getUI();
	
	/**
	 * Gives the controller the object its request works on.
	 */
	void setModel(Object model);
	
	boolean validate();

	void executeRequest(Window parent, Host host, Object model, RequestControllerCallback cb);
}
