package net.pelnonor.komutta.bus.event;

import net.pelnonor.komutta.model.network.ServerResponse;

/**
 * Posted on the bus with the server's answer to a check-in at a node (CheckInService).
 */
public class CheckInEvent {

    private final ServerResponse response;

    public CheckInEvent(ServerResponse response) {
        this.response = response;
    }

    public ServerResponse getResponse() {
        return response;
    }
}
