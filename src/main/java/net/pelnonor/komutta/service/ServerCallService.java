package net.pelnonor.komutta.service;

import android.app.IntentService;
import android.content.Intent;

import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.KcService;
import net.pelnonor.komutta.retrofit.RetrofitHelper;
import net.pelnonor.komutta.util.ClientUtil;

import retrofit2.Call;

/**
 * Base of the check-in services. Each is started with the "node_name" extra, makes one call to the
 * central server (for the signed-in user when the call needs one) and posts the answer on the bus
 * as the event its subclass builds; the bus delivers it on the main thread. A failed call is
 * posted as a FAIL answer with the reason.
 */
abstract class ServerCallService extends IntentService {

    ServerCallService(String name) {
        super(name);
    }

    /** The call for this node; idToken is null when nobody is signed in and needsUser is false. */
    protected abstract Call<ServerResponse> createCall(KcService service, String idToken, String nodeName);

    protected abstract Object toEvent(ServerResponse response);

    protected boolean needsUser() {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String nodeName = intent == null ? null : intent.getStringExtra("node_name");
        String idToken = ClientUtil.awaitIdToken();
        if (needsUser()) {
            if (idToken == null) {
                BusProvider.BUS.post(toEvent(ClientUtil.failure("Please sign in first")));
                return;
            }
        }
        ServerResponse response =
                ClientUtil.execute(createCall(RetrofitHelper.INSTANCE.getService(), idToken, nodeName));
        BusProvider.BUS.post(toEvent(response));
    }
}
