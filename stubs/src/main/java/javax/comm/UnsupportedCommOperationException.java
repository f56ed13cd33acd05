/*
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java Communications API, of
 * which no registry serves the classes: thrown for a port setting the port does not support.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
    /**
     * This constructor is package-private, unlike the public constructors of javax.comm.
     */
    UnsupportedCommOperationException(String message)
    {
        super(message);
    }
}
