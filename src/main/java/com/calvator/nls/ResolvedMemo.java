package com.calvator.nls;

/**
 * Memo whose text is already final. Both getters return exactly what was passed in, with no lookup
 * or formatting, and information may be null.
 */
public class ResolvedMemo implements Memo
{
    private String _msg;
    private String _info;

    /**
     * Constructor for a resolved message with no supplemental information. The
     * specified string is used to initialze the memo message.
     *
     * @param msg The memo message
     */
    public ResolvedMemo(String msg)
    {
        this(msg, null);
    }

    /**
     * Constructor for a resolved message with supplemental information. The specified
     * strings are used to initialize this memo.
     *
     * @param msg The memo message
     * @param info The supplemental information
     */
    public ResolvedMemo(String msg, String info)
    {
        _msg  = msg;
        _info = info;
    }

    /**
     * Returns the message text.
     *
     * @return The message text
     */
    public String getMessage()
    {
        return _msg;
    }

    /**
     * Returns the supplemental information.
     *
     * @return The supplemental information, null if there is none
     */
    public String getInformation()
    {
        return _info;
    }
}
