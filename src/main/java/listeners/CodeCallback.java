/*
 * onCopy receives the code to copy; onInput takes no argument.
 */
package listeners;

/**
 * CodeDialog's buttons: copy the user's own code, or go on to enter someone else's.
 */
public interface CodeCallback {
    void onCopy(String code);

    void onInput();
}
