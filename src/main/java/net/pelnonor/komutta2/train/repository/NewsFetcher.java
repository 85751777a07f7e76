/*
 * Starts an asynchronous Retrofit request for news and returns a MutableLiveData at once, holding
 * a loading Resource that the callback later replaces with a success or error Resource. onResponse
 * separates HTTP failures from 2xx replies and passes the 2xx replies to handleResponse.
 * handleResponse checks the server's own status, parses the JSON payload string with the shared
 * Gson instance, and treats an end-of-data message apart from other errors. Each value set carries
 * a non-null NewsResp, which is empty when there is nothing to show. Retrofit runs these callbacks
 * on the Android main thread, which setValue requires.
 */
package net.pelnonor.komutta2.train.repository;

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

public class NewsFetcher {
    public static MutableLiveData<Resource<NewsResp>> fetchNews(NewsReq newsRequest) {
        final MutableLiveData<Resource<NewsResp>> result = new MutableLiveData<>();
        // Observers see a loading state immediately, with an empty NewsResp so the data part is
        // never null.
        result.setValue(Resource.loading(new NewsResp()));
        Call<ServerResponse> call = RetrofitHelper.INSTANCE.getService().getNews(newsRequest);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // isSuccessful is true only for HTTP 2xx codes; any other code becomes an error
                // without the body being parsed.
                if (response.isSuccessful()) {
                    handleResponse(call, response, result);
                } else {
                    try {
                        // The error is set before the error body is read, so observers still get
                        // it if reading the body throws IOException.
                        result.setValue(Resource.error("Response Status Failure: please check the error log", new NewsResp()));
                        Log.e("TrainRepository", response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

                Log.e("TrainRepository", "onFailure: ");
                // A null throwable still yields a message, with the text ending in "null".
                String message = t!=null?t.getMessage():null;
                result.setValue(Resource.error("Server Faiure: " + message, new NewsResp()));
            }
        });

        return result;
    }

    private static void handleResponse(Call<ServerResponse> call, Response<ServerResponse> response,
                                       MutableLiveData<Resource<NewsResp>> result) {
        ServerResponse serverResponse = response.body();
        if(serverResponse!=null) {
            Resource<NewsResp> resource;
            // HTTP success alone is not enough: the status field inside the body decides, and the
            // response field holds the payload as a JSON string.
            if (ServerResponse.Status.OK == serverResponse.getStatus()) {
                // An OK status with a missing or empty payload sets a success resource that wraps
                // an empty NewsResp.
                if(serverResponse.getResponse()==null || "".equals(serverResponse.getResponse())) {
                    result.setValue(Resource.success(new NewsResp()));
                    return;
                }
                Log.d("TrainRepository", "Response JSON: "+serverResponse.getResponse());
                NewsResp newsResp = GsonHolder.INSTANCE.getGson().fromJson(serverResponse.getResponse(), NewsResp.class);
                resource = Resource.success(newsResp);
            } else {
                // An end-of-data message still gives an error Resource, but with the fixed text
                // "End reached" and no error log, so callers paging through news can tell it from
                // a real failure.
                if(!DataEndChecker.isEndOfData(serverResponse.getMessage())) {
                    resource = Resource.error("Response Error: " + serverResponse.getMessage(), new NewsResp());
                    Log.e("TrainRepository", "Response Error: " + serverResponse.getMessage());
                } else {
                    resource = Resource.error("End reached" , new NewsResp());
                }
            }
            result.setValue(resource);
        } else {
            // Reached when a 2xx reply has no body, for example HTTP 204; the error body is logged
            // only when present.
            try {
                result.setValue(Resource.error("Response Failure: please check the error log", new NewsResp()));
                if (response.errorBody() != null) {
                    Log.e("TrainRepository", response.errorBody().string());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
