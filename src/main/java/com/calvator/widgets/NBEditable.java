package com.calvator.widgets;

/**
 * Interface to indicate a visible component is "editable" - has state
 * that may or may have not been "saved" to the persistent storage
 * anywhere.
 */

public interface NBEditable {
	/**
	 * Indicates that the component with this interface installed is about
	 * to become invisible. Classes using this interface may do whatever
	 * checking they need to data the user may have modified to ensure
	 * that the component is in a valid and consistent state.  If the
	 * object needs to save its state back at this point it may do so.
	 *
	 * @return true to indicate that the component is allowed to disappear
	 * @return false to veto the transition from visibility to invisibility,
	 *         	e.g. because of invalid/inconsistent data.
	 */
	public boolean willBecomeInvisible();
}
