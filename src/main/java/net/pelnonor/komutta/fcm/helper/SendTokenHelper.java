/*
 * Registers a messaging token with the central server for the signed-in Firebase user. sendToken
 * asks for a fresh Firebase ID token without blocking, pairs it with the given token in a
 * TokenReq, and passes it to uploadToken2. uploadToken2 builds a Retrofit client with a snake_case
 * Gson converter and queues the upload. Replies with a successful HTTP status go to
 * handleUploadResponse; failures and error bodies are only logged.
 */
package net.pelnonor.komutta.fcm.helper;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import net.pelnonor.komutta.fcm.model.TokenReq;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.KcService;
import net.pelnonor.komutta.retrofit.ServerSettings;
import net.pelnonor.komutta.util.DataEndChecker;
import net.pelnonor.komutta.util.GsonHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SendTokenHelper
{
	/**
	 * Returns true once the ID-token request has started, not when the upload finishes. Returns
	 * false only when no user is signed in, and then nothing is sent.
	 */
	public static boolean sendToken(final String token)
	{
		FirebaseAuth auth = FirebaseAuth.getInstance();
		final FirebaseUser user = auth.getCurrentUser();
		if (user != null)
		{
			// Passing true forces a refreshed ID token instead of a cached one.
			user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>()
			{
				@Override
				public void onComplete(Task<GetTokenResult> task)
				{
					if (task.isSuccessful())
					{
						String idToken = task.getResult().getToken();
						TokenReq req = new TokenReq();
						req.setToken(token);
						req.setFirebaseIdToken(idToken);
						uploadToken2(req);

					}
					else
					{
						task.getException().printStackTrace();
					}
				}
			});
			return true;
		}
		else
		{
			Log.e("SendTokenHelper", "sendToken: User is null can't sign in to server");
		}
		return false;
	}

	private static void uploadToken2(TokenReq req)
	{

		// TokenReq fields are serialized in lower case with underscores, so a field named
		// firebaseIdToken would be sent as firebase_id_token.
		Gson gson = new GsonBuilder()
				  .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

		// A new Retrofit client and service are built for every upload.
		Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerSettings.centralUrl())
				  .addConverterFactory(GsonConverterFactory.create(gson))
				  .build();
		KcService client = retrofit.create(KcService.class);
		Call<ServerResponse> call = client.uploadToken(req);
		Log.d("SendTokenHelper", "onClick: url " + call.request().url());
		Log.d("SendTokenHelper", "onClick: body " + call.request().toString());
		// enqueue returns at once; one of the two callbacks runs later with the result.
		call.enqueue(new Callback<ServerResponse>()
		{

			@Override
			public void onFailure(Call<ServerResponse> call, Throwable t)
			{
				Log.e("SendTokenHelper", "onFailure: ");
				String error = t != null ? t.getMessage(): null;
				if (error != null)
				{
					Log.e("SendTokenHelper", error);

				}
			}

			@Override
			public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response)
			{
				if (response.isSuccessful())
				{
					handleUploadResponse(call, response);
				}
				else
				{
					try
					{
						// For a non-2xx reply the raw error body is read and logged; the
						// IOException that reading may throw is caught here.
						String error = response.errorBody().string();
						Log.e("SendTokenHelper", error);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Handles a 2xx reply. With no parsed body it logs the error body, or an empty-body message if
	 * there is none. With status OK it ignores an empty payload and logs a non-empty one. With any
	 * other status it logs the message only when DataEndChecker reports it as end of data.
	 */
	private static void handleUploadResponse(Call<ServerResponse> call, Response<ServerResponse> response)
	{
		ServerResponse resp = response.body();
		if (resp == null)
		{
			if (response.errorBody() == null)
			{
				Log.e("SendTokenHelper", "handleUploadResponse: empty response body");
				return;
			}
			try
			{
				String error = response.errorBody().string();
				Log.e("SendTokenHelper", error);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return;
		}
		if (ServerResponse.Status.OK == resp.getStatus())
		{
			// Null and empty payloads are treated alike and end handling without logging.
			if (resp.getResponse() == null || "".equals(resp.getResponse()))
			{
				return;
			}

			Log.d("SendTokenHelper", "Response JSON: " + resp.getResponse());
			GsonHolder.INSTANCE.getGson();
		}
		else
		{
			if (DataEndChecker.isEndOfData(resp.getMessage()))
			{
				Log.d("SendTokenHelper", "Response Error: " + resp.getMessage());
			}
		}
	}
}
