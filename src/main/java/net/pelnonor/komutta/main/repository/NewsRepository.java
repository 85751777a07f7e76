package net.pelnonor.komutta.main.repository;

import android.arch.lifecycle.o;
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
     * to the same holder through b. Every state set here carries a NewsResp, an empty one except
     * on success.
     */
    public static o<Resource<NewsResp>> fetchNews(NewsReq newsReq) {
        final o<Resource<NewsResp>> liveData = new o<>();
        liveData.b(Resource.loading(new NewsResp()));
        RetrofitHelper.INSTANCE.getService().getNews(newsReq).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A non-2xx answer becomes an error state, and its error body is only logged.
                if (response.isSuccessful()) {
                    NewsRepository.handleResponse(call, response, liveData);
                    return;
                }
                try {
                    liveData.b(Resource.error("Response Status Failure: please check the error log", new NewsResp()));
                    Log.e("AppNewsRepository", response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.e("AppNewsRepository", "onFailure: ");
                liveData.b(Resource.error("Server Faiure: " + (t != null ? t.getMessage() : null), new NewsResp()));
            }
        });
        return liveData;
    }

    private static void handleResponse(Call<ServerResponse> call, Response<ServerResponse> response, o<Resource<NewsResp>> liveData) {
        ServerResponse newsResponse = response.body();
        if (newsResponse != null) {
            Resource<NewsResp> newsResp;
            if (ServerResponse.Status.OK == newsResponse.getStatus()) {
                // An OK status with a null or empty payload returns without setting anything, so
                // the holder keeps its loading state.
                if (newsResponse.getResponse() == null || "".equals(newsResponse.getResponse())) {
                    return;
                }
                StringBuilder append = new StringBuilder().append("Response JSON: ");
                Object response2 = newsResponse.getResponse();
                Log.d("AppNewsRepository", append.append(response2).toString());
                NewsResp newsResp2 = (NewsResp) GsonHolder.INSTANCE.getGson().fromJson(newsResponse.getResponse(), NewsResp.class);
                newsResp = Resource.success(newsResp2);
            } else if (DataEndChecker.isEndOfData(newsResponse.getMessage())) {
                newsResp = Resource.error("End reached", new NewsResp());
            } else {
                liveData.b(Resource.error("Response Error: " + newsResponse.getMessage(), new NewsResp()));
                Log.e("AppNewsRepository", "Response Error: " + newsResponse.getMessage());
                return;
            }
            liveData.b(newsResp);
            return;
        }
        // Reached when a successful response has no body.
        try {
            liveData.b(Resource.error("Response Failure: please check the error log", new NewsResp()));
            Log.e("AppNewsRepository", response.errorBody().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
