package net.pelnonor.komutta.service;

import net.pelnonor.komutta.bus.event.NodeInfoEvent;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.retrofit.KcService;

import retrofit2.Call;

/**
 * Fetches a node's check-in info (count, density, the user's check-in status, latest picture) and
 * posts a NodeInfoEvent; without a signed-in user the status is 0.
 */
public class NodeInfoService extends ServerCallService {

    public NodeInfoService() {
        super("NodeInfoService");
    }

    @Override
    protected boolean needsUser() {
        return false;
    }

    @Override
    protected Call<ServerResponse> createCall(KcService service, String idToken, String nodeName) {
        return service.getNodeInfo(idToken, nodeName);
    }

    @Override
    protected Object toEvent(ServerResponse response) {
        return new NodeInfoEvent(response);
    }
}
