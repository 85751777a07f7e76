/*
 * Sends DupoReq records to the server and keeps purchase records in a local table. The static
 * methods enqueue a Retrofit call and report the outcome in one of two ways. One way is a
 * MutableLiveData of Resource, set to loading first and later to error or success by the post
 * helpers. The other is a DupoCallback, reached through handleAddResponse. The instance methods
 * use the injected DiskExecutor and AppDatabase: scheduleAddDupo inserts a row on the executor,
 * while getFirstDupo and deleteDupo run on the caller's thread.
 */
package net.pelnonor.komutta2.dupo.repository;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.util.UUID;

import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.dupo.model.DupoResp;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.KcService;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.util.DataEndChecker;
import net.pelnonor.komutta.util.GsonHolder;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.dupo.entity.DupoEntity;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DupoRepository {

    private static final String TAG = "DupoRepository";

    // Used to read and write the local persisted data.
    private DiskExecutor executor;
    private AppDatabase database;

    public DupoRepository(DiskExecutor executor, AppDatabase database) {
        this.executor = executor;
        this.database = database;
    }

    /**
     * Sets loading first so observers see the pending state before the call finishes, then sends
     * the request through service.getDupo. setValue must run on the main thread. Retrofit on
     * Android delivers enqueue callbacks on the main thread by default, and the setValue calls in
     * these callbacks depend on that.
     */
    public static void addDupo(DupoReq req, final android.arch.lifecycle.MutableLiveData<Resource<DupoResp>> liveData) {
        liveData.setValue(Resource.<DupoResp>loading(new DupoResp()));

        KcService service = RetrofitHelper.INSTANCE.getService();
        final Call<ServerResponse> call = service.getDupo(req);
        Log.d(TAG, "onClick: url " + call.request().url());
        Log.d(TAG, "onClick: body " + call.request().toString());

        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: ");

                // t is checked for null, and a null message still yields text, for example "Server
                // Faiure: null".
                String failMsg = t != null ? t.getMessage() : null;
                String msg = "Server Faiure: " + failMsg;
                liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
            }

            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // isSuccessful means an HTTP 2xx status; postAddResult then inspects the body.
                if (response.isSuccessful()) {
                    postAddResult(response, liveData);
                    return;
                }
                try {
                    // The error is posted before the error body is read, so observers get it even
                    // if string() throws IOException.
                    String msg = "Response Status Failure: please check the error log ...";
                    liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
                    Log.e(TAG, response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Deprecated
    public static void addDupoWithCallback(DupoReq req, final DupoRepository.DupoCallback callback) {
        KcService service = RetrofitHelper.INSTANCE.getService();
        final String idempotentKey = req.getIdempotentKey();
        final Call<ServerResponse> call = service.addDupo(req);
        Log.d(TAG, "onClick: url " + call.request().url());

        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: success. " + idempotentKey);
                    handleAddResponse(call, response, callback);
                    return;
                }
                Log.d(TAG, "onResponse: fail. " + idempotentKey);
                try {
                    callback.onHttpError(idempotentKey + ": " + response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                String failMsg = t != null ? t.getMessage() : null;
                // A null message is replaced with fixed text, so onFailure2 always receives the
                // key followed by a non-null reason.
                if (failMsg != null) {
                    callback.onFailure2(idempotentKey + ": " + failMsg);
                } else {
                    callback.onFailure2(idempotentKey + ": " + "fail with no message");
                }
            }
        });
    }

    /**
     * Same flow as addDupo, but the request goes through service.consumeDupo and postConsumeResult
     * finishes it, treating an end-of-data server message separately.
     */
    public static void consumeDupo2(DupoReq req, final android.arch.lifecycle.MutableLiveData<Resource<DupoResp>> liveData) {
        liveData.setValue(Resource.<DupoResp>loading(new DupoResp()));

        KcService service = RetrofitHelper.INSTANCE.getService();
        final Call<ServerResponse> call = service.consumeDupo(req);
        Log.d(TAG, "onClick: url " + call.request().url());
        Log.d(TAG, "onClick: body " + call.request().toString());

        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: ");

                String failMsg = t != null ? t.getMessage() : null;
                String msg = "Server Faiure: " + failMsg;
                liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
            }

            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.isSuccessful()) {
                    postConsumeResult(response, liveData);
                    return;
                }
                try {
                    String msg = "Response Status Failure: please check the error log ...";
                    liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
                    Log.e(TAG, response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks run in order. A null body calls onEmptyBody, and a status other than OK calls
     * onServerError. A null or empty payload returns without calling any callback. Only a
     * non-empty payload is parsed with Gson and passed to onSuccess.
     */
    private static void handleAddResponse(Call<ServerResponse> call, Response<ServerResponse> response,
                                   final DupoRepository.DupoCallback callback) {
        ServerResponse serverResponse = response.body();
        if (serverResponse == null) {
            try {
                // A successful response carries no error body
                callback.onEmptyBody(response.errorBody() != null ? response.errorBody().string() : null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        } else if (ServerResponse.Status.OK != serverResponse.getStatus()) {
            callback.onServerError(serverResponse.getMessage());
            return;
        }

        DupoResp result = null;
        if (serverResponse.getResponse() == null || "".equals(serverResponse.getResponse())) {
            return;
        }

        Log.d(TAG, "Response JSON: " + serverResponse.getResponse());
        // A payload that is not valid JSON for DupoResp makes fromJson throw JsonSyntaxException,
        // which this method does not catch.
        result = GsonHolder.INSTANCE.getGson().fromJson(serverResponse.getResponse(), DupoResp.class);
        callback.onSuccess(result);
    }

    /**
     * Mirrors handleAddResponse but writes Resource values into liveData. A null or empty payload
     * returns without setting a value, so observers keep the loading state that addDupo set.
     */
    private static void postAddResult(Response<ServerResponse> response,
                               final android.arch.lifecycle.MutableLiveData<Resource<DupoResp>> liveData) {
        ServerResponse serverResponse = response.body();
        if (serverResponse == null) {
            try {
                String msg = "Response Failure: please check the error log";
                liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
                if (response.errorBody() != null) {
                    Log.e(TAG, response.errorBody().string());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        } else if (ServerResponse.Status.OK != serverResponse.getStatus()) {
            String msg = "Response Error: " + serverResponse.getMessage();
            liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
            return;
        }

        DupoResp result;
        if (serverResponse.getResponse() == null || "".equals(serverResponse.getResponse())) {
            return;
        }

        Log.d(TAG, "Response JSON: " + serverResponse.getResponse());
        result = GsonHolder.INSTANCE.getGson().fromJson(serverResponse.getResponse(), DupoResp.class);
        liveData.setValue(Resource.success(result));
    }

    /**
     * Matches postAddResult except in the non-OK branch. There DataEndChecker chooses between a
     * logged "Response Error: " message and an unlogged "End reached" message, and both are posted
     * as errors.
     */
    private static void postConsumeResult(Response<ServerResponse> response,
                               final android.arch.lifecycle.MutableLiveData<Resource<DupoResp>> liveData) {
        ServerResponse serverResponse = response.body();
        if (serverResponse == null) {
            try {
                String msg = "Response Failure: please check the error log";
                liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
                if (response.errorBody() != null) {
                    Log.e(TAG, response.errorBody().string());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        } else if (ServerResponse.Status.OK != serverResponse.getStatus()) {
            String serverMsg = serverResponse.getMessage();
            if (!DataEndChecker.isEndOfData(serverMsg)) {
                String msg = "Response Error: " + serverMsg;
                liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
                Log.e(TAG, msg);
            } else {
                String msg = "End reached";
                liveData.setValue(Resource.<DupoResp>error(msg, new DupoResp()));
            }
            return;
        }

        DupoResp result;
        if (serverResponse.getResponse() == null || "".equals(serverResponse.getResponse())) {
            return;
        }

        Log.d(TAG, "Response JSON: " + serverResponse.getResponse());
        result = GsonHolder.INSTANCE.getGson().fromJson(serverResponse.getResponse(), DupoResp.class);
        liveData.setValue(Resource.success(result));
    }

    /**
     * Runs the query on the calling thread and returns null when the table is empty.
     */
    public DupoEntity getFirstDupo() {
        return database.getDupoDao().getFirst();
    }

    /**
     * Inserts on the executor's thread and reports nothing back. Each call gets a new random UUID
     * key, so scheduling the same purchase twice makes two rows. The id stays 0, which the insert
     * statement binds as NULL, and the key is what deleteDupo later matches.
     */
    public void scheduleAddDupo(final Purchase purchase) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String key = UUID.randomUUID().toString();
                Log.d(TAG, "scheduleAddDupoToLocalDB: for " + key);
                DupoEntity value = new DupoEntity();
                value.setKey(key);
                value.setSkuId(purchase.getSku());
                value.setOrderId(purchase.getOrderId());
                value.setPurchaseTime(purchase.getPurchaseTime());
                database.getDupoDao().insert(value);
            }
        });
    }

    /**
     * True when at least one row with the key was deleted; an unknown or null key deletes nothing
     * and gives false.
     */
    public boolean deleteDupo(String key) {
        return database.getDupoDao().deleteByKey(key) > 0;
    }

    /**
     * Each method matches one outcome in addDupoWithCallback: onSuccess for a parsed payload,
     * onFailure2 for a transport failure, onHttpError for a non-2xx status, onServerError for a
     * status other than OK, and onEmptyBody for a null body.
     */
    public interface DupoCallback {
        void onSuccess(DupoResp resp);
        void onFailure2(String msg);
        void onHttpError(String msg);
        void onServerError(String msg);
        void onEmptyBody(String msg);
    }
}
