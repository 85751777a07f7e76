/*
 * Fetches a page of news through the Retrofit service and reports it as a LiveData of Resource
 * states. fetchNews publishes a loading state, queues the call and returns the LiveData at once,
 * and the Retrofit callback later replaces that value with success or error. handleResponse builds
 * a NewsResp by parsing the JSON string held in the ServerResponse payload with the shared Gson
 * instance. Each loading and error state carries an empty NewsResp rather than null.
 */
package net.pelnonor.komutta.busway.repository;

import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import java.io.IOException;

import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.util.DataEndChecker;
import net.pelnonor.komutta.util.GsonHolder;
import net.pelnonor.komutta2.common.Resource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuswayRepository {

  public static MutableLiveData<Resource<NewsResp>> fetchNews(NewsReq newsReq) {
    final MutableLiveData<Resource<NewsResp>> liveData = new MutableLiveData<>();
    // MutableLiveData.setValue must run on the main thread, so fetchNews has to be called from it.
    liveData.setValue(Resource.loading(new NewsResp()));

    Call<ServerResponse> newsRespCall = RetrofitHelper.INSTANCE.getService().getNews(newsReq);
    newsRespCall.enqueue(new Callback<ServerResponse>() {
      @Override
      public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
        if (response.isSuccessful()) {
          handleResponse(call, response, liveData);
        } else {
          try {
            // The error state is set before the body is read, so observers still receive it if
            // reading the body throws.
            liveData.setValue(Resource.error("Response Status Failure: please check the error log",
                new NewsResp()));
            // string() reads the error body stream and can throw IOException; that exception is
            // only printed.
            Log.e("BuswayRepository", response.errorBody().string());
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure(Call<ServerResponse> call, Throwable t) {
        Log.e("BuswayRepository", "onFailure: ");
        String msg = t != null ? t.getMessage() : null;
        // onFailure covers failures where no HTTP response was handled, such as network errors; a
        // null throwable turns into the text "null" in the message.
        liveData.setValue(Resource.error("Server Faiure: " + msg, new NewsResp()));
      }
    });
    return liveData;
  }

  private static void handleResponse(Call<ServerResponse> call,
      Response<ServerResponse> response, MutableLiveData<Resource<NewsResp>> liveData) {
    ServerResponse serverResponse = response.body();

    if (serverResponse != null) {
      if (ServerResponse.Status.OK == serverResponse.getStatus()) {
        // An OK status with a null or empty payload is an empty page.
        if (serverResponse.getResponse() != null && !"".equals(serverResponse.getResponse())) {
          Log.d("BuswayRepository", "Response JSON: " + serverResponse.getResponse());
          NewsResp newsResp = GsonHolder.INSTANCE.getGson().fromJson(serverResponse.getResponse(), NewsResp.class);
          liveData.setValue(Resource.success(newsResp));
        } else {
          liveData.setValue(Resource.success(new NewsResp()));
        }
      } else {
        // A message that DataEndChecker marks as the end of data becomes the separate "End
        // reached" error and is not logged.
        if (!DataEndChecker.isEndOfData(serverResponse.getMessage())) {
          liveData.setValue(Resource.error("Response Error: " + serverResponse.getMessage(), new NewsResp()));
          Log.e("BuswayRepository", "Response Error: " + serverResponse.getMessage());
        } else {
          liveData.setValue(Resource.error("End reached", new NewsResp()));
        }
      }
    } else {
      // A successful HTTP reply with no body arrives here, as does a non-OK ServerResponse with no
      // body.
      try {
        liveData.setValue(Resource.error("Response Failure: please check the error log", new NewsResp()));
        if (response.errorBody() != null) {
          Log.e("BuswayRepository", response.errorBody().string());
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
