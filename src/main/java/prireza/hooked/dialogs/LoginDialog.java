/*
 * Offers Google and Facebook login in a bottom sheet. A Facebook tap goes straight to the
 * ContainerActionListener. A Google tap starts the sign-in intent; the result comes back through
 * onActivityResult and handleSignInResult to loginWithToken, which sends the ID token to the
 * server. On success the returned token goes into ApiClient, and the login flag, login type and
 * raw response are saved in AppPreferences before the listener is told. A server failure or a
 * sign-in error clears the saved user and the login flag.
 */
package prireza.hooked.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import preferences.AppPreferences;

import listeners.ContainerActionListener;

import models.LoginType;
import models.LoginResponse;
import models.MessageResponse;

import api.ApiClient;

import prireza.hooked.R;

import utils.JsonUtils;

public class LoginDialog extends BottomSheetDialogFragment {
    public GoogleSignInClient googleSignInClient;
    /**
     * Request code for the sign-in intent; onActivityResult handles only results that carry this
     * value.
     */
    public int requestCode = 1000;
    public ContainerActionListener listener;

    /**
     * Set only by the constructor and used for the sign-in client and the toasts, so a dialog the
     * system rebuilds has none.
     */
    public Context context;

    public LoginDialog(ContainerActionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * For the system, which makes the dialog anew after a rotation or a restore. The listener
     * went with the old screen, so such a dialog closes.
     */
    public LoginDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a listener the login results have nowhere to go, so a rebuilt dialog closes at
        // once.
        if (listener == null) dismissAllowingStateLoss();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.dialog_type_login, null);
        dialog.setContentView(contentView);

        LinearLayout ggLogin = contentView.findViewById(R.id.layout_google);
        LinearLayout fbLogin = contentView.findViewById(R.id.layout_facebook);
        // Built before the click listener is attached, because the click reads googleSignInClient.
        configureGoogleSignIn();
        ggLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // Started from the fragment, so the result returns to this fragment's
                // onActivityResult.
                startActivityForResult(signInIntent, requestCode);
            }
        });
        fbLogin.setOnClickListener(this::onFacebookClicked);
    }

    private void onFacebookClicked(View v) {
        listener.onLoginFacebook();
    }

    public final void loginWithToken(String token) {
        ApiClient.loginWithGoogle(token, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int code, String response) {
                LoginResponse loginResponse = JsonUtils.getGson().fromJson(response, LoginResponse.class);

                // Kept in ApiClient's static field; the preferences below save the whole response
                // rather than the token alone.
                ApiClient.authToken = loginResponse.token;

                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
                // Saved by enum name, so reading it back with valueOf gives LOGIN_GOOGLE.
                AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_GOOGLE.name());
                AppPreferences.INSTANCE.putString("PREF_USER", response);

                Toast.makeText(context, "Login Success", Toast.LENGTH_SHORT).show();
                listener.onLoginSuccess();

            }

            @Override
            public void onFailure(int code, String response, Throwable error) {
                AppPreferences.INSTANCE.putString("PREF_USER", "");
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
                // If the error body does not parse into a message, no toast is shown.
                try {
                    MessageResponse message = JsonUtils.getGson().fromJson(response, MessageResponse.class);
                    Toast.makeText(context, message.message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });
    }

    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            new StringBuilder().append("signInResult: ").append(JsonUtils.getGson().toJson(account));
            // The ID token is present because configureGoogleSignIn asked for one for the server
            // client id.
            loginWithToken(account.getIdToken());

        } catch (ApiException e) {
            new StringBuilder().append("signInResult: ").append(e.getMessage());
            // A cancelled or failed sign-in leaves the user marked as logged out.
            AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
            AppPreferences.INSTANCE.putString("PREF_USER", "");
        }
    }

    public final void configureGoogleSignIn() {
        // requestIdToken makes the account carry a token issued for the server's client id;
        // requestEmail adds the email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code get only the base handling.
        if (requestCode == this.requestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
}
