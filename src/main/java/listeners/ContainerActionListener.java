/*
 * Both callbacks take no arguments, so a listener learns only which event happened.
 */
package listeners;

/**
 * LoginDialog's results: the Facebook button was pressed, or a login finished.
 */
public interface ContainerActionListener {
    void onLoginFacebook();

    void onLoginSuccess();
}
