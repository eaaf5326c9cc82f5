/*
 * Takes a referral code typed by the user and, when Confirm is tapped, passes it trimmed to a
 * ContentScrollListener. The close icon only dismisses, and confirming leaves the dialog open. A
 * copy made by the system without a listener closes itself in onCreate.
 */
package prireza.hooked.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import listeners.ContentScrollListener;

import prireza.hooked.R;

public class ReferralCodeDialog extends BaseDialogFragment {

    public ContentScrollListener listener;

    public ReferralCodeDialog(ContentScrollListener listener) {
        this.listener = listener;
    }

    /**
     * For the system, which makes the dialog anew after a rotation or a restore. The listener
     * went with the old screen, so such a dialog closes.
     */
    public ReferralCodeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Confirm calls the listener without a null check, so a copy without a listener is closed
        // before it can be used.
        if (listener == null) dismissAllowingStateLoss();
    }

    @BindView(R.id.edt_enter_referral_code) EditText edtReferralCode;
    @BindView(R.id.iv_close) ImageView ivClose;
    @BindView(R.id.tv_comfirm) TextView tvComfirm;

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_input_code;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvComfirm.setOnClickListener(this::onConfirmClicked);
        ivClose.setOnClickListener(this::onCloseClicked);
    }

    private void onConfirmClicked(View v) {
        // trim removes surrounding spaces. An empty field sends an empty string, not null.
        listener.onCodeConfirmed(edtReferralCode.getText().toString().trim());
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        setWidthTenths(8);
    }

    @Override
    public void initViews(Bundle savedInstanceState, View parent) {

    }
}
