/*
 * Bottom sheet that offers subscribe, invite or cancel. Subscribe and invite call the matching
 * ReferralListener method and then dismiss, while cancel only dismisses. The sheet is built in
 * setupDialog from its own inflated layout, and a copy made without a listener dismisses itself in
 * onCreate.
 */
package prireza.hooked.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import listeners.ReferralListener;

import prireza.hooked.R;

public class OptionSubscibeDialog extends BottomSheetDialogFragment {
    public ReferralListener listener;

    public OptionSubscibeDialog(ReferralListener listener) {
        this.listener = listener;
    }

    /**
     * For the system, which makes the dialog anew after a rotation or a restore. The listener
     * went with the old screen, so such a dialog closes.
     */
    public OptionSubscibeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click handlers below call listener without a null check, so a copy re-created by the
        // system is closed right away.
        if (listener == null) dismissAllowingStateLoss();
    }

    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated without a parent; the sheet's container becomes its parent once setContentView
        // runs.
        View v = View.inflate(getContext(), R.layout.dialog_option_subscribe, null);
        dialog.setContentView(v);
        TextView tv_subscription = v.findViewById(R.id.tv_subscription);
        TextView tv_invite = v.findViewById(R.id.tv_invite);
        TextView tv_cancel = v.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInvite();
                dismiss();
            }
        });

        tv_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubscribe();
                dismiss();
            }
        });
        ((View) v.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
    }

}
