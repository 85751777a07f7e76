package net.pelnonor.komutta.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.pelnonor.komutta.model.network.ServerResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The check-in screens act for a signed-in user: the server knows users by their ID token. The
 * blocking helpers here are for background threads (the screens' AsyncTasks).
 */
public class ClientUtil {

    /** True when a user is signed in and has a name or an email to show. */
    public static boolean hasUserName(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null
                && (!TextUtils.isEmpty(user.getDisplayName()) || !TextUtils.isEmpty(user.getEmail()));
    }

    /** The signed-in user's ID token, waiting for it off the main thread; null when there is none. */
    public static String awaitIdToken() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        Task<GetTokenResult> task = user.getIdToken(false);
        if (!task.isComplete()) {
            final CountDownLatch done = new CountDownLatch(1);
            task.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> completed) {
                    done.countDown();
                }
            });
            try {
                done.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return task.isSuccessful() && task.getResult() != null ? task.getResult().getToken() : null;
    }

    /** Runs the call on this thread; a failed call gives a FAIL answer with the reason. */
    public static ServerResponse execute(Call<ServerResponse> call) {
        try {
            Response<ServerResponse> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                return response.body();
            }
            return failure("HTTP " + response.code());
        } catch (IOException e) {
            return failure(String.valueOf(e.getMessage()));
        }
    }

    /** A FAIL answer, read the way a server answer is read. */
    public static ServerResponse failure(String message) {
        try {
            String json = new JSONObject().put("status", ServerResponse.Status.FAIL.name())
                    .put("message", message).toString();
            return GsonHolder.INSTANCE.getGson().fromJson(json, ServerResponse.class);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
