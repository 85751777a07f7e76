package net.pelnonor.komutta.bus.event;

import net.pelnonor.komutta.model.network.ServerResponse;

/**
 * Posted on the bus with the server's info about one node: check-in count, density, latest
 * picture (NodeInfoService).
 */
public class NodeInfoEvent {

    private final ServerResponse response;

    public NodeInfoEvent(ServerResponse response) {
        this.response = response;
    }

    public ServerResponse getResponse() {
        return response;
    }
}
