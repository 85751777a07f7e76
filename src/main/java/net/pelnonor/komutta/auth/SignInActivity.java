package net.pelnonor.komutta.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.e;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.m;

import net.quamevel.transroute.R;

@Deprecated
public class SignInActivity extends e implements
        View.OnClickListener,
        f.c {
    /**
     * Matched in onActivityResult; results with other request codes are passed on to super only.
     */
    private static final int RC_SIGN_IN = 9001;

    private f googleApiClient;
    private TextView statusText;
    private ProgressDialog progressDialog;

    /**
     * Status text is set only on success. On failure updateUi(false) writes "signed out" instead.
     */
    private void handleSignInResult(b result) {
        Log.d("GFSignInHelperListener", "handleSignInResult:" + result.c());

        boolean signedIn = false;

        if (result.c()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.a();
            statusText.setText("signed in: " + acct.e());
            signedIn = true;
        }
        updateUi(signedIn);
    }

    /**
     * Swaps which of sign_in_button and sign_out_and_disconnect is visible, so the two are never
     * shown together.
     */
    private void updateUi(boolean signedIn) {
        if (signedIn) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
        } else {
            statusText.setText("signed out");
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
        }
    }

    private void signIn() {
        Intent signInIntent = com.google.android.gms.auth.api.a_2.h.a(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // The UI goes to signed out whatever Status comes back.
        com.google.android.gms.auth.api.a_2.h.c(googleApiClient).a(new m<Status>() {
            @Override
            public void a(Status status) {
                updateUi(false);
            }
        });
    }

    private void revokeAccess() {
        // As with sign-out, the returned Status is not checked before the UI switches.
        com.google.android.gms.auth.api.a_2.h.d(googleApiClient).a(new m<Status>() {
            @Override
            public void a(Status status) {
                updateUi(false);
            }
        });
    }

    private void showProgressDialog() {
        // Built once and then reused. hide() keeps the object for the next show, and onStop
        // dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("loading");
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * The failure is only logged, and the buttons keep their current state.
     */
    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {
        // Connection to the Google APIs failed
        Log.d("GFSignInHelperListener", "onConnectionFailed:" + connectionResult);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            b result = com.google.android.gms.auth.api.a_2.h.a(data);
            handleSignInResult(result);
        }
    }

    /*
    View.OnClickListener interface
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.sign_out_button:
                signOut();
                break;
            case R.id.disconnect_button:
                revokeAccess();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        statusText = (TextView) findViewById(R.id.status);

        // Button listeners
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        findViewById(R.id.disconnect_button).setOnClickListener(this);

        // Sign-in options based on the default sign-in configuration
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.d)
                .b()
                .d();

        googleApiClient = new f.a_2(this)
                .a(this, this)
                .a(com.google.android.gms.auth.api.a_2.e_3, gso)
                .b();

        SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides a dialog that is still showing when the activity comes back to the foreground.
        hideProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        // If opr.a() is true the result is handled at once. Otherwise the dialog stays up until
        // the callback, which hides it before handling the result.
        g<b> opr = com.google.android.gms.auth.api.a_2.h.b(googleApiClient);
        if (opr.a()) {
            Log.d("GFSignInHelperListener", "Got cached sign-in");
            b result = opr.b();
            handleSignInResult(result);
        } else {
            // No cached result: wait for the silent sign-in to complete
            showProgressDialog();
            opr.a(new m<b>() {
                     @Override
                     public void a(b googleSignInResult) {
                         hideProgressDialog();
                         handleSignInResult(googleSignInResult);
                     }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // dismiss progress dialog
        if (progressDialog != null) {
            // The field stays set after dismiss, so the next showProgressDialog reuses the same
            // object.
            progressDialog.dismiss();
        }
    }

}
