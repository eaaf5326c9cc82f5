/*
 * Pairs a billing response code with a message that gets the code appended.
 */
package billing;

/**
 * Outcome of an in-app billing step: the billing library's response code and a message. Code 0 is
 * the library's OK; every other code is a failure.
 */
public class IabResult {
    public int response;
    public String message;

    public IabResult(int response, String message) {
        this.response = response;
        // e.g. (7, "Purchase failed") stores "Purchase failed (response: 7)", and toString puts
        // "IabResult: " in front.
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
