/*
 * Runs a Google sign-in screen that tries a silent sign-in on each start and has buttons to sign
 * in interactively, sign out, or revoke access. Every outcome ends in updateUi, which swaps the
 * sign-in button for the sign-out/disconnect group. One progress dialog and the
 * silentSignInPending flag tie onStart, onResume and onStop together, and the dialog is shown only
 * while an uncached silent sign-in is waiting. The GoogleApiClient built in onCreate must exist
 * before onStart asks it for the silent sign-in.
 */
package net.pelnonor.komutta.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import net.quamevel.transroute.R;

@Deprecated
public class SignInActivity extends AppCompatActivity implements
        View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * onActivityResult matches this request code to recognise the result of the interactive
     * sign-in intent started by signIn.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleApiClient googleApiClient;
    private TextView statusText;
    private ProgressDialog progressDialog;
    /**
     * This flag is true from the start of an uncached silent sign-in in onStart until its callback
     * runs, and onResume reads it to keep the dialog up meanwhile.
     */
    private boolean silentSignInPending;

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("GFSignInHelperListener", "handleSignInResult:" + result.isSuccess());

        boolean signedIn = false;

        // On failure the account is never read and signedIn stays false, so updateUi writes
        // "signed out" and shows the sign-in button.
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            statusText.setText("signed in: " + acct.getEmail());
            signedIn = true;
        }
        updateUi(signedIn);
    }

    /**
     * Only the signed-out branch sets the status text, because the success path has already
     * written the email before calling here.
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
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // Whatever status comes back, the callback shows the signed-out UI.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                updateUi(false);
            }
        });
    }

    private void revokeAccess() {
        // As in signOut, the UI goes to signed out regardless of the revoke status.
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                updateUi(false);
            }
        });
    }

    private void showProgressDialog() {
        // The dialog is created once, on first use, and the same object is reused on later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("loading");
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog object for reuse, while onStop dismisses it.
            progressDialog.hide();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection to the Google APIs failed
        Log.d("GFSignInHelperListener", "onConnectionFailed:" + connectionResult);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes go only to the superclass.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /*
    View.OnClickListener interface
     */

    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing.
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
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends unresolved connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides a dialog that is still showing when the activity comes back to the foreground,
        // unless a silent sign-in is still pending.
        if (!silentSignInPending) {
            hideProgressDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // If opr.isDone() is true the result is handled at once. Otherwise the dialog stays up until
        // the callback, which hides it before handling the result.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            Log.d("GFSignInHelperListener", "Got cached sign-in");
            // A cached result means nothing is pending, so a later onResume may hide the dialog.
            silentSignInPending = false;
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // No cached result: wait for the silent sign-in to complete
            silentSignInPending = true;
            showProgressDialog();
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                     @Override
                     public void onResult(GoogleSignInResult googleSignInResult) {
                         silentSignInPending = false;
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
            // The dialog is dismissed rather than hidden while the activity is stopped, and
            // showProgressDialog shows the same object again on the next start.
            progressDialog.dismiss();
        }
    }

}
