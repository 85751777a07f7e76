/*
 * Fetches one page of news over Retrofit and reports it as Resource states in a LiveData.
 * fetchNews starts an asynchronous call and returns at once. The callback sends transport and HTTP
 * failures straight to the LiveData. Successful HTTP replies go to handleResponse, which checks
 * the server's own status and parses the JSON payload with the shared Gson.
 */
package net.pelnonor.komutta.main.repository;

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

public class NewsRepository {

    /**
     * Returns the holder at once with a loading state, and the callbacks later pass their results
     * to the same holder through setValue. Every state set here carries a NewsResp, an empty one except
     * on success.
     */
    public static MutableLiveData<Resource<NewsResp>> fetchNews(NewsReq newsReq) {
        final MutableLiveData<Resource<NewsResp>> liveData = new MutableLiveData<>();
        // setValue is used here and in the callbacks, so fetchNews must be called on the main
        // thread. Retrofit on Android delivers enqueue callbacks there.
        liveData.setValue(Resource.loading(new NewsResp()));
        RetrofitHelper.INSTANCE.getService().getNews(newsReq).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.isSuccessful()) {
                    NewsRepository.handleResponse(call, response, liveData);
                    return;
                }
                // The error state is set before the error body is read, so an IOException from
                // string() still leaves observers with an ERROR state.
                try {
                    liveData.setValue(Resource.error("Response Status Failure: please check the error log", new NewsResp()));
                    Log.e("AppNewsRepository", response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.e("AppNewsRepository", "onFailure: ");
                // t is checked for null, so a missing throwable gives the text "Server Faiure:
                // null" instead of throwing.
                liveData.setValue(Resource.error("Server Faiure: " + (t != null ? t.getMessage() : null), new NewsResp()));
            }
        });
        return liveData;
    }

    /**
     * Only called for HTTP-successful replies. A reply whose body is null falls through to the
     * last block, which logs the error body or a fixed text.
     */
    private static void handleResponse(Call<ServerResponse> call, Response<ServerResponse> response, MutableLiveData<Resource<NewsResp>> liveData) {
        ServerResponse newsResponse = response.body();
        if (newsResponse != null) {
            Resource<NewsResp> newsResp;
            if (ServerResponse.Status.OK == newsResponse.getStatus()) {
                // An OK status with a null or empty payload is reported as the end of the data.
                if (newsResponse.getResponse() == null || "".equals(newsResponse.getResponse())) {
                    liveData.setValue(Resource.error("End reached", new NewsResp()));
                    return;
                }
                Log.d("AppNewsRepository", "Response JSON: " + newsResponse.getResponse());
                NewsResp news = GsonHolder.INSTANCE.getGson().fromJson(newsResponse.getResponse(), NewsResp.class);
                newsResp = Resource.success(news);
            } else if (DataEndChecker.isEndOfData(newsResponse.getMessage())) {
                newsResp = Resource.error("End reached", new NewsResp());
            } else {
                liveData.setValue(Resource.error("Response Error: " + newsResponse.getMessage(), new NewsResp()));
                Log.e("AppNewsRepository", "Response Error: " + newsResponse.getMessage());
                return;
            }
            liveData.setValue(newsResp);
            return;
        }
        try {
            liveData.setValue(Resource.error("Response Failure: please check the error log", new NewsResp()));
            Log.e("AppNewsRepository", response.errorBody() != null ? response.errorBody().string() : "Empty response body");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
