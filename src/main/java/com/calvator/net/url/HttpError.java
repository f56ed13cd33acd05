package com.calvator.net.url;

import com.calvator.nls.Memo;

/** Contains an HTTP error, backed by a Memo. */
public class HttpError
{
    private Memo _memo;
    
    /**
     * The memo is not checked for null; a null memo makes both getters throw NullPointerException.
     */
    public HttpError(Memo memo)
    {
        _memo = memo;
    }
    
    /** Returns the error message. */
    public String getMessage()
    {
        return _memo.getMessage();
    }
    
    /** Returns additional information about the error. */
    public String getInformation()
    {
        return _memo.getInformation();
    }
}
