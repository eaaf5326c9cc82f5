/*
 * Exception that carries an IabResult. Every constructor funnels into the last one, which uses the
 * result's message as the exception message and keeps the result for getResult.
 */
package prireza.hooked.subscription;

import billing.IabResult;

/**
 * Describes an IAB problem.
 */
public class IabException extends Exception {
    public IabResult result;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return result; }
}
