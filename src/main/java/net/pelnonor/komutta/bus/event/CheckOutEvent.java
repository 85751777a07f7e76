package net.pelnonor.komutta.bus.event;

import net.pelnonor.komutta.model.network.ServerResponse;

/**
 * Posted on the bus with the server's answer to a check-out from a node (CheckOutService).
 */
public class CheckOutEvent {

    private final ServerResponse response;

    public CheckOutEvent(ServerResponse response) {
        this.response = response;
    }

    public ServerResponse getResponse() {
        return response;
    }
}
