/*
 * Supplies the check-out call and its event type to ServerCallService, which reads the node name,
 * requires a signed-in user and runs the call. Any answer, including a FAIL for a missing user or
 * a failed call, reaches the bus as a CheckOutEvent.
 */
package net.pelnonor.komutta.service;

import net.pelnonor.komutta.bus.event.CheckOutEvent;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.KcService;

import retrofit2.Call;

/**
 * Checks the signed-in user out of a node and posts a CheckOutEvent.
 */
public class CheckOutService extends ServerCallService {

    public CheckOutService() {
        // Names the IntentService worker thread.
        super("CheckOutService");
    }

    @Override
    protected Call<ServerResponse> createCall(KcService service, String idToken, String nodeName) {
        return service.checkOut(idToken, nodeName);
    }

    @Override
    protected Object toEvent(ServerResponse response) {
        return new CheckOutEvent(response);
    }
}
