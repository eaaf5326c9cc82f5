/*
 * Looks up the code field, the Confirm text and the close icon in the referral dialog's layout and
 * stores them in its fields; unbind sets them back to null. Each lookup throws, naming the field,
 * if the id is absent or the view has another type.
 */
package prireza.hooked.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import prireza.hooked.R;

public class ReferralCodeDialog_ViewBinding implements Unbinder {
  public ReferralCodeDialog target;

  @UiThread
  public ReferralCodeDialog_ViewBinding(ReferralCodeDialog target, View source) {
    this.target = target;

    target.edtReferralCode = Utils.findRequiredViewAsType(source, R.id.edt_enter_referral_code, "field 'edtReferralCode'", EditText.class);
    target.tvComfirm = Utils.findRequiredViewAsType(source, R.id.tv_comfirm, "field 'tvComfirm'", TextView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralCodeDialog target = this.target;
    // Each binding can be unbound once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtReferralCode = null;
    target.tvComfirm = null;
    target.ivClose = null;
  }
}
