package com.calvator.nls;

/**
 * A message to show the user, with optional supplemental information.
 */
public interface Memo
{
    /**
     * @return The message text
     */
    String getMessage();

    /**
     * @return The supplemental information, null if there is none
     */
    String getInformation();
}
