/*
 * Supplies the check-in call and its event type to ServerCallService, which reads the node name,
 * requires a signed-in user and runs the call. Any answer, including a FAIL for a missing user or
 * a failed call, reaches the bus as a CheckInEvent.
 */
package net.pelnonor.komutta.service;

import net.pelnonor.komutta.bus.event.CheckInEvent;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.KcService;

import retrofit2.Call;

/**
 * Checks the signed-in user in at a node and posts a CheckInEvent.
 */
public class CheckInService extends ServerCallService {

    public CheckInService() {
        // Names the IntentService worker thread.
        super("CheckInService");
    }

    @Override
    protected Call<ServerResponse> createCall(KcService service, String idToken, String nodeName) {
        return service.checkIn(idToken, nodeName);
    }

    @Override
    protected Object toEvent(ServerResponse response) {
        return new CheckInEvent(response);
    }
}
