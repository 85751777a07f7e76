package net.pelnonor.komutta.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import org.json.JSONException;
import org.json.JSONObject;

import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.KcService;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.util.GsonHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the check-in services. Each is started with the "node_name" extra, makes one call to the
 * central server (for the signed-in user when the call needs one) and posts the answer on the bus
 * as the event its subclass builds. A failed call is posted as a FAIL answer with the reason.
 */
abstract class ServerCallService extends IntentService {

    ServerCallService(String name) {
        super(name);
    }

    /** The call for this node; idToken is null when needsUser is false. */
    protected abstract Call<ServerResponse> createCall(KcService service, String idToken, String nodeName);

    protected abstract Object toEvent(ServerResponse response);

    protected boolean needsUser() {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String nodeName = intent == null ? null : intent.getStringExtra("node_name");
        if (!needsUser()) {
            send(null, nodeName);
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            post(failure("Please sign in first"));
            return;
        }
        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    send(task.getResult().getToken(), nodeName);
                } else {
                    post(failure("No ID token: " + task.getException()));
                }
            }
        });
    }

    private void send(String idToken, String nodeName) {
        createCall(RetrofitHelper.INSTANCE.getService(), idToken, nodeName)
                .enqueue(new Callback<ServerResponse>() {
                    @Override
                    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            post(response.body());
                        } else {
                            post(failure("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerResponse> call, Throwable t) {
                        Log.e(getClass().getSimpleName(), "call failed", t);
                        post(failure(String.valueOf(t.getMessage())));
                    }
                });
    }

    private void post(ServerResponse response) {
        BusProvider.BUS.post(toEvent(response));
    }

    /** A FAIL answer read the way a server answer is read. */
    static ServerResponse failure(String message) {
        try {
            String json = new JSONObject().put("status", ServerResponse.Status.FAIL.name())
                    .put("message", message).toString();
            return GsonHolder.INSTANCE.getGson().fromJson(json, ServerResponse.class);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
