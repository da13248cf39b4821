// Stand-in for the CAD tool's settings-tree error: a file that cannot be read or parsed.
package com.torrazo.utilities.altNode;

public class AltNodeException extends RuntimeException
{
    public AltNodeException(String message)
    {
        super(message);
    }

    public AltNodeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
