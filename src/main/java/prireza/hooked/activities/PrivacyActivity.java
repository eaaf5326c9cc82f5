/*
 * Shows a policy page in a WebView, with a back button that closes the screen.
 */
package prireza.hooked.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;

import prireza.hooked.R;

public class PrivacyActivity extends BaseActivity {
   @BindView(R.id.img_back)
   ImageView imgBack;
   @BindView(R.id.wv_policy_terms)
   WebView wvPolicyTerms;
   public String policyUrl = "https://publisher.example/privacy";

   public PrivacyActivity() {
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_policy_terms);
   }

   @Override
   public void initData() {
   }

   /**
    * Has the View.OnClickListener shape so it can be passed as a method reference; the view
    * argument is unused.
    */
   private void onBackClicked(View view) {
      this.finish();
   }

   @Override
   public void setupListeners() {
      this.setStatusBarColor(R.color.colorWhite);
      // Relies on imgBack and wvPolicyTerms already being bound; if this runs before binding, both
      // are null.
      imgBack.setOnClickListener(PrivacyActivity.this::onBackClicked);
      wvPolicyTerms.loadUrl(policyUrl);
   }

   @Override
   public void loadData() {
   }
}
