/*
 * Lets a request's executor signal back, passing the controller.
 */
package com.calvator.widgets;

public interface RequestControllerCallback
{
	void executeRequestCallback(RequestController controller);
}
