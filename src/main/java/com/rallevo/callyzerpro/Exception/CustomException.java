/*
 * Checked exception type whose constructors pass a message, a cause, both or neither straight to
 * Exception.
 */
package com.rallevo.callyzerpro.Exception;

public class CustomException extends Exception {

    public CustomException() {}

    public CustomException(String message)
    {
        super(message);
    }

    public CustomException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    public CustomException(Throwable throwable)
    {
        super(throwable);
    }
}
