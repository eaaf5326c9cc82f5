/*
 * One required callback carries the confirmed code; onContentEvent has a default body, so
 * implementers need not override it.
 */
package listeners;

/**
 * ReferralCodeDialog's result: the referral code the user entered.
 */
public interface ContentScrollListener {
    void onCodeConfirmed(String code);

    /**
     * Nothing calls this; MainActivity overrides it with an empty body.
     */
    default void onContentEvent(String content) {
    }
}
