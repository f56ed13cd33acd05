/*
 * Stand-in for javax.comm.PortInUseException of the Java Communications API, of which no registry
 * serves the classes: thrown when a port to be opened is owned by another application.
 */
package javax.comm;

public class PortInUseException extends Exception
{
    /**
     * The owner is only in the message here; javax.comm also sets the field currentOwner.
     */
    PortInUseException(String owner)
    {
        super("Port currently owned by " + owner);
    }
}
