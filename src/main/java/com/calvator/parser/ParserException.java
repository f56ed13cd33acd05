package com.calvator.parser;

/**
 * Thrown when a variable-set, variable-write or write-result document cannot be parsed; the
 * underlying failure, if any, is kept as the cause.
 */
public class ParserException extends Exception
{
    /**
     * For failures with no underlying exception; the cause stays null.
     */
    public ParserException(String msg)
    {
        super(msg);
    }

    public ParserException(Throwable cause)
    {
        super(cause);
    }
}
