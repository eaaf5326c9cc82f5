/*
 * Shows a code string in an undimmed dialog at the bottom of the screen, at full width. It has a
 * copy action and an optional input action, and each one reports through the CodeCallback and then
 * closes the dialog. The window is placed and styled in onCreateView before the base class
 * inflates and binds the layout; initData then fills in the text and wires up the clicks.
 */
package prireza.hooked.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import androidx.annotation.Nullable;

import java.util.Objects;

import listeners.CodeCallback;

import prireza.hooked.R;

public class CodeDialog extends BaseDialogFragment {

    public String code;
    public CodeCallback listener;
    public Boolean showInput;

    @BindView(R.id.tv_copy)
    TextView tvCopy;

    @BindView(R.id.tv_input)
    TextView tvInput;

    @BindView(R.id.tv_input_title)
    TextView tvInputTitle;
    @BindView(R.id.tv_code)
    TextView tvCode;


    /**
     * showInput must not be null, because it is unboxed in initData.
     */
    public CodeDialog(CodeCallback listener, String code, Boolean showInput) {
        this.listener = listener;
        this.code = code;
        this.showInput = showInput;
    }

    /**
     * For the system, which makes the dialog anew after a rotation or a restore. The listener
     * went with the old screen, so such a dialog closes.
     */
    public CodeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system rebuilds has no callback, so it closes at once rather than reaching
        // click handlers that call the listener.
        if (listener == null) dismissAllowingStateLoss();
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_code;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvCode.setText(code);
        tvCopy.setOnClickListener(this::onCopyClicked);
        // GONE rather than INVISIBLE, so the hidden input row takes no space in the layout.
        if (showInput) {
            tvInput.setVisibility(View.VISIBLE);
            tvInputTitle.setVisibility(View.VISIBLE);
        } else {
            tvInput.setVisibility(View.GONE);
            tvInputTitle.setVisibility(View.GONE);
        }
        // The listener is attached even when the row is hidden, but a GONE view gets no taps.
        tvInput.setOnClickListener(this::onInputClicked);
    }

    private void onCopyClicked(View v) {
        listener.onCopy(code);
        this.dismiss();
    }

    private void onInputClicked(View v) {
        listener.onInput();
        this.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            windowAttributes.gravity = Gravity.BOTTOM;
            // The AND with the complement clears only the dim flag and leaves the other window
            // flags as they were.
            windowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowAttributes);
            window.getAttributes().windowAnimations = R.style.DialogSettingAnimation;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ten tenths gives the full decor width; by onStart the dialog window is showing.
        setWidthTenths(10);
    }

}
