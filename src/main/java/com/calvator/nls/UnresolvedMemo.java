package com.calvator.nls;

/**
 * Memo that stores keys and arguments and resolves them through NLS on every getter call. The
 * result therefore depends on the bundles loaded at that moment, not at construction.
 */
public class UnresolvedMemo implements Memo
{
    private String     _msg;
    private Object[]   _msgArgs;
    private String     _info;
    private Object[]   _infoArgs;

    /**
     * Constructor for an unresolved message with no supplemental information and
     * no formatter arguments. The specified string is used as a key to resolve the
     * message.
     *
     * @param msg The message key
     */
    public UnresolvedMemo(String msg)
    {
        this(msg, null, null, null);
    }

    /**
     * Constructor for an unresolved message with no supplemental information. The
     * specified string is used as a key to resolve the message, and the object is
     * used to format the message; this object can be null if the message has no
     * formatting arguments.
     *
     * @param msg The message key
     * @param msgArg An optional formatter argument
     */
    public UnresolvedMemo(String msg, Object msgArg)
    {
        // The single argument is always wrapped in an array, even when it is null. That means the
        // message is always run through MessageFormat.
        this(msg, new Object[] { msgArg }, null, null);
    }

    /**
     * Constructor for an unresolved message with no supplemental information. The
     * specified string is used as a key to resolve the message, and the objects are
     * used to format the message; this array can be null if the message has no
     * formatting arguments.
     *
     * @param msg The message key
     * @param msgArgs An optional array of formatter arguments
     */
    public UnresolvedMemo(String msg, Object[] msgArgs)
    {
        this(msg, msgArgs, null, null);
    }

    /**
     * Constructor for an unresolved message with a supplemental information key and
     * no arguments for formatting any of the strings. The specified strings are used
     * as keys to resolve the message and information.
     *
     * @param msg The message key
     * @param info The information key
     */
    public UnresolvedMemo(String msg, String info)
    {
        this(msg, null, info, null);
    }

    /**
     * Constructor for an unresolved message and information using specific formatter
     * arguments. The specified strings are used as keys to resolve the message and
     * information. They objects are used to format the message and information,
     * respectively; either array of objects can be null if the message has no
     * formatting arguments.
     *
     * @param msg The message key
     * @param msgArgs An optional message formatter argument
     * @param info The information key
     * @param infoArgs An optional information formatter argument
     */
    public UnresolvedMemo(String msg, Object[] msgArgs, String info, Object[] infoArgs)
    {
        _msg      = msg;
        _msgArgs  = msgArgs;
        _info     = info;
        _infoArgs = infoArgs;
    }

    /**
     * Returns the unresolved memo message. If an array of objects were supplied
     * by the caller, this method formats the string before returning. If no object
     * array was supplied, this method merely resolves and returns the string.
     *
     * @return The message
     */
    public String getMessage()
    {
        // Without arguments, the text is not formatted, so braces and quotes in it come back
        // literally.
        if (_msgArgs != null)
            return NLS.tr(_msg, _msgArgs);
        else
            return NLS.tr(_msg);
    }

    /**
     * Returns the unresolved information string. If an array of objects were supplied
     * by the caller, this method formats the string before returning. If no object
     * array was supplied, this method merely resolves the key and returns the string.
     *
     * @return The information string, null if there is none
     */
    public String getInformation()
    {
        // A null info key yields null and is never passed to NLS.tr(), which rejects null keys.
        if (_infoArgs != null && _info != null)
            return NLS.tr(_info, _infoArgs);
        else if (_info != null)
            return NLS.tr(_info);
        else
            return null;
    }
}
