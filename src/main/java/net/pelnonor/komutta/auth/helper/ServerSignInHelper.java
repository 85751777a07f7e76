/*
 * Sends a signed-in user's Google and Firebase id tokens to the app's backend and reports the
 * outcome through four listener callbacks. sendTokensToServer first fetches a Firebase token, then
 * signInToServer makes the Retrofit call, and handleServerResponse checks any reply with a 2xx
 * status. A failed token step or transport error, a non-2xx reply, an empty body and a non-OK
 * status each have their own callback. A full success only logs the response and calls no listener
 * method.
 */
package net.pelnonor.komutta.auth.helper;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.io.IOException;

import net.pelnonor.komutta.auth.model.SignInReq;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.RetrofitHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerSignInHelper {

    /**
     * None of these is called when the server answers with status OK.
     */
    public interface ServerSignInListener {
        void onRequestFailed(String tag);
        void onStatusError(String tag);
        void onBodyError(String tag);
        void onErrorBody(String tag);
    }

    /**
     * Two async steps in order: first a token from firebaseUser.getIdToken(true), then one request
     * carrying it with account.getIdToken().
     */
    public static void sendTokensToServer(final GoogleSignInAccount account, final FirebaseUser firebaseUser, final ServerSignInListener listener) {
        // 1. get firebase id token
        firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {

                    // Passing true to getIdToken forces a refresh, so this token is newly issued
                    // rather than cached.
                    String firebaseIdToken = task.getResult().getToken();

                    // 2. send google id token and firebase token to BE
                    SignInReq signInReq = new SignInReq();
                    signInReq.setGoogleIdToken(account.getIdToken());
                    signInReq.setFirebaseIdToken(firebaseIdToken);
                    signInToServer(signInReq, listener);

                } else {
                    // If the token step fails, a stack trace is printed and onRequestFailed is
                    // called. No request is sent.
                    task.getException().printStackTrace();
                    Exception e = task.getException();
                    listener.onRequestFailed(e.getMessage() != null ? e.getMessage() : e.toString());

                }
            }
        });

    }

    private static void signInToServer(SignInReq signInReq, final ServerSignInListener listener) {
        // The shared Retrofit service builds the call, and enqueue below runs it asynchronously
        // with callbacks on Retrofit's callback executor, which is the main thread on Android by
        // default.
        Call<ServerResponse> call = RetrofitHelper.INSTANCE.getService().signIn(signInReq);

        Log.d("SignInToServerHelper", "onClick: url " + call.request().url());

        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable e) {
                Log.e("SignInToServerHelper", "onFailure: ");

                // A failure with no message passes the throwable's text instead.
                String errorMsg = e != null && e.getMessage() != null ? e.getMessage() : String.valueOf(e);
                listener.onRequestFailed(errorMsg);
            }

            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // isSuccessful means an HTTP status from 200 to 299, and any other status is
                // reported with the raw error body text.
                if (response.isSuccessful()) {
                    handleServerResponse(call, response, listener);
                } else {
                    try {
                        // If reading the error body throws IOException, the trace is only printed
                        // and no listener method is called.
                        listener.onErrorBody(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static void handleServerResponse(Call<ServerResponse> call, Response<ServerResponse> response, ServerSignInListener listener) {
        ServerResponse serverResponse = response.body();
        // A 2xx reply with no parsed body, such as a 204, reports the error body if there is one,
        // or else the HTTP status message.
        if (serverResponse == null) {
            try {
                listener.onBodyError(response.errorBody() != null ? response.errorBody().string() : response.message());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // A parsed body whose status is not OK passes the server's own message to onStatusError.
        if (ServerResponse.Status.OK != serverResponse.getStatus()) {
            listener.onStatusError(serverResponse.getMessage());
            return;
        }

        String responseJson = serverResponse.getResponse();
        // Only a non-empty response string is logged, and nothing else is done with it here.
        if (responseJson != null && !"".equals(responseJson)) {
            Log.d("SignInToServerHelper", "Response JSON: " + serverResponse.getResponse());
        }
    }
}
