/*
 * Two argument-free callbacks, one for each choice the dialog offers.
 */
package listeners;

/**
 * OptionSubscibeDialog's choices: invite friends with a code, or subscribe.
 */
public interface ReferralListener {
    void onInvite();

    void onSubscribe();
}
