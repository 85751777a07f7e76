package net.pelnonor.komutta.retrofit;

import net.pelnonor.komutta.util.GsonHolder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The KcService of the central server at ServerSettings.centralUrl(). The service is built on
 * first use and again when the setting has changed since.
 */
public enum RetrofitHelper {
    INSTANCE;

    private String baseUrl;
    private KcService service;

    public synchronized KcService getService() {
        String url = ServerSettings.centralUrl();
        if (service == null || !url.equals(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(GsonHolder.INSTANCE.getGson()))
                    .build();
            service = retrofit.create(KcService.class);
            baseUrl = url;
        }
        return service;
    }
}
